package beltanex.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import beltanex.android.app.R;

/**
 * The included error screen (layout_error_screen): a message with a retry and a second button.
 */
public final class ErrorScreenBinding {
    public final LinearLayout errorContainer;
    public final TextView messageText;
    public final Button retryButton;
    public final Button secondaryButton;

    private ErrorScreenBinding(LinearLayout errorContainer, TextView messageText, Button retryButton, Button secondaryButton) {
        this.errorContainer = errorContainer;
        this.messageText = messageText;
        this.retryButton = retryButton;
        this.secondaryButton = secondaryButton;
    }

    public LinearLayout getRoot() {
        return errorContainer;
    }

    public static ErrorScreenBinding bind(View rootView) {
        return new ErrorScreenBinding((LinearLayout) rootView, rootView.findViewById(R.id.message_text),
                rootView.findViewById(R.id.retry_button), rootView.findViewById(R.id.secondary_button));
    }
}
