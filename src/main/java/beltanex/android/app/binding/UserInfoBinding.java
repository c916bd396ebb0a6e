/*
 * Abstract base that holds 20 final references to the views of a user-info form. These are the
 * root LinearLayout and first-name, last-name and email rows, each made of a LinearLayout, a label
 * TextView, a TextInputLayout and an EditText. They also include a title row with a title text and
 * a close image, a border view, and the cancel, login and cancel-action TextViews. It declares no
 * bindable variables and no inflate helpers; UserInfoBindingImpl resolves the views and passes
 * them up through the protected constructor.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

public abstract class UserInfoBinding extends ViewDataBinding {

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final TextView loginButton;

    @NonNull
    public final TextView cancelActionButton;

    @NonNull
    public final EditText emailEditText;

    @NonNull
    public final EditText firstnameEditText;

    @NonNull
    public final EditText lastnameEditText;

    @NonNull
    public final LinearLayout emailLayout;

    @NonNull
    public final TextInputLayout emailInputLayout;

    @NonNull
    public final LinearLayout firstnameLayout;

    @NonNull
    public final TextInputLayout firstnameInputLayout;

    @NonNull
    public final ImageView closeImageView;

    @NonNull
    public final LinearLayout lastnameLayout;

    @NonNull
    public final TextInputLayout lastnameInputLayout;

    /**
     * Public here, unlike the private root fields of the other bindings; UserInfoBindingImpl fills
     * it from slot 0, the layout root.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout titleLayout;

    @NonNull
    public final View borderView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final TextView emailLabelTextView;

    @NonNull
    public final TextView firstnameLabelTextView;

    @NonNull
    public final TextView lastnameLabelTextView;

    /**
     * Parameters are positional and many share a type, so swapping two of the same type, such as
     * two EditTexts, still compiles but binds the wrong view. The order must match the super call
     * in UserInfoBindingImpl.
     */
    protected UserInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView cancelButton
            , TextView loginButton
            , TextView cancelActionButton
            , EditText emailEditText
            , EditText firstnameEditText
            , EditText lastnameEditText
            , LinearLayout emailLayout
            , TextInputLayout emailInputLayout
            , LinearLayout firstnameLayout
            , TextInputLayout firstnameInputLayout
            , ImageView closeImageView
            , LinearLayout lastnameLayout
            , TextInputLayout lastnameInputLayout
            , LinearLayout rootLayout
            , LinearLayout titleLayout
            , View borderView
            , TextView titleTextView
            , TextView emailLabelTextView
            , TextView firstnameLabelTextView
            , TextView lastnameLabelTextView
    ) {
        // The local field count goes to the base class unchanged; UserInfoBindingImpl passes 0, so
        // nothing is observed.
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.loginButton = loginButton;
        this.cancelActionButton = cancelActionButton;
        this.emailEditText = emailEditText;
        this.firstnameEditText = firstnameEditText;
        this.lastnameEditText = lastnameEditText;
        this.emailLayout = emailLayout;
        this.emailInputLayout = emailInputLayout;
        this.firstnameLayout = firstnameLayout;
        this.firstnameInputLayout = firstnameInputLayout;
        this.closeImageView = closeImageView;
        this.lastnameLayout = lastnameLayout;
        this.lastnameInputLayout = lastnameInputLayout;
        this.rootLayout = rootLayout;
        this.titleLayout = titleLayout;
        this.borderView = borderView;
        this.titleTextView = titleTextView;
        this.emailLabelTextView = emailLabelTextView;
        this.firstnameLabelTextView = firstnameLabelTextView;
        this.lastnameLabelTextView = lastnameLabelTextView;
    }

}
