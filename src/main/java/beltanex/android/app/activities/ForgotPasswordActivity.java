/*
 * Validates the typed email, then starts CustomerRequestHandler with request 1 and this screen's
 * Messenger, and waits for the reply on the main thread. While it waits, the send button is hidden
 * and the progress dots are shown; the reply restores both. The reply's message text decides the
 * outcome. The success text shows the reset-sent message, with OK finishing the screen. Any other
 * text is shown as it came, and OK only closes the dialog.
 */
package beltanex.android.app.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import beltanex.android.app.R;
import beltanex.android.app.view.ErrorSpan;
import ecommerce.plobalapps.shopify.account.CustomerRequestHandler;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.customView.DotProgressBar;

/**
 * Forgot password: the shop sends a password-reset email to the address entered here
 * (CustomerRequestHandler, Storefront customerRecover). The shop's answer is shown in a dialog;
 * after a sent email, OK closes the screen.
 */
public class ForgotPasswordActivity extends BaseShopActivity {
    /**
     * This code is handed to the handler, but handleRecoverResponse does not check message.what.
     */
    private static final int REQUEST_RECOVER = 1;

    private TextInputLayout emailLayout;
    private EditText emailField;
    private TextView sendButton;
    private DotProgressBar progressBar;
    private ErrorSpan errorSpan;
    /**
     * The Handler runs on the main looper, so the reply can change views directly.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleRecoverResponse));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setTitle(getString(R.string.title_forgot_password));
        errorSpan = new ErrorSpan(AppConfig.appFont);
        emailLayout = findViewById(R.id.forgot_password_email_TextInputLayout);
        emailField = findViewById(R.id.editTxt_forgot_password_email);
        sendButton = findViewById(R.id.btn_send_reset_link);
        progressBar = findViewById(R.id.forgot_password_progressBar);
        sendButton.setOnClickListener(view -> sendResetLink());
    }

    private void sendResetLink() {
        // Trimmed, so spaces alone count as empty.
        String email = emailField.getText().toString().trim();
        // The checks run in order: empty, invalid format, then no network. The first failure stops
        // the send. Only the first two mark the field; no network shows a toast instead.
        if (email.isEmpty()) {
            showError(getString(R.string.please_enter_email));
        } else if (!Analytics.isValidEmail(email)) {
            showError(getString(R.string.please_enter_valid_email));
        } else if (!networkChecker.isConnected()) {
            showToast(getString(R.string.check_internet));
        } else {
            // Clears any error left from an earlier attempt.
            emailLayout.setErrorEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            new CustomerRequestHandler(REQUEST_RECOVER, messenger, getApplicationContext(), email).fetchCustomer();
        }
    }

    private void showError(String text) {
        SpannableString errorText = new SpannableString(text);
        // The span covers the whole text, so the entire error uses ErrorSpan.
        errorText.setSpan(errorSpan, 0, errorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailLayout.setErrorEnabled(true);
        emailLayout.setError(errorText);
        emailLayout.requestFocus();
    }

    private boolean handleRecoverResponse(Message message) {
        // A reply that arrives after the screen began finishing is dropped. Returning true tells
        // the Handler the message was handled.
        if (isFinishing()) {
            return true;
        }
        progressBar.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        String text = message.getData().getString(getString(R.string.response_message_key));
        // Success needs an exact match with the success string. A null text fails and shows as an
        // empty message.
        boolean sent = getString(R.string.request_success_message).equals(text);
        showConfirmDialog(sent ? getString(R.string.reset_link_sent) : text, false, sent ? this::finish : null);
        return true;
    }
}
