/*
 * Validates the guest's email, stores it with SDKUtility, and returns RESULT_OK with guest_login
 * 10, the guest flag and the email. It then finishes with a slide transition. Meanwhile the
 * guest-login config is fetched on an io thread; when its object1 is FALSE the app name is hidden,
 * and on failure the name stays shown. The fetch is held in compositeDisposable and cleared when
 * the screen is destroyed.
 */
package beltanex.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import beltanex.android.app.R;
import beltanex.android.app.view.ErrorSpan;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.SDKUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.cart.AppConfig;

/**
 * Checkout as guest: the guest's email is checked and kept for the checkout (SDKUtility's guest
 * email), and the screen reports guest_login = 10 to the login screen, with the email. The shop's
 * guest-login settings say whether the app name shows.
 */
public class GuestLoginActivity extends BaseShopActivity {
    private final int guestResultCode = 10;

    private TextInputLayout emailLayout;
    private EditText emailField;
    private ErrorSpan errorSpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_login);
        setTitle(getString(R.string.title_checkout_as_guest));
        errorSpan = new ErrorSpan(AppConfig.appFont);
        TextView appName = findViewById(R.id.TextView_app_name);
        appName.setText(AppConfig.appDetails.getName());
        emailLayout = findViewById(R.id.guest_email_TextInputLayout);
        emailField = findViewById(R.id.editTxt_guest_email);
        findViewById(R.id.btn_guest_continue).setOnClickListener(view -> continueAsGuest());
        compositeDisposable.add(GetConfigHandlerNew.INSTANCE.getGuestLoginConfig(getApplicationContext())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    // Boolean.FALSE.equals returns false for null or for any value other than
                    // false. Only an explicit false hides the name.
                    if (Boolean.FALSE.equals(config.object1)) {
                        appName.setVisibility(View.GONE);
                    }
                }, error -> { }));
    }

    private void continueAsGuest() {
        String email = emailField.getText().toString().trim();
        if (!Analytics.isValidEmail(email)) {
            // A failing email gets the "please enter" message when blank and the format message
            // otherwise.
            SpannableString errorText = new SpannableString(getString(email.isEmpty() ? R.string.please_enter_email : R.string.please_enter_valid_email));
            errorText.setSpan(errorSpan, 0, errorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(errorText);
            emailLayout.requestFocus();
            return;
        }
        // The email is kept for checkout before the result is returned.
        SDKUtility.getInstance(this).setGuestEmail(email);
        Intent intent = new Intent();
        intent.putExtra("guest_login", guestResultCode);
        intent.putExtra(getString(R.string.is_guest_login), true);
        intent.putExtra(getString(R.string.guest_email), email);
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish, so the slide animation applies to this screen's exit.
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }
}
