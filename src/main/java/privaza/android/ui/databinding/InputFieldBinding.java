/*
 * Binds the ui_midtext layout by hand in the shape of a generated view binding: inflate builds the
 * view, then the constructor looks up the input layout and text field once and keeps them.
 */
package privaza.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import beltanex.android.app.R;

/**
 * A text field of the integrations (ui_midtext): the input layout that shows the error and its text.
 */
public final class InputFieldBinding {
    private final LinearLayout rootView;
    public final TextInputLayout inputLayout;
    public final EditText input;

    private InputFieldBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.inputLayout = rootView.findViewById(R.id.ui_Material_midText_TextInputLayout);
        this.input = rootView.findViewById(R.id.ui_midText);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static InputFieldBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates detached and adds the view itself, so the returned root is the layout,
        // not the parent; with attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.ui_midtext, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new InputFieldBinding((LinearLayout) root);
    }
}
