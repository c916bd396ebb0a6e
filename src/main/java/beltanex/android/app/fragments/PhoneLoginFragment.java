/*
 * Runs a phone-number sign-in screen. The user picks a dial code and types a number, Firebase
 * phone authentication sends an SMS code, and the typed code, or a credential Firebase completes
 * on its own, signs the user in. The Firebase phone number is then posted to a customer-search
 * endpoint, and the host activity finishes with a result intent. That intent carries either the
 * found customer data (login 10) or the number, dial code and Firebase uid (login 11). Dial codes
 * come from a cached JSON list in prefs or a per-shop fetch, and they fill an autocomplete field
 * built at runtime whose adapter filters and highlights matches. The fields verificationId,
 * resendToken, selectedCodeIndex and progressDialog carry state between the send, verify and
 * resend steps, and all of them are touched only on the main thread.
 */
package beltanex.android.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Profile;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import ecommerce.privaza.shopify.account.ApiKeyGetClient;
import ecommerce.privaza.shopify.account.JsonPostRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import beltanex.android.app.R;
import beltanex.android.app.helpers.StoreHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.cart.AppConfig;

/**
 * Uses the inherited sessionManager, utils, prefs and activity fields throughout, so those must be
 * set before any click or callback runs.
 */
public class PhoneLoginFragment extends BaseAppFragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Root of the inflated layout; every view below is looked up inside it once, in onCreateView.
     */
    private View rootView;
    private EditText phoneInput, otpInput;
    private TextInputLayout phoneInputLayout;
    /**
     * phoneLayout and otpLayout are toggled in opposite directions, so only the number step or the
     * code step shows; countryContainer holds the runtime dial code view, or is emptied when dial
     * codes cannot be shown.
     */
    private LinearLayout phoneLayout, otpLayout, countryContainer;
    /**
     * Token handed out by the most recent onCodeSent and passed to resendOtp; it stays null until
     * a code has been sent at least once.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set by each onCodeSent, so verifyOtp always pairs the typed code with the id of the latest
     * sent SMS.
     */
    private String verificationId;
    private TextView sendOtpButton, verifyButton, verificationMessage, resendMessage, resendButton;
    /**
     * Position of the chosen dial code, with -1 meaning none. It is set from a "selected" flag in
     * the list, from a dropdown click or by matchTypedDialCode, and sending is refused while it is
     * below 0.
     */
    private int selectedCodeIndex = -1;
    /**
     * Created lazily by whichever step needs it first and then reused; every callback dismisses it
     * only if it is showing, so repeated dismiss calls are harmless.
     */
    private AlertDialog progressDialog;
    private String smsCode;
    private ProgressBar sendProgress, verifyProgress;
    /**
     * Stays null until showDialCodes builds it; the send click treats null as "dial codes not
     * loaded yet".
     */
    private AutoCompleteTextView countryCodeInput;
    /**
     * Kept from onCreateView because showDialCodes inflates the dial code view later, possibly
     * when a network reply arrives.
     */
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, looks up views, builds the two styled hint texts and wires the three
     * buttons. Dial codes are requested here only when online; otherwise the first send click
     * triggers the load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_firebase_phone_number_login, container, false);
        this.inflater = inflater;
        phoneInput = rootView.findViewById(R.id.editTxt_edit_phone_number);
        sendProgress = rootView.findViewById(R.id.progressbar_getotp);
        verifyProgress = rootView.findViewById(R.id.progressbar_verify_otp);
        // Raises both progress bars above their sibling views so they are drawn on top of the
        // buttons they overlap.
        sendProgress.bringToFront();
        verifyProgress.bringToFront();
        otpInput = rootView.findViewById(R.id.editTxt_edit_otp_number);
        phoneInputLayout = rootView.findViewById(R.id.phone_number_TextInputLayout);
        verificationMessage = rootView.findViewById(R.id.txtView_verification_message);
        resendMessage = rootView.findViewById(R.id.text_resend_message);

        // The string resource holds the literal placeholder "replace_string", which is swapped for
        // the second string wrapped in bold black HTML; a hypothetical "Enter the replace_string"
        // would become "Enter the <b><font ...>code</font></b>" before parsing.
        String message = getString(R.string.send_otp_message).replace("replace_string", "<b><font color=\"#000000\">" + getString(R.string.one_time_password) + "</font></b>");

        // Html.fromHtml turns the tag markup into spans, so the inserted word shows bold and black
        // inside the plain message.
        Spanned result = Html.fromHtml(message);
        verificationMessage.setText(result);

        // Same placeholder substitution as above, for the text shown near the resend button.
        message = getString(R.string.send_otp_after_message).replace("replace_string", "<b><font color=\"#000000\">" + getString(R.string.sms) + "</font></b>");
        result = Html.fromHtml(message);
        resendMessage.setText(result);

        resendButton = rootView.findViewById(R.id.resend_otp);
        sendOtpButton = rootView.findViewById(R.id.btn_send_otp);
        verifyButton = rootView.findViewById(R.id.btn_verify_otp);
        phoneLayout = rootView.findViewById(R.id.layout_login_phone_number);
        otpLayout = rootView.findViewById(R.id.layout_login_otp_enter);
        countryContainer = rootView.findViewById(R.id.spinner_view);

        //click handling for verify button & verify otp
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the network first so an offline tap shows a toast instead of starting a
                // sign-in that cannot finish.
                if (sessionManager.isNetworkAvailable()) {
                    String code = otpInput.getText().toString();
                    // An empty code is rejected here, before any credential is built.
                    if (TextUtils.isEmpty(code)) {
                        showToast(getString(R.string.enter_otp));
                        return;
                    }
                    // Uses the id saved by the latest onCodeSent, so after a resend, only the
                    // newest SMS code is accepted.
                    verifyOtp(verificationId, code);
                } else {
                    showToast(getString(R.string.check_internet));
                }
            }
        });

        //click handling for otp generation & generate otp
        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    // All three buttons follow the same shape: network check, input check, show
                    // the shared dialog, then start the Firebase step.
                    if (sessionManager.isNetworkAvailable()) {
                        String mobileNumber = phoneInput.getText().toString();
                        // When the dial code list failed to load or has not arrived, this click
                        // only retries the load and returns; the user has to press send again once
                        // the field appears.
                        if (countryCodeInput == null) {
                            loadDialCodes();
                            return;
                        }

                        // Recomputes selectedCodeIndex from the typed text, so a code typed by
                        // hand counts as long as it is in the cached list, even if no dropdown
                        // item was clicked.
                        matchTypedDialCode();
                        // Both checks must pass: the number must satisfy
                        // utils.isValidMobileNumber, and a dial code must be matched.
                        if (!utils.isValidMobileNumber(mobileNumber) || selectedCodeIndex <= -1) {
                            showToast(getString(R.string.please_enter_valid_mobile_no));
                            return;
                        }

                        if (progressDialog == null) {
                            progressDialog = StoreHelper.INSTANCE.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
                        }
                        progressDialog.show();
                        // The full number is the dial code text followed by the typed digits, e.g.
                        // "+1" and "5550100" give "+15550100".
                        sendVerificationCode(countryCodeInput.getText().toString() + mobileNumber);
                    } else {
                        showToast(getString(R.string.check_internet));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Resend validates with isValidPhone and does no dial code matching; input that fails the
        // pattern makes the tap do nothing at all.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isNetworkAvailable()) {
                    String mobileNumber = phoneInput.getText().toString().trim();
                    if (isValidPhone(mobileNumber)) {
                        if (progressDialog == null) {
                            progressDialog = StoreHelper.INSTANCE.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
                        }
                        progressDialog.show();
                        // Passes the stored resendToken so Firebase treats this as a resend for
                        // the same number rather than a fresh request.
                        resendOtp(countryCodeInput.getText().toString() + phoneInput.getText().toString(), resendToken);
                    }
                } else {
                    showToast(getString(R.string.check_internet));
                }
            }
        });

        // Loads dial codes as soon as the view exists when online, so the field is usually ready
        // before the user taps send.
        if (sessionManager.isNetworkAvailable()) {
            loadDialCodes();
        }

        return rootView;
    }

    /**
     * Offline, a toast replaces the dialog because the failure is most likely the connection.
     * Either way, an active Facebook session is logged out, so a failed phone login does not leave
     * the user signed in through Facebook.
     */
    private void showLoginError(String message) {

        if (!sessionManager.isNetworkAvailable()) {
            showToast(getString(R.string.check_internet));
        } else {
            showMessageDialog(message, false, null);
        }

        if (com.facebook.FacebookSdk.isInitialized() && Profile.getCurrentProfile() != null) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }

    }


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Starts Firebase phone verification for a full international number. Outcomes arrive through
     * the callbacks below on the main thread: a code sent, a credential completed without typing,
     * an auto-retrieval timeout or a failure.
     */
    private void sendVerificationCode(String number) {
        PhoneAuthProvider.verifyPhoneNumber(
                PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                        .setPhoneNumber(number)        // Phone number to verify
                        .setTimeout(0L, TimeUnit.SECONDS) // Timeout duration
                        .setActivity(activity)                // Activity (for callback binding)
                        .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                            @Override
                            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                                // Save verification ID and resending token so we can use them later
                                try {
                                    // Callbacks can arrive after the fragment has left its
                                    // activity; without the isAdded check, getString and the view
                                    // calls could throw or touch views no longer on screen.
                                    if (isAdded()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        PhoneLoginFragment.this.verificationId = verificationId;
                                        resendToken = token;
                                        phoneLayout.setVisibility(View.GONE);
                                        otpLayout.setVisibility(View.VISIBLE);
                                        otpInput.setText("");
                                        otpInput.requestFocus();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onVerificationCompleted(PhoneAuthCredential credential) {
                                try {
                                    if (isAdded()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        String smsCode = credential.getSmsCode();
                                        PhoneLoginFragment.this.smsCode = smsCode;
                                        signInWithCredential(credential);
                                    }
                                } catch (Exception ex) {

                                }
                            }


                            @Override
                            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                                super.onCodeAutoRetrievalTimeOut(verificationId);
                                try {
                                    if (isAdded()) {
                                        if (phoneLayout.getVisibility() == View.VISIBLE)
                                            showLoginError(getString(R.string.facebook_login_failed));
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void onVerificationFailed(FirebaseException e) {
                                try {
                                    if (isAdded()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        phoneLayout.setVisibility(View.VISIBLE);
                                        otpLayout.setVisibility(View.GONE);

                                        // Only these two exception types get a message; any other
                                        // failure just dismisses the dialog and resets the layout.
                                        if (e instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                                            // Invalid request
                                            showLoginError(getString(R.string.invalid_phone_number));

                                        } else if (e instanceof com.google.firebase.FirebaseTooManyRequestsException) {
                                            showLoginError(getString(R.string.login_attempts_limit));

                                        }
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        })          // OnVerificationStateChangedCallbacks
                        .build());
    }

    /**
     * Builds a credential from the stored verification id and the typed code, then hands it to
     * signInWithCredential, which shows the same shared dialog again.
     */
    private void verifyOtp(String verificationId, String code){
        try {
            if (progressDialog == null) {
                progressDialog = StoreHelper.INSTANCE.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            // Passing false keeps Firebase's app verification turned on for this sign-in.
            firebaseAuth.getFirebaseAuthSettings().setAppVerificationDisabledForTesting(false);
            signInWithCredential(credential);
        } catch (Exception ex) {
        }
    }

    /**
     * Repeats the send flow with the previous resend token attached. Unlike sendVerificationCode,
     * its timeout callback shows no error, and these callbacks have no try/catch of their own,
     * though the outer try only covers building and starting the request.
     */
    private void resendOtp(String number, PhoneAuthProvider.ForceResendingToken token) {
        try {

            PhoneAuthProvider.verifyPhoneNumber(
                    PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                            .setPhoneNumber(number)        // Phone number to verify
                            .setTimeout(0L, TimeUnit.SECONDS) // Timeout duration
                            .setActivity(activity)                // Activity (for callback binding)
                            .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                                @Override
                                public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                                    // Save verification ID and resending token so we can use them later
                                    try {
                                        if (isAdded()) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            PhoneLoginFragment.this.verificationId = verificationId;
                                            resendToken = token;
                                            phoneLayout.setVisibility(View.GONE);
                                            otpLayout.setVisibility(View.VISIBLE);
                                            otpInput.setText("");
                                            otpInput.requestFocus();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }

                                @Override
                                public void onVerificationCompleted(PhoneAuthCredential credential) {
                                    if (isAdded()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        String smsCode = credential.getSmsCode();
                                        PhoneLoginFragment.this.smsCode = smsCode;
                                        signInWithCredential(credential);
                                    }

                                }

                                @Override
                                public void onCodeAutoRetrievalTimeOut(String verificationId) {
                                    super.onCodeAutoRetrievalTimeOut(verificationId);
                                    if (isAdded()) {

                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }

                                @Override
                                public void onVerificationFailed(FirebaseException e) {
                                    if (isAdded()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        phoneLayout.setVisibility(View.VISIBLE);
                                        otpLayout.setVisibility(View.GONE);

                                        if (e instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                                            // Invalid request
                                            showLoginError(getString(R.string.invalid_phone_number));

                                        } else if (e instanceof com.google.firebase.FirebaseTooManyRequestsException) {
                                            showLoginError(getString(R.string.login_attempts_limit));

                                        }
                                    }
                                }
                            })          // OnVerificationStateChangedCallbacks
                            .setForceResendingToken(token)// ForceResendingToken from callbacks
                            .build());
        } catch (Exception ex) {
        }
    }

    /**
     * Signs in to Firebase with the credential. On success with a user, it looks up the shop
     * customer by the Firebase phone number and uid; on failure, it shows the OTP error toast.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        try {
            if (progressDialog == null) {
                progressDialog = StoreHelper.INSTANCE.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            // Registering the listener with the activity scopes it to that activity's lifecycle,
            // so it is removed when the activity stops.
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {

                @Override
                public void onComplete(Task<AuthResult> task) {
                    try {
                        if (isAdded()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // getResult is read only after isSuccessful, since a failed task would
                            // throw from getResult.
                            if (task.isSuccessful()) {
                                FirebaseUser user = task.getResult().getUser();
                                if (user != null) {

                                    // The phone number here comes from Firebase, not from the
                                    // input fields, so it already includes the dial code.
                                    checkCustomerExists(user.getPhoneNumber(), user.getUid());

                                }
                            } else {
                                showToast(getString(R.string.otp_error));
                            }
                        }
                    } catch (Exception ex) {

                    }
                }


            });
        } catch (Exception ex) {

        }
    }

    /**
     * Signs out of Firebase whenever the fragment is destroyed, so the Firebase session never
     * outlives this screen; the caller receives the uid through the result intent instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Posts the number to the customer-search endpoint and ends the activity with a result. If
     * parseCustomer finds a customer, it returns login 10 with the customer JSON; otherwise it
     * returns login 11 with the number, the dial code text and the uid.
     */
    private void checkCustomerExists(String number, String id) {
        try {
            if (progressDialog == null) {
                progressDialog = StoreHelper.INSTANCE.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            // The placeholder is replaced wholesale, so the query sent is exactly the number, e.g.
            // "+15550100".
            String query = "mobile_number";
            query = query.replace("mobile_number", number);
            JSONObject body = new JSONObject();
            body.put("query", query);
            // The request runs on the io scheduler and its result is observed on the main thread,
            // which the handlers below need because they touch dialogs and the activity.
            new JsonPostRequest(activity, body, "https://scripts.shop-builder.example/ShopScripts/customer-search").postJson().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }


                        @Override
                        public void onNext(String value) {

                            try {
                                if (isAdded()) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // A non-null parse result means the search found a customer;
                                    // the same value is parsed again below to build the extra.
                                    if (utils.parseCustomer(value) != null) {
                                        // existing customer: return its data for login
                                        Intent i = new Intent();
                                        i.putExtra("login", 10);
                                        i.putExtra("user_data", utils.parseCustomer(value).toString());
                                        activity.setResult(Activity.RESULT_OK, i);
                                        activity.finish();
                                        // Applies the slide transition after finish so the caller
                                        // screen slides in.
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {


                                        // No customer was parsed, so the caller gets what it needs
                                        // to create one: the Firebase number, the dial code as
                                        // typed and the Firebase uid.
                                        Intent i = new Intent();
                                        i.putExtra("login", 11);
                                        i.putExtra("mobile_number", number);
                                        i.putExtra("code", countryCodeInput.getText().toString());
                                        i.putExtra("id", id);
                                        activity.setResult(Activity.RESULT_OK, i);
                                        activity.finish();
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } catch (Exception ex) {

                            }

                        }

                        @Override
                        public void onError(Throwable e) {

                            try {
                                if (isAdded()) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // On a network or parse error this reports 11 with the
                                    // number, the dial code and the Firebase id, then finishes the
                                    // activity.
                                    Intent i = new Intent();
                                    i.putExtra("login", 11);
                                    i.putExtra("mobile_number", number);
                                    i.putExtra("code", countryCodeInput.getText().toString());
                                    i.putExtra("id", id);
                                    activity.setResult(Activity.RESULT_OK, i);
                                    activity.finish();
                                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            } catch (Exception ex) {

                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });


        } catch (Exception ex) {

        }
    }

    /**
     * Shows dial codes from the prefs cache when it holds a non-empty string; otherwise it fetches
     * the list for the current shop domain and shows the reply. On any failure, the dial code
     * container is emptied, which leaves countryCodeInput null so the next send click retries.
     */
    private void loadDialCodes() {

        try {
            String codes = prefs.getString(AppConfig.DIAL_CODE_LIST, "");
            if (!TextUtils.isEmpty(codes)) {
                showDialCodes(codes);
            } else {
                // no cached dial codes: fetch them for this shop
                String url = "https://scripts.shop-builder.example/ShopScripts/dial_list?shop=";
                // The shop domain is appended as the value of the shop query parameter.
                url = url + AppConfig.shopConfig.getMyshopify_domain();
                new ApiKeyGetClient(url, activity).fetch().observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }


                            @Override
                            public void onNext(String value) {
                                // The reply string is expected to be the same JSON array format
                                // that the cache holds.
                                handleDialCodes(value);
                            }

                            private void handleDialCodes(String value) {
                                showDialCodes(value);
                            }

                            @Override
                            public void onError(Throwable e) {

                                // Clearing the container hides the dial code area;
                                // countryCodeInput stays null, so the next send click calls
                                // loadDialCodes again.
                                countryContainer.removeAllViews();

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } catch (Exception ex) {
            try {
                // Kept in its own try so a second failure while clearing cannot escape this
                // method.
                countryContainer.removeAllViews();
            } catch (Exception exception) {

            }
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Returns false for null or empty input; otherwise the whole string must match Patterns.PHONE,
     * a loose pattern that allows digits with separators such as spaces, dashes, parentheses and a
     * leading plus.
     */
    private boolean isValidPhone(CharSequence phone) {
        if (TextUtils.isEmpty(phone)) return false;
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Parses a JSON array of objects with a "dial_code" string and an optional "selected" boolean.
     * It builds the autocomplete field with a filtering adapter and puts it in the container. An
     * empty array leaves the container as it was, and malformed JSON empties it.
     */
    private void showDialCodes(String value) {
        try {
            JSONArray jsonCodes = new JSONArray(value);
            ArrayList<String> phoneCodes = new ArrayList<>();
            if (jsonCodes.length() > 0) {
                countryContainer.removeAllViews();
                for (int i = 0; i < jsonCodes.length(); i++) {
                    JSONObject jsonObject = jsonCodes.getJSONObject(i);
                    // Entries without a dial_code are skipped, so the list can be shorter than the
                    // JSON array.
                    if (jsonObject.has("dial_code"))
                        phoneCodes.add(jsonObject.getString("dial_code"));
                    // Only the first entry flagged selected counts, and only while no index has
                    // been chosen yet, so reloading the list keeps an earlier choice.
                    if (selectedCodeIndex == -1 && jsonObject.has("selected") && jsonObject.getBoolean("selected"))
                        selectedCodeIndex = i;
                }
                // Inflated with a null parent, so layout params are set explicitly before it is
                // added to the container.
                View countryLayout = inflater.inflate(R.layout.ui_autocompletetextview, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                countryLayout.setLayoutParams(params);
                countryCodeInput = countryLayout.findViewById(R.id.autoCompleteTextView);
                countryCodeInput.setBackground(null);
                CountryCodeAdapter adapter = new CountryCodeAdapter(activity, android.R.layout.simple_dropdown_item_1line,
                        android.R.id.text1, phoneCodes);
                // A threshold of 1 lets suggestions appear after the first typed character.
                countryCodeInput.setThreshold(1);
                countryCodeInput.setAdapter(adapter);
                // Touching the field opens the full dropdown at once; returning false lets normal
                // touch handling such as focus and cursor placement go on.
                countryCodeInput.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        countryCodeInput.showDropDown();
                        return false;
                    }
                });

                TextWatcher textWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // Each change refilters using the whole current text, which also sets the
                    // adapter's filterText used for highlighting.
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            adapter.getFilter().filter(countryCodeInput.getText().toString());
                        } catch (Exception ignore) {
                        }
                    }
                };
                countryCodeInput.addTextChangedListener(textWatcher);
                countryCodeInput.setAdapter(adapter);
                countryCodeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position refers to the list as currently filtered; on send,
                        // matchTypedDialCode recomputes the index from the text whenever cached
                        // codes exist.
                        selectedCodeIndex = position;

                    }
                });
                // Fills in the preselected code; passing false to setText keeps the field from
                // filtering and popping the dropdown open.
                if (selectedCodeIndex > -1)
                    countryCodeInput.setText(countryCodeInput.getAdapter().getItem(selectedCodeIndex).toString(), false);
                if (countryLayout != null) {
                    countryContainer.removeAllViews();
                    // Any previous dial code view is removed first, so repeated loads never stack
                    // two fields.
                    countryContainer.addView(countryLayout);
                }

            }
        } catch (Exception ex) {
            countryContainer.removeAllViews();
        }
    }

    /**
     * The index is set to the entry whose dial code equals the typed text. When nothing matches,
     * it becomes -1. Without cached codes the index is left as it was.
     */
    private void matchTypedDialCode() {
        try {
            String codes = prefs.getString(AppConfig.DIAL_CODE_LIST, "");
            if (!TextUtils.isEmpty(codes)) {
                JSONArray jsonCodes = new JSONArray(codes);
                int match = -1;
                // The comparison is exact and the loop runs to the end, so with duplicate dial
                // codes the last matching entry wins, and "+1 " with a trailing space matches
                // nothing.
                for (int i = 0; i < jsonCodes.length(); i++) {
                    JSONObject jsonObject = jsonCodes.getJSONObject(i);
                    if (jsonObject.has("dial_code") && jsonObject.getString("dial_code").equals(countryCodeInput.getText().toString()))
                        match = i;
                }
                selectedCodeIndex = match;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps its own two lists instead of the ArrayAdapter's storage: allItems is the full list and
     * visibleItems the current filtered subset. getCount, getItem and getView all read
     * visibleItems, and the filter swaps that reference.
     */
    public static class CountryCodeAdapter extends ArrayAdapter implements Filterable {
        private ArrayList<String> visibleItems;
        private ArrayList<String> allItems;
        private ListFilter cachedFilter;
        LayoutInflater inflater;

        /**
         * Reads from the filtered list, so positions match the rows the dropdown shows.
         */
        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        /**
         * Last non-null filter text. It is written by the filter on its worker thread and read by
         * getView to highlight matches.
         */
        String filterText = "";

        public CountryCodeAdapter(Context context, int resource, int textViewResourceId, List objects) {
            super(context, resource, textViewResourceId, objects);
            // The caller's list becomes the initial visible list, while allItems is an independent
            // copy, so filtering never loses entries.
            visibleItems = (ArrayList<String>) objects;
            allItems = new ArrayList<>(visibleItems);
            inflater = (LayoutInflater.from(context));
        }

        public int getCount() {
            return visibleItems.size();
        }

        public String getEntry(int i) {
            return visibleItems.get(i);
        }

        /**
         * Reuses the recycled row when given one, otherwise inflates a one-line dropdown row, and
         * shows the entry with the current filter text highlighted.
         */
        public View getView(int position, View view, ViewGroup viewgroup) {
            String entry = getEntry(position);
            Log.d("item", "" + entry);
            View row = view;
            if (view == null) {
                row = inflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
            }
            TextView text1 = (TextView) row.findViewById(android.R.id.text1);
            text1.setText(highlightMatch(filterText, entry));
            return row;
        }

        @Override
        public Filter getFilter() {
            if (cachedFilter == null)
                cachedFilter = new ListFilter();
            return cachedFilter;
        }

        /**
         * Finds the pattern while ignoring case and accents. The original is NFD-normalized,
         * combining marks are stripped and the result is lowercased. Each match is colored black
         * in the original text. For example, pattern "44" in "+44" is found at 1, gets a span over
         * 1..3, and the next search from 3 returns -1.
         */
        public static CharSequence highlightMatch(String pattern, String original) {

            {
                // an empty pattern would match at the same position forever
                if (pattern.isEmpty())
                    return original;

                int no_diaretics_start_pos;
                String original_without_diacritics = Normalizer.normalize(original, Normalizer.Form.NFD);
                // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device
                // locale.
                original_without_diacritics = original_without_diacritics.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ENGLISH);

                // No match at all returns the original string unchanged, without any spans.
                if ((no_diaretics_start_pos = original_without_diacritics.indexOf(pattern.toLowerCase(Locale.ENGLISH))) < 0)
                    return original;

                // highlight every occurrence of the pattern
                Spannable highlighted = new SpannableString(original);

                int start_pos = no_diaretics_start_pos;

                while (start_pos >= 0) {
                    // Positions come from the stripped text; Math.min keeps both span ends inside
                    // the original string in case they run past its length.
                    int start = Math.min(start_pos, original.length());
                    int end = Math.min(start_pos + pattern.length(), original.length());

                    highlighted.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The next search starts at the end of the previous match, so overlapping
                    // matches are not highlighted; "11" in "111" is colored once.
                    start_pos = original_without_diacritics.indexOf(pattern, end);
                }
                return highlighted;
            }
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the main thread,
         * so only publishResults swaps the list the adapter reads.
         */
        private class ListFilter extends Filter {
            private final Object lock = new Object();

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // A null prefix leaves the previous highlight text in place.
                if (prefix != null) filterText = prefix.toString();
                if (allItems == null) {
                    synchronized (lock) {
                        allItems = new ArrayList<String>(visibleItems);
                    }
                }

                // No text restores a copy of the full list, so the dropdown shows every code.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        ArrayList<String> list = new ArrayList<String>(
                                allItems);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    // Keeps items containing the text anywhere, not only at the start, ignoring
                    // case; typing "4" keeps "+44", "+49" and "+34".
                    String prefixString = prefix.toString().toLowerCase();

                    final ArrayList<String> values = allItems;
                    final int count = values.size();

                    final ArrayList<String> newValues = new ArrayList<String>(
                            count);

                    for (int i = 0; i < count; i++) {
                        final String value = values.get(i);
                        final String valueText = value.toLowerCase();
                if (valueText.contains(prefixString)){
                    newValues.add(value);
                }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Null results become an empty list, so getCount never reads a null list.
                if(results.values != null){
                    visibleItems = (ArrayList<String>) results.values;
                }else{
                    visibleItems = new ArrayList<>();
                }

                // Non-empty results refresh the dropdown; an empty result marks the data as
                // invalid instead.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

}
