/*
 * Wraps an already inflated error screen: bind casts the given view to its LinearLayout container,
 * and the constructor finds the message and the two buttons inside it.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import beltanex.android.app.R;

/**
 * Binds an included layout_error_screen: the message, a retry button and a second button.
 */
public final class ErrorScreenBinding implements ViewBinding {
    @NonNull
    public final LinearLayout errorContainer;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final Button retryButton;
    @NonNull
    public final Button secondaryButton;

    private ErrorScreenBinding(LinearLayout errorContainer) {
        this.errorContainer = errorContainer;
        this.messageText = errorContainer.findViewById(R.id.message_text);
        this.retryButton = errorContainer.findViewById(R.id.retry_button);
        this.secondaryButton = errorContainer.findViewById(R.id.secondary_button);
    }

    @Override
    @NonNull
    public View getRoot() {
        return errorContainer;
    }

    /**
     * bind inflates nothing. root must be the included layout's own LinearLayout, as
     * FragmentMyOrdersBinding passes it, or the cast throws ClassCastException.
     */
    @NonNull
    public static ErrorScreenBinding bind(@NonNull View root) {
        return new ErrorScreenBinding((LinearLayout) root);
    }
}
