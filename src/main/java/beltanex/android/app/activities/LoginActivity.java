/*
 * Drives the sign-in screen: an email and password form, hand-offs to registration and guest
 * checkout, and Facebook, Google, phone-number and web-integration sign-ins that all end on a few
 * shared completion paths. A form login is sent as message 8 to a bound service through a
 * Messenger, and ResponseHandler routes the reply to handleLoginResponse. A social sign-in either
 * logs in with a known password through CustomerLogin, registering on demand, or, when a secret
 * key is stored in preferences, builds an encrypted and signed token for CustomerLoginByToken.
 * Each success may run a configured post-login hook, then syncs the cart or finishes with a
 * "login" result of loginResultCode. The fields customer, mobileNumber, loginEmail, loginStatus
 * and profileInfoSheet are shared by these asynchronous callbacks, so each holds whatever the
 * latest flow wrote.
 */
package beltanex.android.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.mutation.CustomerUpdateMutation;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.account.CustomerLogin;
import ecommerce.plobalapps.shopify.account.CustomerLoginByToken;
import ecommerce.plobalapps.shopify.account.CustomerRegister;
import ecommerce.plobalapps.shopify.requests.CustomerSyncRequest;
import ecommerce.privaza.shopify.account.JsonDataPoster;
import ecommerce.privaza.shopify.account.JsonPostRequest;
import ecommerce.privaza.shopify.account.ApiKeyGetClient;
import ecommerce.privaza.shopify.cartsync.CartFetcher;
import ecommerce.privaza.shopify.cartsync.CartSyncHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import beltanex.android.app.R;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.ContextBridge;
import beltanex.android.app.helpers.DialogHelper;
import beltanex.android.app.view.ErrorSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ResponseModel;

/**
 * Implements the Google connection-failure listener so the activity itself can be passed to
 * enableAutoManage in onCreate; that callback does nothing. Launch extras read in onCreate decide
 * what result is returned and where control goes, so a caller that needs the outcome must start
 * this screen for result and read the "login" extra.
 */
public class LoginActivity extends BaseShopActivity implements GoogleApiClient.OnConnectionFailedListener {

    private TextInputLayout usernameLayout,passwordLayout;
    private TextView loginButton;
    /**
     * Shown in place of loginButton while a form login or cart sync is pending. onBackPressed
     * reads its visibility, so any path that shows it must hide it again or the back key stays
     * blocked.
     */
    private DotProgressBar progressBar;

    /**
     * Opens the phone verification container with request code 1008; onActivityResult handles its
     * reply.
     */
    private TextView signupWithPhoneButton;
    private TextView forgotPasswordView, orTextView;
    /**
     * Hidden until showEmailError reveals it, after a social lookup by email finds no usable
     * account and the form is prefilled instead.
     */
    private TextView emailErrorView;
    private EditText usernameField, passwordField;

    /**
     * Link of the post-login hook, taken in loadLoginConfig from the last hook entry whose "call"
     * flag is true. When non-empty it takes precedence over finishing: handleLoginResponse and
     * completeSocialLogin both hand control to callPostLoginHook.
     */
    private String postLoginHookLink;
    /**
     * Integrations from the remote login config. showIntegrations renders them and
     * isIntegrationUrl matches page hosts against their values.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Integrations passed in by the caller; they are only forwarded to the guest login screen,
     * never rendered here.
     */
    private ArrayList<IntegrationsModel> intentIntegrations;
    private HashMap<String, String> orderAttributes;
    /**
     * Forwarded unchanged to the guest login screen when present, together with orderAttributes.
     */
    private HashMap<String, String> hooks;

    /**
     * Reply target attached to every message sent through sendMessage, so service replies reach
     * ResponseHandler. It is built in onCreate, before any click can send a request.
     */
    private Messenger messenger;
    /**
     * One span instance styles every field error text with the app font, in both the main form and
     * the profile sheet.
     */
    private ErrorSpan errorSpan;

    /**
     * Prefix for the analytics breadcrumbs and the debug log tag used throughout the class.
     */
    private String logPrefix = "LogPg-";

    /**
     * Read in initViews with a default of true, so the guest button shows unless the caller passes
     * false explicitly.
     */
    private boolean isGuestLogin;
    private LinearLayout integrationsContainer;
    /**
     * Singleton that marks the user as logged in, supplies app details for sync requests, and
     * provides the encrypt and sign steps used by submitEncryptedProfile.
     */
    private AppDetailsHelper sessionManager;

    /**
     * Created lazily and reused by startGoogleSignIn, searchCustomer and checkSocialLogin. Each
     * network callback dismisses it, and onActivityResult dismisses it for the Google sign-in
     * result.
     */
    private AlertDialog progressDialog;

    /**
     * loginResultCode, 10, is the value put in the "login" extra of every success result and
     * stored in loginStatus; callers compare against it.
     */
    private final int loginResultCode = 10, guestResultCode = 2;

    // Facebook variables
    private CallbackManager facebookCallbackManager;

    // Google variables
    private static final int RC_SIGN_IN = 9001;
    /**
     * Auto-managed by enableAutoManage, so it connects and disconnects with the activity lifecycle
     * without explicit calls.
     */
    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Handles a Firebase user by starting a social login with the names and email taken from that
     * user; onStop removes it.
     */
    private FirebaseAuth.AuthStateListener authStateListener;

    /**
     * Bottom sheet that asks for first name, last name and email after phone verification returns
     * status 11. Many completion and failure paths dismiss it if it is still showing.
     */
    private BottomSheetDialog profileInfoSheet;
    private MaterialButton facebookButton, googleButton;
    private LoginButton facebookLoginButton;

    /**
     * Last customer built by a social flow. handleLoginResponse reuses it to sync the typed
     * password when a form login follows phone verification for the same email.
     */
    private Customer customer;

    private int loginStatus = 0;   // 10 -> login success. 2 -> login failed.
    private String statusMessage = "";
    /**
     * Set from the "isFromCheckout" extra; when true, a successful form login returns RESULT_OK
     * immediately without a "login" extra and skips hooks and cart sync.
     */
    boolean isFromCheckout = false;
    private boolean isFromPlaceOrder = false;
    private boolean isSubscriptionCheckout = false;
    /**
     * A subscription or shop-pay checkout makes the guest button return success at once instead of
     * opening the guest screen.
     */
    private boolean isShopPayCheckout = false;
    private boolean isFromBuyNow = false;
    /**
     * sourceScreen selects how handleLoginResponse finishes. mobileNumber is filled by phone
     * verification. loginEmail is the email typed in the profile sheet or the one a lookup fell
     * back to, and is compared with the username field to link a phone to a later form login.
     */
    private String sourceScreen = "", mobileNumber = "", loginEmail = "";
    private boolean showAppName = true;
    /**
     * Both default to true and are overwritten only by boolean values from the login config in
     * loadLoginConfig.
     */
    private boolean showLoginDetails = true;
    /**
     * User agent set on every integration and popup web view.
     */
    private String userAgent = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";
    WebView popupWebView;
    /**
     * Popup web view and its dialog, created by PopupChromeClient.onCreateWindow; the bridge
     * dismisses the dialog once it has submitted a profile.
     */
    AlertDialog popupDialog;
    /**
     * Forwarded to the register and guest screens and used as the value of the Facebook login
     * event; 0 when the caller sends none.
     */
    private float paymentAmount;

    @Override
    protected void onResume() {
        // Logs the screen view on every resume, so coming back from register, guest or
        // verification screens counts as another view.
        super.onResume();
        AnalyticsLogger.log(logPrefix + "onResume");
        logLoginScreenView();
    }

    /**
     * Builds the feature details and platform macro for a screen-view event. Any failure is sent
     * through ErrorReportTask and never reaches the user.
     */
    private void logLoginScreenView() {
        try {
            JSONObject feature_details = new JSONObject();
            String feature_name = getString(R.string.tag_analytics_login);
            feature_details.put(getString(R.string.tag_analytics_feature_name), feature_name);
            feature_details.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macro_attributes = new HashMap();
            macro_attributes.put(this.getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            Analytics.logScreenView(macro_attributes, feature_details);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig.appDetails.getApp_id(), "",
                    this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        //  Close the activity only if progress bar is hidden.
        if (progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            // Reverse slide animation, the mirror of the one used when screens are opened from
            // here.
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AnalyticsLogger.log(logPrefix + "onCreate");

        // initViews runs before the extras below are read. This works because its click handlers
        // read fields such as isFromPlaceOrder, hooks and paymentAmount only when clicked, which
        // happens after onCreate returns; it also starts loadLoginConfig here.
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // Every flag defaults to false when its extra is missing. Some extras use literal keys
            // and others use resource strings, so callers must use the same key to be recognised.
            if (intent.hasExtra("isFromCheckout")) {
                isFromCheckout = intent.getBooleanExtra("isFromCheckout", false);
            }

            if (intent.hasExtra(getString(R.string.tag_is_subscription_checkout))) {
                isSubscriptionCheckout = intent.getBooleanExtra(getString(R.string.tag_is_subscription_checkout), false);
            }
            isShopPayCheckout = intent.getBooleanExtra(getString(R.string.tag_is_shop_pay_checkout), false);
            if (intent.hasExtra("isFromPlaceOrder")) {
                isFromPlaceOrder = intent.getBooleanExtra("isFromPlaceOrder", false);
            }
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            if (intent.hasExtra("hooks")) {
                // Unchecked cast: the caller must have put a HashMap of strings, or this throws a
                // ClassCastException inside onCreate.
                hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
            }
            if (intent.hasExtra(getString(R.string.integrations))) {
                intentIntegrations =
                        (ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
            }
            if (intent.hasExtra("order_attributes")) {
                orderAttributes =
                        (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
            }
            if (intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
                sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
            }
            // Missing amount reads as 0.0, which is then forwarded and used as the Facebook event
            // value.
            paymentAmount = intent.getFloatExtra("payment_amount", 0.0f);
        }

        // The layout's own text stays when no app name is configured; loadLoginConfig may hide
        // this view later.
        if (!TextUtils.isEmpty(AppConfig.appDetails.getName())) {
            ((TextView) findViewById(R.id.TextView_app_name)).setText(AppConfig.appDetails.getName());
        }
        // Replies are handled on the main thread's looper, because the Handler is created here on
        // the main thread.
        messenger = new Messenger(new ResponseHandler());

        errorSpan = new ErrorSpan(AppConfig.appFont);

        sessionManager = AppDetailsHelper.getInstance();

        //  Analytics
        Analytics.trackScreen(getString(R.string.tag_analytics_login), this);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();

        // The ID token requested with the web client id in the options above is what
        // firebaseAuthWithGoogle later exchanges for a Firebase credential.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        firebaseAuth = FirebaseAuth.getInstance();
        // Reacts to a signed-in Firebase user; a null user only logs a debug line.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                try {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        Log.d(logPrefix, "onAuthStateChanged:signed_in:" + user.getUid());
                        String displayName = user.getDisplayName();
                        String firstName = "", lastName = "";
                        if (!TextUtils.isEmpty(displayName)) {
                            // Only the first two space-separated words are used: for "Ann Lee Ray"
                            // firstName is "Ann", lastName is "Lee", and "Ray" is dropped. A
                            // single word leaves lastName empty.
                            String[] nameSplitted = displayName.split(" ");
                            firstName = nameSplitted[0];
                            if (nameSplitted.length > 1) {
                                lastName = nameSplitted[1];
                            }
                        }
                        String userId = user.getUid();
                        String userEmail = user.getEmail();
                        if (!TextUtils.isEmpty(userEmail)) {
                            // No stored secret key means password login through
                            // fetchCustomerAndLogin; a key means token login built from the
                            // profile, without opening edit profile.
                            if (TextUtils.isEmpty(preferences.getString("m-p-sct_ky", ""))) {
                                customer = new Customer(userId, null, firstName, lastName, userEmail,
                                        null, null, null, null);
                                fetchCustomerAndLogin(customer, "login_with_facebook", "");
                            } else {
                                JSONObject profile = new JSONObject();
                                profile.put("email", userEmail);
                                profile.put("first_name", firstName);
                                profile.put("last_name", lastName);
                                submitEncryptedProfile(profile, false, "login_with_facebook");
                            }
                        } else {
                            // The Facebook session is ended so the next attempt asks again, then a
                            // dialog explains that no email came back.
                            if (FacebookSdk.isInitialized() && Profile.getCurrentProfile() != null) {
                                //logging out user because mail id is not fetched from facebook.
                                LoginManager.getInstance().logOut();
                            }
                            showConfirmDialog(
                                    getString(R.string.facebook_login_failed_email_not_found),
                                    false, null
                            );
                        }
                    } else {
                        // User is signed out
                        Log.d(logPrefix, "onAuthStateChanged:signed_out");
                    }
                } catch (Exception e) {}
            }
        };

        facebookButton = (MaterialButton) findViewById(R.id.btnFacebook);
        googleButton = (MaterialButton) findViewById(R.id.btnGoogle);

        // Only the Google button gets a click listener here; the Facebook login button is wired in
        // loadLoginConfig when the config asks for it.
        googleButton.setOnClickListener(this::onGoogleSignInClick);
        AppLog.log("is_from_buy_now", this.getClass().getSimpleName() + " " + isFromBuyNow);
    }

    private void onGoogleSignInClick(View view) {
        startGoogleSignIn();
    }

    /**
     * Finds the views, wires every click and editor listener, decides guest visibility from the
     * launch intent, and finally starts loading the login config, which needs these views in
     * place.
     */
    private void initViews() {
        AnalyticsLogger.log(logPrefix + "initializeIDS");

        TextView registerButton = (TextView) findViewById(R.id.btnRegister_ActivityLogin);
        TextView guestButton = (TextView) findViewById(R.id.checkoutAsGuestButton);
        integrationsContainer = (LinearLayout) findViewById(R.id.layout_login_integration_linearlayout);
        forgotPasswordView = (TextView) findViewById(R.id.txtView_forgot_password);
        usernameLayout = findViewById(R.id.login_username_TextInputLayout);
        passwordLayout = findViewById(R.id.login_password_TextInputLayout);

        // Adds underline to the existing paint flags rather than replacing them, so the style's
        // other flags stay.
        forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForgotPassword();
            }
        });

        emailErrorView = (TextView) findViewById(R.id.email_error_message_textView);
        usernameField = (EditText) findViewById(R.id.editTxt_edit_username);
        passwordField = (EditText) findViewById(R.id.editTxt_password);
        // Class text with the password variation masks the characters as they are typed.
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT
        );

        passwordField.setTextAppearance(this, R.style.textStyle);
        passwordField.setHintTextColor(getResources().getColor(R.color.hint_color));
        // IME "done" on the password field hides the keyboard and then takes the same path as the
        // login button, including the network check.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                AnalyticsLogger.log(logPrefix + "et_password-setOnEditorActionListener");
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    if (networkChecker.isConnected()) {
                        sendLoginRequest();
                    } else {
                        showToast(getResources().getString(R.string.check_internet));
                    }
                    // Returning true consumes the done action so the default behaviour does not
                    // also run; other actions return false.
                    return true;
                }
                return false;
            }
        });

        loginButton = (TextView) findViewById(R.id.btn_login);
        progressBar = (DotProgressBar) findViewById(R.id.login_progressBar);

        orTextView = findViewById(R.id.txt_or);
        signupWithPhoneButton = findViewById(R.id.signup_with_phone_Button);
        signupWithPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The container screen is chosen by "container_id". Its result comes back with
                    // request code 1008, where a "login" status of 10 or 11 decides the next step.
                    JSONObject feature_details = new JSONObject();
                    feature_details.put("container_id", "phone_number_verification");
                    feature_details.put("feature_name", getString(R.string.login));
                    Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                    intent.putExtra("feature_details", feature_details.toString());
                    startActivityForResult(intent, 1008);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {}
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CONFIRM haptic constant exists only from API level 30, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHaptic(view, HapticFeedbackConstants.CONFIRM);
                }
                AnalyticsLogger.log(logPrefix + "btn_login-setOnClickListener");
                if (networkChecker.isConnected()) {
                    sendLoginRequest();
                } else {
                    showToast(getResources().getString(R.string.check_internet));
                }
            }
        });
        // Read straight from the launch intent, so the register and guest handlers below see the
        // caller's choice.
        isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performHaptic(view, HapticFeedbackConstants.CONTEXT_CLICK);
                AnalyticsLogger.log(logPrefix + "btnRegister-setOnClickListener");
                Intent registerIntent = new Intent(getApplicationContext(),
                        LoginRegisterActivity.class);
                // Registration runs with request code 202; FLAG_ACTIVITY_CLEAR_TOP reuses an
                // existing register screen in the task instead of stacking another.
                registerIntent.putExtra("payment_amount", paymentAmount);
                registerIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                        sourceScreen);
                registerIntent.putExtra("is_guest_login", isGuestLogin);
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(registerIntent, 202);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });

        // Hides the guest button and the spacer beside it so the layout does not keep an empty
        // gap.
        if (!isGuestLogin) {
            guestButton.setVisibility(View.GONE);
            View spaceView = findViewById(R.id.view_space);
            spaceView.setVisibility(View.GONE);
        }
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.log(logPrefix + "checkoutAsGuestButton-setOnClickListener");
                // Subscription and shop-pay checkouts skip the guest screen and report success
                // with loginResultCode right away.
                if (isSubscriptionCheckout || isShopPayCheckout) {
                    Intent intent = new Intent();
                    intent.putExtra("login", loginResultCode);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent registerIntent = new Intent(getApplicationContext(),
                            GuestLoginActivity.class);
                    registerIntent.putExtra("payment_amount", paymentAmount);
                    // Forwards only the context the caller supplied; empty integrations or
                    // attributes are left out rather than sent as empty collections.
                    if (isFromPlaceOrder) {
                        registerIntent.putExtra("isFromPlaceOrder", true);
                    }
                    if (hooks != null) {
                        registerIntent.putExtra("hooks", hooks);
                    }
                    if (intentIntegrations != null && intentIntegrations.size() > 0) {
                        registerIntent.putExtra(getString(R.string.integrations), intentIntegrations);
                    }
                    if (orderAttributes != null &&
                            orderAttributes.size() != 0) {
                        registerIntent.putExtra("order_attributes", orderAttributes);
                    }
                    registerIntent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    registerIntent.putExtra(getString(R.string.tag_is_subscription_checkout),
                            getIntent().getBooleanExtra(getString(R.string.tag_is_subscription_checkout), false));
                    registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Guest login runs with request code 203; onActivityResult handles checkout
                    // failures and guest success from it.
                    startActivityForResult(registerIntent, 203);
                }
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        // Started last so the views that the config hides or fills already exist.
        loadLoginConfig();
    }

    /**
     * Checks run in order and the first failure shows its error, focuses the field and stops:
     * empty email, malformed email, empty password, then a password under 5 characters. Only when
     * all pass does the request go out.
     */
    private void sendLoginRequest() {
        AnalyticsLogger.log(logPrefix + "sendLoginRequest");

        String username = usernameField.getText().toString().trim();
        // Both values are trimmed, so leading or trailing spaces in the password are never sent.
        String password = passwordField.getText().toString().trim();

        if (username.isEmpty()) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString errorText = new SpannableString(getString(R.string.please_enter_email));
            // The span covers the whole message so all of it uses the app font.
            errorText.setSpan(errorSpan, 0, errorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(errorText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHaptic(usernameLayout, HapticFeedbackConstants.REJECT);
            }
        } else if (!Analytics.isValidEmail(username.toString())) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString errorText = new SpannableString(getString(R.string.please_enter_valid_email));
            errorText.setSpan(errorSpan, 0, errorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(errorText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHaptic(usernameLayout, HapticFeedbackConstants.REJECT);
            }
        } else if (password.isEmpty() && password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString errorText = new SpannableString(getString(R.string.please_enter_password));
            errorText.setSpan(errorSpan, 0, errorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(errorText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHaptic(passwordLayout, HapticFeedbackConstants.REJECT);
            }
        } else if (password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString errorText = new SpannableString(getString(R.string.short_password_msg));
            errorText.setSpan(errorSpan, 0, errorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(errorText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                performHaptic(passwordLayout, HapticFeedbackConstants.REJECT);
            }
        } else {
            // statusMessage is cleared so a stale reply text is not shown. The progress bar
            // replaces the button until the reply for message 8 reaches handleLoginResponse, which
            // restores them.
            statusMessage = "";
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);

            Bundle data = new Bundle();
            data.putString("EMAIL", username);
            data.putString("PASSWORD", password);
            // The service reads the credentials under the "EMAIL" and "PASSWORD" keys; the reply
            // comes back with the same what value, 8.
            sendMessage(8, data);
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            AnalyticsLogger.log(logPrefix + "onActivityResult");
            if (requestCode == 202) { //  Registration
                if (data != null) {
                    // Success is signalled by a "register" extra equal to loginResultCode; any
                    // other value leaves this screen open.
                    if (data.getIntExtra("register", 0) == loginResultCode) {
                        Intent intent = new Intent();
                        intent.putExtra("login", loginResultCode);
                        setResult(RESULT_OK, intent);
                        sessionManager.onUserLoggedIn(this);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } else if (requestCode == 203) { //  Guest login
                if (data != null) {
                    // A checkout failure from the guest screen is passed up with the failure flag.
                    // The validation list is copied only when the cart is reported as invalid with
                    // "false".
                    if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                        Intent intent = new Intent();
                        if (data.hasExtra(getString(R.string.cartValid))
                                && data.getStringExtra(getString(R.string.cartValid))
                                .equalsIgnoreCase("false")) {
                            intent.putExtra(getString(R.string.cartValid), "false");
                            intent.putExtra(getString(R.string.validate_list),
                                    data.getParcelableArrayListExtra(getString(R.string.validate_list)));
                        }
                        intent.putExtra(getString(R.string.tag_checkout_failure), true);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                    } else if (data.getIntExtra("guest_login", 0)
                            == loginResultCode) {
                        Intent intent = new Intent();
                        intent.putExtra("login", loginResultCode);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                // Pass the activity result to the Facebook SDK.
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }

            // A separate check, not part of the chain above. The progress dialog from
            // startGoogleSignIn is dismissed whatever the outcome; a failed result shows no
            // message.
            if (requestCode == RC_SIGN_IN) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //  Handle Google Sign In
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    // The network is checked again because the Firebase exchange that follows
                    // needs it.
                    if (networkChecker.isConnected()) {
                        GoogleSignInAccount account = result.getSignInAccount();
                        firebaseAuthWithGoogle(account);
                    } else {
                        showToast(getString(R.string.check_internet));
                    }
                }
            }

            // Phone verification returns status 10 with a "user_data" JSON profile, or 11 when the
            // profile is unknown and the user must enter names and email in a sheet.
            if (requestCode == 1008) {
                int loginStatus = data.getIntExtra("login", 0);
                if (loginStatus == 10) {
                    String userData = data.getStringExtra("user_data");
                    if (!TextUtils.isEmpty(userData)) {
                        JSONObject profile = new JSONObject(userData);
                        // Without an "email" key in the profile nothing happens and the screen
                        // stays as it is.
                        if (profile.has("email")) {
                            String email = profile.getString("email");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String firstName = "", lastName = "", userId = "";
                                        if (profile.has("first_name")) {
                                            firstName = profile.getString("first_name");
                                        }
                                        if (profile.has("last_name")) {
                                            lastName = profile.getString("last_name");
                                        }
                                        if (profile.has("id")) {
                                            userId = profile.getString("id");
                                        }
                                        if (profile.has("phone")) {
                                            mobileNumber = profile.getString("phone");
                                        }
                                        // No secret key: store the customer and look up saved
                                        // credentials by email. With a key: log in by token with
                                        // the phone number and open edit profile if incomplete.
                                        if (TextUtils.isEmpty(preferences.getString("m-p-sct_ky", ""))) {
                                            customer = new Customer(userId, null, firstName, lastName, email,
                                                    null, null, null, null);
                                            loginWithSocialAccount(email);
                                        } else {
                                            JSONObject profile = new JSONObject();
                                            profile.put("email", email);
                                            profile.put("first_name", firstName);
                                            profile.put("last_name", lastName);
                                            profile.put("phone_number", mobileNumber);
                                            submitEncryptedProfile(profile, true, "login_with_phone_number");
                                        }
                                    } catch (Exception e) {}
                                }
                            });
                        }
                    }
                } else if (loginStatus == 11) {
                    // Status 11 carries only the phone number and an id; the sheet below collects
                    // the rest.
                    try {
                        String userId = "";
                        if (data.hasExtra("mobile_number")) {
                            mobileNumber = data.getStringExtra("mobile_number");
                        }
                        if (data.hasExtra("id")) {
                            userId = data.getStringExtra("id");
                        }

                        // Not cancellable by touch or back; only the close icon and the two cancel
                        // buttons dismiss it.
                        profileInfoSheet = new BottomSheetDialog(LoginActivity.this, R.style.SheetDialog);
                        profileInfoSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_login_animation);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        profileInfoSheet.setCancelable(false);
                        View layout = null;
                        layout = layoutInflater.inflate(R.layout.add_profile_info, null);

                        TextView cancelButton = (TextView) layout.findViewById(R.id.btn_cancel);
                        TextView loginButton = (TextView) layout.findViewById(R.id.btn_login);
                        TextView cancelActionButton = (TextView) layout.findViewById(R.id.cancel_action_button_textView);
                        EditText et_lastname = (EditText) layout.findViewById(R.id.editText_lastname);
                        EditText et_firstname = (EditText) layout.findViewById(R.id.editText_firstname);
                        EditText et_email = (EditText) layout.findViewById(R.id.editText_email);
                        final TextInputLayout firstNameLayout = layout.findViewById(R.id.firstname_TextInputLayout);
                        final TextInputLayout lastNameLayout = layout.findViewById(R.id.lastname_TextInputLayout);
                        final TextInputLayout emailLayout = layout.findViewById(R.id.email_TextInputLayout);
                        ImageView IvClose = (ImageView) layout.findViewById(R.id.iv_close);

                        try {
                            // Hides the keyboard of the main form first, so it does not sit over
                            // the sheet as it opens.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                            }
                        } catch (Exception e) {}

                        profileInfoSheet.setContentView(layout);
                        // Resizes the sheet for the keyboard and opens the keyboard at once, so
                        // the first field can be typed into.
                        profileInfoSheet.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                        // Effectively final copy of the id, so the click listener can read it.
                        String finalUserId = userId;
                        profileInfoSheet.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                BottomSheetBehavior behavior = BottomSheetBehavior.from
                                        (((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
                                // Forces the fully expanded state so every field and button shows,
                                // instead of a partly collapsed sheet.
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        });
                        IvClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                profileInfoSheet.dismiss();
                            }
                        });
                        cancelActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                profileInfoSheet.dismiss();
                            }
                        });

                        // Validates first name, then last name, then email. valid becomes true
                        // only when cancel survived both name checks and the email passes.
                        // Example: first "Ann", last "" sets cancel back to false, so even a
                        // well-formed email leaves valid false.
                        loginButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    performHaptic(view, HapticFeedbackConstants.CONTEXT_CLICK);
                                }
                                String firstName = et_firstname.getText().toString();
                                String lastName = et_lastname.getText().toString();
                                loginEmail = et_email.getText().toString();
                                // true while first and last name are filled in
                                boolean cancel = false;
                                boolean valid = false;
                                if (TextUtils.isEmpty(firstName)) {
                                    firstNameLayout.setError("");
                                    firstNameLayout.requestFocus();
                                    String strinError = getString(R.string.please_enter_firstname);
                                    SpannableString string = new SpannableString(strinError);

                                    string.setSpan(errorSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    firstNameLayout.setError(string);
                                    firstNameLayout.setErrorEnabled(true);
                                } else {
                                    firstNameLayout.setErrorEnabled(false);
                                    cancel = true;
                                }

                                // Checked only when the first name passed, so the two fields never
                                // show errors at once.
                                if (cancel && TextUtils.isEmpty(lastName)) {
                                    lastNameLayout.setError("");
                                    lastNameLayout.requestFocus();
                                    String strinError = getString(R.string.please_enter_lastname);
                                    SpannableString string = new SpannableString(strinError);

                                    string.setSpan(errorSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    lastNameLayout.setError(string);
                                    lastNameLayout.setErrorEnabled(true);
                                    cancel = false;
                                } else {
                                    lastNameLayout.setErrorEnabled(false);
                                }

                                if (cancel && TextUtils.isEmpty(loginEmail)) {
                                    emailLayout.setError("");
                                    emailLayout.requestFocus();
                                    String strinError = getString(R.string.please_enter_email);
                                    SpannableString string = new SpannableString(strinError);

                                    string.setSpan(errorSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    emailLayout.setError(string);
                                    emailLayout.setErrorEnabled(true);
                                } else if (!Patterns.EMAIL_ADDRESS.matcher(loginEmail).matches()) {
                                    showToast(getString(R.string.please_enter_valid_email));
                                    emailLayout.setError("");
                                    emailLayout.requestFocus();
                                    String strinError = getString(R.string.please_enter_email);
                                    SpannableString string = new SpannableString(strinError);

                                    string.setSpan(errorSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    emailLayout.setError(string);
                                    emailLayout.setErrorEnabled(true);
                                } else {
                                    emailLayout.setErrorEnabled(false);
                                    valid = cancel;
                                }

                                // Nothing is sent offline; a toast asks for a connection instead.
                                if (valid) {
                                    if (networkChecker.isConnected()) {
                                        customer = new Customer(finalUserId, null, firstName, lastName,
                                                loginEmail, null,
                                                null, null, null);
                                        searchCustomer(loginEmail, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object data) {
                                                try {
                                                    String result = (String) data;
                                                    String enKey = preferences.getString("m-p-sct_ky", "");
                                                    // searchCustomer answers "create" when no customer
                                                    // matches the email; any other answer is treated as
                                                    // an existing account.
                                                    if (!TextUtils.isEmpty(result) && result.equals("create")) {
                                                        if (TextUtils.isEmpty(enKey)) {
                                                            // New customer without a secret key:
                                                            // fetchCustomerAndLogin syncs the customer and then
                                                            // logs in or registers, tagging the account as a
                                                            // phone-number login.
                                                            fetchCustomerAndLogin(customer, "login_with_phone_number", mobileNumber);
                                                        } else {
                                                            JSONObject profile = new JSONObject();
                                                            profile.put("email", loginEmail);
                                                            profile.put("first_name", firstName);
                                                            profile.put("last_name", lastName);
                                                            profile.put("phone_number", mobileNumber);
                                                            submitEncryptedProfile(profile, true, "login_with_phone_number");
                                                        }
                                                    } else {
                                                        if (TextUtils.isEmpty(enKey)) {
                                                            // Existing customer without a key: the saved
                                                            // credentials are fetched by email and used to log
                                                            // in.
                                                            loginWithSocialAccount(loginEmail);
                                                        } else {
                                                            JSONObject profile = new JSONObject();
                                                            profile.put("email", loginEmail);
                                                            profile.put("first_name", firstName);
                                                            profile.put("last_name", lastName);
                                                            profile.put("phone_number", mobileNumber);
                                                            submitEncryptedProfile(profile, true, "login_with_phone_number");
                                                        }
                                                    }
                                                } catch (Exception e) {}
                                            }

                                            @Override
                                            public void onTaskFailed(Object errorData) {
                                            }
                                        });
                                    } else {
                                        showToast(getString(R.string.internet_unavailble));
                                    }
                                }

                            }

                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                profileInfoSheet.dismiss();
                            }
                        });
                        profileInfoSheet.show();
                    } catch (Exception e) {}
                }
            }
        }
        catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.appId,
                    ApiCredentials.appKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * This method gets the social login details for the customer.
     *
     * @param email              email id of the customer.
     */
    public void loginWithSocialAccount(String email) {
        // Asks the backend whether the email has a stored social login. An "error" of 0 with a
        // data email rebuilds the customer with the decoded password and logs in, or uses the
        // token path when a secret key exists; any other answer falls back to the email form.
        checkSocialLogin(email, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object data) {
                try {
                    String result = (String) data;
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only an explicit error of 0 is success; a response without an "error"
                        // key takes the fallback below.
                        if (jsonObject.has("error")
                                && jsonObject.getInt("error") == 0) {
                            if (jsonObject.has("data")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                if (jsonObject1.has("email")) {
                                    String serverEmail = jsonObject1.getString("email");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String fName = "", lName = "", savedId = "";
                                                if (jsonObject1.has("first_name")) {
                                                    fName = jsonObject1.getString("first_name");
                                                }
                                                if (jsonObject1.has("last_name")) {
                                                    lName = jsonObject1.getString("last_name");
                                                }
                                                if (jsonObject1.has("id")) {
                                                    savedId = jsonObject1.getString("id");
                                                }
                                                String password = "";
                                                if (jsonObject1.has("password")) {
                                                    password = jsonObject1.getString("password");
                                                }
                                                customer = new Customer(savedId, null, fName, lName, serverEmail, null, null, null, null);
                                                // The stored password goes through decodePassword
                                                // before use; a malformed value throws and is
                                                // handled by the catch below.
                                                customer.password = decodePassword(password);
                                                String enKey = preferences.getString("m-p-sct_ky", "");
                                                // Without a secret key the decoded password is used
                                                // directly, as a phone-number login carrying
                                                // mobileNumber.
                                                if (TextUtils.isEmpty(enKey)) {
                                                    loginWithCustomer(customer, "login_with_phone_number", mobileNumber);
                                                } else {
                                                    JSONObject profile = new JSONObject();
                                                    profile.put("email", serverEmail);
                                                    profile.put("first_name", fName);
                                                    profile.put("last_name", lName);
                                                    profile.put("phone_number", mobileNumber);
                                                    submitEncryptedProfile(profile, true, "login_with_phone_number");
                                                }
                                            } catch (Exception e) {
                                                // Fallback: reveal the email error, prefill the form
                                                // with the server's email and remember it in
                                                // loginEmail, so a later form login with that email
                                                // also saves the phone number.
                                                showEmailError();
                                                usernameField.setText(serverEmail);
                                                if (TextUtils.isEmpty(loginEmail)) {
                                                    loginEmail = serverEmail;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // A non-zero error takes the same fallback as a failed request, with
                            // the email that was looked up.
                            showEmailError();
                            usernameField.setText(email);
                            if (TextUtils.isEmpty(loginEmail)) {
                                loginEmail = email;
                            }
                        }
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onTaskFailed(Object errorData) {
                showEmailError();
                usernameField.setText(email);
                if (TextUtils.isEmpty(loginEmail)) {
                    loginEmail = email;
                }
            }
        });
    }

    /**
     * Dismisses the profile sheet so the prefilled form and its message are visible.
     */
    private void showEmailError() {
        emailErrorView.setVisibility(View.VISIBLE);
        if (profileInfoSheet != null && profileInfoSheet.isShowing()) {
            profileInfoSheet.dismiss();
        }
    }

    /**
     * Handles the reply to message 8. Success either returns at once for checkout, saves a
     * verified phone, runs the post-login hook, or finishes according to the source screen,
     * syncing the cart first when cart sync is enabled.
     */
    private void handleLoginResponse(Message message) {
        try {
            Bundle data = message.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            statusMessage = data.getString(getString(R.string.message));
            // With cart sync enabled the progress bar stays up after success, because
            // syncCartAfterLogin finishes the screen later.
            if (!AppConfig.CartSync.enabled) {
                progressBar.setVisibility(View.INVISIBLE);
                loginButton.setVisibility(View.VISIBLE);
            }
            // A failure restores the button, records status 2 for handleCartResponse, and shows
            // the server's message.
            if (!requestStatus) {
                progressBar.setVisibility(View.INVISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                loginStatus = 2;
                showToast(statusMessage);
                return;
            }
            loginStatus = loginResultCode;
            // Checkout callers get RESULT_OK with no extras; the hook, phone sync and cart sync
            // below are skipped.
            if (isFromCheckout) {
                logLoginEvent("Shopify");
                setResult(RESULT_OK);
                finish();
                return;
            }
            try {
                // Links a phone verified earlier: when the form email matches the email from the
                // sheet or lookup, the phone is saved and the typed password is synced to the
                // stored customer record.
                if (!TextUtils.isEmpty(loginEmail) && !TextUtils.isEmpty(mobileNumber)
                        && usernameField.getText().toString().equalsIgnoreCase(loginEmail)) {
                    updateCustomerPhone(mobileNumber);
                    if (customer != null) {
                        customer.password = passwordField.getText().toString();
                        new CustomerSyncRequest(getApplicationContext(), sessionManager.getAppDetails(getApplicationContext()),
                                customer, "UPDATE").observe()
                                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Customer>() {
                            @Override
                            public void onNext(Customer updatedCustomer) {}

                            @Override
                            public void onComplete() {}

                            @Override
                            public void onError(Throwable e) {}
                        });
                    }
                }
            } catch (Exception e) {}

            // The hook decides where to go next, so nothing below runs when a link is configured.
            if (!TextUtils.isEmpty(postLoginHookLink)) {
                callPostLoginHook();
                return;
            }
            // && binds tighter than ||. Taken when not from place order and the source is empty or
            // none of splash, my orders and live stream. Example: source "" marks the user logged
            // in and finishes without a result intent; source splash falls through to the result
            // below.
            if (!isFromPlaceOrder && (TextUtils.isEmpty(sourceScreen) || !sourceScreen.equals("Splash Screen")
                    && !sourceScreen.equals(getString(R.string.tag_source_screen_my_orders))
                    && !sourceScreen.equals(getString(R.string.tag_source_screen_live_stream)))) {
                sessionManager.onUserLoggedIn(this);
                logLoginEvent("Shopify");
                if (AppConfig.CartSync.enabled) {
                    syncCartAfterLogin();
                    return;
                }
                finish();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }
            // Place-order and listed source screens get an explicit "login" result, directly or
            // after the cart sync.
            if (AppConfig.CartSync.enabled) {
                syncCartAfterLogin();
            } else {
                Intent intent = new Intent();
                intent.putExtra("login", loginResultCode);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception e) {
            // Restores the button so the user can retry after an unexpected error.
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            new ErrorReportTask(this, e, ApiCredentials.appId,
                    ApiCredentials.appKey, this.getClass().getSimpleName()).execute();
        }
    }

    // Keeps only the second half of the stored value and Base64-decodes it.
    private String decodePassword(String encoded) {
        // Example: an 8-character value gives half 4; one pass keeps substring(4), the last 4
        // characters, and the loop stops because 4 is not greater than 4.
        int half = encoded.length() / 2;
        for (; encoded.length() > half; encoded = encoded.substring(half)) {}
        byte[] decoded = new byte[0];
        try {
            // Base64.decode throws IllegalArgumentException for bad input; it is not caught here
            // and reaches the caller's handler.
            decoded = Base64.decode(encoded.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {}
        return new String(decoded);
    }

    /**
     * Builds the analytics login event from the customer values stored in Utility, so it must run
     * after the login has stored them. The name macro joins first and last name with a space, for
     * example "Ann Lee".
     */
    private void logLoginEvent(String loginType) {
        try {
            Utility utility = Utility.getInstance(this);
            JSONObject feature_details = new JSONObject();
            feature_details.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_login));
            feature_details.put(getString(R.string.tag_analytics_action), getString(R.string.action_login));
            HashMap macro_attributes = new HashMap();
            macro_attributes.put(getString(R.string.tag_analytics_macro_cust_name),
                    utility.getKeyValuePair("FIRSTNAME") + " " + utility.getKeyValuePair("LASTNAME"));
            macro_attributes.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
            macro_attributes.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            macro_attributes.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));
            macro_attributes.put(getString(R.string.tag_analytics_macro_login_type), loginType);
            Analytics.logEvent(macro_attributes, feature_details);
            // The Facebook event is sent only when that SDK is initialised, with paymentAmount as
            // the value and the customer id as identity.
            if (FacebookSdk.isInitialized()) {
                Bundle bundle = new Bundle();
                bundle.putString("Identity", utility.getKeyValuePair("ID"));
                Analytics.logFacebookEvent("Login", paymentAmount, bundle);
            }
            // Each enabled integration gets its own message 59, told apart by "TAG" and "type".
            if (AppConfig.LimeSpot.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "Users");
                sendMessage(59, bundle);
            }
            if (AppConfig.Klaviyo.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "klaviyo");
                bundle.putString(getString(R.string.type), "User Login");
                bundle.putString(getString(R.string.param), "User Login");
                sendMessage(59, bundle);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.appId,
                    ApiCredentials.appKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles message 9. Only a reply tagged with the list tag, not the merge tag, finishes the
     * screen, returning 10 or 2 depending on loginStatus.
     */
    private void handleCartResponse(Message message) {
        AnalyticsLogger.log(logPrefix + "_handleCartResponse");
        try {
            Bundle data = message.getData();
            data.getBoolean("REQUEST_STATUS");
            if (data.containsKey("TAG")) {
                String tag = data.getString("TAG");
                if (!tag.equalsIgnoreCase(getString(R.string.merge))
                        && tag.equalsIgnoreCase(getString(R.string.list))) {
                    Intent intent = new Intent();
                    if (loginStatus == loginResultCode) {
                        intent.putExtra("login", loginResultCode);
                    } else {
                        intent.putExtra("login", 2);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.appId,
                    ApiCredentials.appKey, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int what, Bundle data) {
        // Adds this screen's messenger so every reply comes back to ResponseHandler.
        sendMessage(what, data, messenger);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        // The title is set once the service is bound, not in onCreate.
        setToolbarTitle(Html.fromHtml(getString(R.string.title_login)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(sourceScreen)) {
            // When opened from the splash screen, the navigation icon is removed and the toolbar
            // icon hidden, so there is no visible way back.
            if (sourceScreen.equals("Splash Screen")) {
                toolbar.setNavigationIcon(null);
                toolbarIcon.setImageResource(R.drawable.back_arrow);
                toolbarIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        // Removes the auth state listener and signs the user out of Firebase each time the screen
        // stops.
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
        if (firebaseAuth != null) {
            FirebaseAuth.getInstance().signOut();
        }
    }

    public void openForgotPassword() {
        AnalyticsLogger.log(logPrefix + "goToForgotPassword");
        // Plain start without result; the user returns here to log in.
        startActivity(new Intent(this, ForgotPasswordActivity.class));
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * Fetches the stored customer record ("GET") for the social customer and passes it to
     * loginWithCustomer; a fetch error shows the social failure. A null customer does nothing.
     */
    private void fetchCustomerAndLogin(Customer customer, String loginType, String phone) {
        if (customer != null) {
            Disposable disposable = new CustomerSyncRequest(getApplicationContext(),
                    sessionManager.getAppDetails(getApplicationContext()), customer, "GET").observe()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Customer>() {
                @Override
                public void onNext(Customer fetchedCustomer) {
                    loginWithCustomer(fetchedCustomer, loginType, phone);
                }

                @Override
                public void onError(Throwable e) {
                    onSocialLoginFailed();
                }

                @Override
                public void onComplete() {}
            });
        }
    }

    /**
     * Tries CustomerLogin with the customer's email and password. An unknown customer is
     * registered with the same details; if registration reports the email as taken, the password
     * is updated first. A null error leaves the screen unchanged.
     */
    private void loginWithCustomer(Customer socialCustomer, String loginType, String phone) {
        try {
            new CustomerLogin(-1, null, getApplicationContext(), socialCustomer.email, socialCustomer.password,
                    new TaskCallback() {
                @Override
                public void onTaskCompleted(Object data) {
                    completeSocialLogin(loginType, phone);
                }

                @Override
                public void onTaskFailed(Object errorData) {
                    if (errorData != null) {
                        ResponseModel model = (ResponseModel) errorData;
                        if (model.getResponseCodeString() != null
                                && model.getResponseCodeString().equals("UNIDENTIFIED_CUSTOMER")) {
                            // Registration uses the social customer's names, email and password;
                            // success completes the login just as a direct login does.
                            new CustomerRegister(-1, null, getApplicationContext(), null, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object registerData) {
                                    completeSocialLogin(loginType, phone);
                                }

                                @Override
                                public void onTaskFailed(Object registerError) {
                                    if (registerError != null) {
                                        ResponseModel registerModel = (ResponseModel) registerError;
                                        if (registerModel.getResponseCodeString() != null
                                                && registerModel.getResponseCodeString().equals("TAKEN")) {
                                            // The email already has an account, so the stored
                                            // password is written to it through the customer
                                            // access token and login is retried.
                                            updatePasswordAndLogin(socialCustomer, loginType, phone);
                                        } else if (registerModel.getResponseCodeString() != null
                                                && registerModel.getResponseCodeString().equals("INVALID")) {
                                            // An invalid registration shows the server's own
                                            // message instead of the generic failure.
                                            showConfirmDialog(registerModel.getResponse(), false, null);
                                        } else {
                                            onSocialLoginFailed();
                                        }
                                    }
                                }
                            }).register(socialCustomer.firstName, socialCustomer.lastName, socialCustomer.email,
                                    socialCustomer.password, "");
                        } else {
                            onSocialLoginFailed();
                        }
                    }
                }
            }).execute();
        } catch (Exception e) {}
    }

    /**
     * Sets the password through a Storefront customer update, logs in with it, syncs the customer
     * record with "UPDATE", then completes. Without a customer access token the flow stops with
     * the failure dialog.
     */
    private void updatePasswordAndLogin(Customer socialCustomer, String loginType, String phone) {
        Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput();
        input.setPassword(socialCustomer.password);
        SDKUtility.getInstance(this);
        if (SDKUtility.getCustomerAccessToken() == null) {
            onSocialLoginFailed();
            return;
        }
        new CustomerUpdateMutation(StorefrontClients.getInstance(), SDKUtility.graphClient())
                .execute(SDKUtility.getCustomerAccessToken().accessToken, input,
                new Callbacks.ResultCallback<Storefront.Customer>() {
            @Override
            public void onSuccess(Storefront.Customer updatedCustomer) {
                // Logs in again with the updated email and the new password, so the new session
                // matches the changed credentials.
                new CustomerLogin(-1, null, getApplicationContext(), updatedCustomer.getEmail(), socialCustomer.password,
                        new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object data) {
                        new CustomerSyncRequest(getApplicationContext(),
                                sessionManager.getAppDetails(getApplicationContext()), socialCustomer, "UPDATE").observe()
                                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<Customer>() {
                            @Override
                            public void onNext(Customer syncedCustomer) {
                                completeSocialLogin(loginType, phone);
                            }

                            @Override
                            public void onError(Throwable e) {
                                onSocialLoginFailed();
                            }

                            @Override
                            public void onComplete() {}
                        });
                    }

                    @Override
                    public void onTaskFailed(Object errorData) {
                        onSocialLoginFailed();
                    }
                }).execute();
            }

            @Override
            public void onFailure(Throwable e, ResponseModel model) {
                onSocialLoginFailed();
            }
        });
    }

    /**
     * Common failure exit: dismisses the sheet, shows an offline toast or the failure dialog, and
     * ends any Facebook session so the next attempt starts clean.
     */
    private void onSocialLoginFailed() {
        if (profileInfoSheet != null && profileInfoSheet.isShowing()) {
            profileInfoSheet.dismiss();
        }
        if (!networkChecker.isConnected()) {
            showToast(getString(R.string.check_internet));
        } else {
            showConfirmDialog(getString(R.string.facebook_login_failed), false, null);
        }
        if (FacebookSdk.isInitialized() && Profile.getCurrentProfile() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * The success result is set before anything else, so the hook, the cart sync and the plain
     * finish all return it.
     */
    private void completeSocialLogin(String loginType, String phone) {
        Intent intent = new Intent();
        intent.putExtra("login", loginResultCode);
        setResult(RESULT_OK, intent);
        if (profileInfoSheet != null && profileInfoSheet.isShowing()) {
            profileInfoSheet.dismiss();
        }
        trackSocialLogin(loginType, phone);
        // With a hook configured, the hook decides the next screen and the user is not marked
        // logged in here.
        if (!TextUtils.isEmpty(postLoginHookLink)) {
            callPostLoginHook();
        } else {
            sessionManager.onUserLoggedIn(this);
            if (AppConfig.CartSync.enabled) {
                syncCartAfterLogin();
            } else {
                finish();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        }
    }

    /**
     * Tags the customer with the login type and logs the matching event; only phone logins also
     * save the phone number. An empty type logs a "Shopify" login with no tag.
     */
    private void trackSocialLogin(String loginType, String phone) {
        if (!TextUtils.isEmpty(loginType)) {
            addCustomerTag(loginType);
            switch (loginType) {
                case "login_with_phone_number":
                    logLoginEvent("Mobile Number");
                    updateCustomerPhone(phone);
                    break;
                case "login_with_google":
                    logLoginEvent("Google");
                    break;
                case "login_with_facebook":
                    logLoginEvent("Facebook");
                    break;
                default:
                    break;
            }
        } else {
            logLoginEvent("Shopify");
        }
    }

    /**
     * Reads the remote login config asynchronously for display flags and integrations. It then
     * parses the stored integrations JSON synchronously for post-login hooks and the Facebook
     * button.
     */
    private void loadLoginConfig() {
        try {
            GetConfigHandlerNew.INSTANCE.getLoginConfig(getApplicationContext()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new DisposableObserver<ConfigModel>() {
                @Override
                public void onNext(ConfigModel model) {
                    try {
                        // Each flag changes only when the config holds a Boolean; anything else
                        // keeps the default of true.
                        if (model.object1 != null && model.object1 instanceof Boolean) {
                            showAppName = (Boolean) model.object1;
                        }
                        if (model.object2 != null && model.object2 instanceof Boolean) {
                            showLoginDetails = (Boolean) model.object2;
                        }
                        // Hiding login details also hides the other login options, leaving only
                        // the Facebook button when that SDK is initialised. The app-name flag
                        // applies only when details are shown.
                        if (!showLoginDetails) {
                            ((LinearLayout) findViewById(R.id.layout_login_details)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.layout_other_login_options)).setVisibility(View.GONE);
                            if (FacebookSdk.isInitialized()) {
                                facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
                                facebookLoginButton.setVisibility(View.VISIBLE);
                            }
                        } else if (!showAppName) {
                            ((TextView) findViewById(R.id.TextView_app_name)).setVisibility(View.GONE);
                        }
                        if (model.object3 != null) {
                            integrations = (ArrayList<IntegrationsModel>) model.object3;
                            // An empty or missing list renders nothing and leaves the container as
                            // laid out.
                            if (integrations != null && integrations.size() > 0) {
                                showIntegrations();
                            }
                        }
                    } catch (Exception e) {}
                }

                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable e) {}
            });
            // The preference key joins the integrations tag and the login tag. A missing value is
            // "", which org.json rejects with a JSONException, so no hook and no Facebook button
            // are set up.
            String integrationsConfig = preferences.getString(getString(R.string.integrations)
                    + getString(R.string.tag_analytics_login), "");
            JSONObject config = new JSONObject(integrationsConfig);
            if (!config.isNull("scripts")) {
                JSONObject scripts = config.getJSONObject("scripts");
                if (!scripts.isNull("hooks") && scripts.getJSONArray("hooks").length() > 0) {
                    JSONArray hookArray = scripts.getJSONArray("hooks");
                    // Every hook with "call" true overwrites the link, so the last one wins.
                    // Example: hooks A and B both flagged give B. A hook without "call" throws and
                    // skips everything after it, including social_login.
                    for (int i = 0; i < hookArray.length(); i++) {
                        JSONObject hook = hookArray.getJSONObject(i);
                        if (hook.getBoolean("call")) {
                            postLoginHookLink = hook.getString("link");
                        }
                    }
                }
            }
            if (!config.isNull("social_login")) {
                JSONObject socialLogin = config.getJSONObject("social_login");
                // Only a "Facebook" entry with "show" true has an effect, and only when the
                // Facebook SDK is initialised.
                if (!socialLogin.isNull("arrangement") && socialLogin.getJSONArray("arrangement").length() > 0) {
                    JSONArray arrangement = socialLogin.getJSONArray("arrangement");
                    for (int i = 0; i < arrangement.length(); i++) {
                        JSONObject option = arrangement.getJSONObject(i);
                        if (option.getBoolean("show")) {
                            String type = option.getString("type");
                            if (type.equals("Facebook") && FacebookSdk.isInitialized()) {
                                facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
                                facebookLoginButton.setVisibility(View.VISIBLE);
                                try {
                                    // A new callback manager is stored in the field because
                                    // onActivityResult hands Facebook request codes to it.
                                    facebookCallbackManager = CallbackManager.Factory.create();
                                    // The button starts the sign-in itself and hands its result here (a sign-in
                                    // of the app's own, started from its click too, made two)
                                    facebookLoginButton.setPermissions("public_profile", "email");
                                    facebookLoginButton.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                                        @Override
                                        public void onCancel() {}

                                        @Override
                                        public void onError(FacebookException error) {}

                                        @Override
                                        public void onSuccess(LoginResult result) {
                                            // Requests id, names and email for the token just
                                            // granted; the reply arrives in handleFacebookProfile.
                                            GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                                                    (object, response) -> handleFacebookProfile(object, response));
                                            Bundle parameters = new Bundle();
                                            parameters.putString("fields", "id,first_name,last_name,email");
                                            request.setParameters(parameters);
                                            request.executeAsync();
                                        }

                                        // A missing first or last name throws and is only printed.
                                        // A missing email gives "", which logs out of Facebook and
                                        // shows the email-not-found dialog.
                                        private void handleFacebookProfile(JSONObject object, GraphResponse response) {
                                            if (object != null) {
                                                try {
                                                    String userId = object.getString("id");
                                                    String firstName = object.getString("first_name");
                                                    String lastName = object.getString("last_name");
                                                    String email;
                                                    if (object.has("email")) {
                                                        email = object.getString("email");
                                                    } else {
                                                        email = "";
                                                    }
                                                    if (!TextUtils.isEmpty(email)) {
                                                        customer = new Customer(userId, null, firstName,
                                                                lastName, email, null, null, null, null);
                                                        // Facebook users always go through the stored-record
                                                        // fetch, never the token path, regardless of a
                                                        // stored key.
                                                        fetchCustomerAndLogin(customer, "login_with_facebook", "");
                                                    } else {
                                                        if (FacebookSdk.isInitialized() && Profile.getCurrentProfile() != null) {
                                                            LoginManager.getInstance().logOut();
                                                        }
                                                        showConfirmDialog(getString(R.string.facebook_login_failed_email_not_found),
                                                                false, null);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Full-screen dialog showing a hook's URL in a web view with JavaScript on; links load inside
     * it and its progress bar is hidden at once.
     */
    private void showWebDialog(String url) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        ((DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar)).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        dialog.show();
    }

    /**
     * Posts a payload to postLoginHookLink and acts on the "actions" array in the reply. The
     * payload holds the customer's names, email and stored details only when a customer is logged
     * in; otherwise an empty object is posted.
     */
    private void callPostLoginHook() {
        try {
            JSONObject payload = new JSONObject();
            if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                payload.put("firstName", SDKUtility.getCustomer().firstName);
                payload.put("lastName", SDKUtility.getCustomer().lastName);
                payload.put("email", SDKUtility.getCustomer().email);
                payload.put("screen", "login_register");
                payload.put("event", "login");
                JSONObject customerDetails = AppDetailsHelper.getInstance().getCustomerDetails(getApplicationContext(), (AddressModel) null);
                if (customerDetails.has("customer_details")) {
                    payload.put("shopify_data", customerDetails.getJSONObject("customer_details"));
                }
            }
            new JsonDataPoster(this, payload, postLoginHookLink).post().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                @Override
                public void onNext(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        if (result.has("actions")) {
                            JSONArray actions = result.getJSONArray("actions");
                            // Every key present in an action runs in the order below, so one
                            // action can both open the app flow and open a browser.
                            for (int i = 0; i < actions.length(); i++) {
                                // An error action sends message 23, shows the error text and stops
                                // processing the remaining actions.
                                if (actions.getJSONObject(i).has("error")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen),
                                            getString(R.string.login_screen));
                                    sendMessage(23, bundle);
                                    showToast(actions.getJSONObject(i).getString("error"));
                                    return;
                                }
                                if (actions.getJSONObject(i).has("open_app")) {
                                    actions.getJSONObject(i).getString("open_app");
                                    // The login result is set only for place-order or splash
                                    // callers; the user is marked logged in in every case.
                                    if (isFromPlaceOrder || !TextUtils.isEmpty(sourceScreen)
                                            && sourceScreen.equals("Splash Screen")) {
                                        Intent intent = new Intent();
                                        intent.putExtra("login", loginResultCode);
                                        setResult(RESULT_OK, intent);
                                    }
                                    sessionManager.onUserLoggedIn(LoginActivity.this);
                                    logLoginEvent("Shopify");
                                    if (AppConfig.CartSync.enabled) {
                                        syncCartAfterLogin();
                                    } else {
                                        finish();
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                                if (actions.getJSONObject(i).has("open_browser")) {
                                    // Opens the link in a Custom Tab coloured with the theme
                                    // colour and with a share item.
                                    Uri uri = Uri.parse(actions.getJSONObject(i).getString("open_browser"));
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(Analytics.getThemeColor());
                                    builder.setShowTitle(true);
                                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                    builder.addDefaultShareMenuItem();
                                    builder.build().launchUrl(LoginActivity.this, uri);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                                if (actions.getJSONObject(i).has("open_in_app")) {
                                    String webviewUrl = actions.getJSONObject(i).getString("open_in_app");
                                    String title = actions.getJSONObject(i).getString("title");
                                    AppDetailsHelper detailsHelper = new AppDetailsHelper();
                                    JSONObject feature_details = new JSONObject();
                                    try {
                                        if (!TextUtils.isEmpty(title)) {
                                            feature_details.put("feature_name", title);
                                        } else {
                                            feature_details.put("feature_name", "");
                                        }
                                        // Container "4" receives the link under "webview_url"
                                        // inside "elements_json" and shows the title as feature
                                        // name, or "" when the title is empty.
                                        feature_details.put("container_id", "4");
                                        feature_details.put("app_details", detailsHelper.getAppDetails(LoginActivity.this));
                                        JSONObject elements = new JSONObject();
                                        elements.put("webview_url", webviewUrl);
                                        feature_details.put("elements_json", elements);
                                        Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                        intent.putExtra("feature_details", feature_details.toString());
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (actions.getJSONObject(i).has("open_dialog")) {
                                    String dialogUrl = actions.getJSONObject(i).getString("open_dialog");
                                    // The dialog is built on the main thread through
                                    // runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showWebDialog(dialogUrl);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON clears the stored SDK customer.
                        SDKUtility.getInstance(LoginActivity.this);
                        SDKUtility.setCustomer(null);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Request failure sends message 23 and clears the stored SDK customer, the
                    // same as an unreadable reply.
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen),
                            getString(R.string.login_screen));
                    sendMessage(23, bundle);
                    SDKUtility.getInstance(LoginActivity.this);
                    SDKUtility.setCustomer(null);
                }

                @Override
                public void onComplete() {}

                @Override
                public void onSubscribe(Disposable disposable) {}
            });
        } catch (Exception e) {}
    }

    /**
     * Rebuilds the integration views from scratch each call. Only "webview" types produce a view,
     * and only those positioned "above_app_name" are added.
     */
    public void showIntegrations() {
        integrationsContainer.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel model = integrations.get(i);
                String type = model.getType();
                View view = null;
                if (type.equals("webview")) {
                    view = getLayoutInflater().inflate(R.layout.webview_integrations, null);
                    DotProgressBar webProgressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                    WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
                    // Each web view gets its own bridge, which keeps the view so it can check the
                    // page's host before accepting customer data.
                    CustomerBridge customerBridge = new CustomerBridge(this);
                    customerBridge.webView = webView;
                    webView.addJavascriptInterface(customerBridge, "AndroidBridge");
                    webView.setWebViewClient(new IntegrationWebViewClient());
                    webView.setWebChromeClient(new PopupChromeClient());
                    webView.getSettings().setUserAgentString(userAgent);
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    // Together with multiple windows, this sends window.open calls to
                    // PopupChromeClient.onCreateWindow.
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);
                    settings.setSupportMultipleWindows(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    // Cached HTML is keyed by id plus version; id "42" with version "3" reads
                    // "cart_webviews423". A missing id skips the cache.
                    String version = !TextUtils.isEmpty(model.getVersion()) ? model.getVersion() : "";
                    String cachedHtml;
                    if (!TextUtils.isEmpty(model.getIntegration_id())) {
                        String integrationId = model.getIntegration_id();
                        cachedHtml = preferences.getString("cart_webviews" + integrationId + version, "");
                    } else {
                        cachedHtml = "";
                    }
                    if (TextUtils.isEmpty(cachedHtml)) {
                        webView.loadUrl(model.getValue());
                    } else {
                        // The integration URL is used as base URL, so relative links and scripts
                        // in the cached HTML still resolve against it.
                        webView.loadDataWithBaseURL(model.getValue(), cachedHtml, "text/html; charset=UTF-8", null, null);
                    }
                    ArrayList<ObserverModel> observerModelArrayList = model.getObserverModelArrayList();
                    new JSONObject();
                    if (observerModelArrayList != null) {
                        observerModelArrayList.size();
                    }
                    model.setDetailsObject(view);
                    // setWebViewClient replaces the client set above, so this one is in effect: it
                    // hides the progress bar and shows the page when loading finishes, and lets
                    // the web view load every URL itself.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            webProgressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    });
                }
                if (view != null && model.getPosition().equalsIgnoreCase("above_app_name")) {
                    view.setTag(model);
                    integrationsContainer.setVisibility(View.VISIBLE);
                    integrationsContainer.addView(view);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Turns a profile into a login token: adds a timestamp, derives keys from the stored secret,
     * encrypts, signs, and sends URL-safe Base64 to CustomerLoginByToken. Success marks the user
     * logged in, tags and logs the login type, and finishes; only an invalid multipass reply shows
     * a dialog.
     */
    public void submitEncryptedProfile(JSONObject profile, boolean openEditProfile, String loginType) {
        try {
            // Pattern with a numeric zone offset such as +0000 and English locale, so digits never
            // depend on the device locale.
            profile.put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date()));
            String secretKey = preferences.getString("m-p-sct_ky", "");
            // SHA-256 gives 32 bytes, which split exactly into the two 16-byte keys below.
            byte[] keyHash = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
            keyHash.toString().length();
            // first half of the hash encrypts the profile, second half signs the cipher text
            byte[] encryptionKey = Arrays.copyOfRange(keyHash, 0, 16);
            byte[] signingKey = Arrays.copyOfRange(keyHash, 16, 32);
            byte[] cipherText = sessionManager.encrypt(profile, encryptionKey);
            byte[] signature = sessionManager.sign(signingKey, cipherText);
            // Token layout is cipher text followed directly by the signature. For example, 48
            // cipher bytes and 32 signature bytes give an 80-byte token with the signature at
            // offsets 48 to 79.
            byte[] token = new byte[cipherText.length + signature.length];
            System.arraycopy(cipherText, 0, token, 0, cipherText.length);
            System.arraycopy(signature, 0, token, cipherText.length, signature.length);
            // URL-safe letters, no trailing '=' and no line breaks, so the token is a single line
            // that needs no escaping.
            byte[] encodedToken = Base64.encode(token, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            String loginToken = new String(encodedToken);
            new CustomerLoginByToken(getApplicationContext(), loginToken, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object data) {
                    // The login result is set only for place-order or splash callers; other
                    // callers see the screen finish without it.
                    if (isFromPlaceOrder || !TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("Splash Screen")) {
                        Intent intent = new Intent();
                        intent.putExtra("login", loginResultCode);
                        setResult(RESULT_OK, intent);
                    }
                    if (profileInfoSheet != null && profileInfoSheet.isShowing()) {
                        profileInfoSheet.dismiss();
                    }
                    sessionManager.onUserLoggedIn(LoginActivity.this);
                    try {
                        // Phone-number profiles also save the phone on the customer account once
                        // the token login has succeeded.
                        if (profile.has("phone_number")) {
                            updateCustomerPhone(profile.getString("phone_number"));
                        }
                        if (!TextUtils.isEmpty(loginType)) {
                            addCustomerTag(loginType);
                            switch (loginType) {
                                case "login_with_facebook":
                                    logLoginEvent("Facebook");
                                    break;
                                case "login_with_phone_number":
                                    logLoginEvent("Mobile Number");
                                    break;
                                case "login_with_google":
                                    logLoginEvent("Google");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            logLoginEvent("Shopify");
                        }
                    } catch (Exception e) {}
                    if (openEditProfile) {
                        try {
                            // Opens edit profile only when the profile is incomplete; this screen
                            // finishes straight after in either case.
                            if (!DialogHelper.INSTANCE.isProfileComplete(LoginActivity.this)) {
                                JSONObject feature_details = new JSONObject();
                                feature_details.put("feature_name", getString(R.string.edit_profile));
                                feature_details.put("container_id", "edit_profile_info");
                                Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", feature_details.toString());
                                startActivityForResult(intent, 180);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } catch (Exception e) {}
                    }
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                }

                @Override
                public void onTaskFailed(Object errorData) {
                    // Only an invalid multipass response shows the server's message; other
                    // failures leave the screen as it is.
                    if (errorData != null) {
                        ResponseModel model = (ResponseModel) errorData;
                        if (!TextUtils.isEmpty(model.getResponseCodeString())
                                && model.getResponseCodeString().equalsIgnoreCase("INVALID_MULTIPASS_REQUEST")) {
                            showConfirmDialog(model.getResponse(), false, null);
                        }
                    }
                }
            }).execute();
        } catch (Exception e) {}
    }

    /**
     * Shows the progress dialog, then signs out of Firebase and the Google client before starting
     * the account picker, so a previous account is not reused without asking. The result arrives
     * in onActivityResult as RC_SIGN_IN.
     */
    private void startGoogleSignIn() {
        if (networkChecker.isConnected()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            firebaseAuth.signOut();
            Auth.GoogleSignInApi.signOut(googleApiClient);
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
        } else {
            showToast(getString(R.string.check_internet));
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential and signs in. The Firebase user's
     * names and email then feed either the password login or the token path, chosen by whether a
     * secret key is stored.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        try {
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    try {
                        FirebaseUser user = task.getResult().getUser();
                        if (user != null) {
                            if (TextUtils.isEmpty(preferences.getString("m-p-sct_ky", ""))) {
                                String displayName = user.getDisplayName();
                                String firstName = "", lastName = "";
                                if (!TextUtils.isEmpty(displayName)) {
                                    String[] nameSplitted = displayName.split(" ");
                                    firstName = nameSplitted[0];
                                    lastName = nameSplitted.length > 1 ? nameSplitted[1] : "";
                                }
                                String userId = user.getUid();
                                String userEmail = user.getEmail();
                                // Falls back to the Google account's email when the Firebase user
                                // has none.
                                String email = TextUtils.isEmpty(userEmail) ? account.getEmail() : userEmail;
                                customer = new Customer(userId, null, firstName, lastName, email, null, null, null, null);
                                fetchCustomerAndLogin(customer, "login_with_google", "");
                            } else {
                                String userEmail = user.getEmail();
                                String email = TextUtils.isEmpty(userEmail) ? account.getEmail() : userEmail;
                                JSONObject profile = new JSONObject();
                                profile.put("email", email);
                                String displayName = user.getDisplayName();
                                if (!TextUtils.isEmpty(displayName)) {
                                    String[] nameSplitted = displayName.split(" ");
                                    profile.put("first_name", nameSplitted[0]);
                                    if (nameSplitted.length > 1) {
                                        // last_name is left out when the display name has a single
                                        // word, rather than sent empty.
                                        profile.put("last_name", nameSplitted[1]);
                                    }
                                }
                                submitEncryptedProfile(profile, false, "login_with_google");
                            }
                        } else {
                            onSocialLoginFailed();
                        }
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {}
    }

    /**
     * An empty phone does nothing. Otherwise the phone is written with the current customer access
     * token, and the outcome is not reported.
     */
    private void updateCustomerPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput();
            input.setPhone(phone);
            SDKUtility.getInstance(this);
            new CustomerUpdateMutation(StorefrontClients.getInstance(), SDKUtility.graphClient())
                    .execute(SDKUtility.getCustomerAccessToken().accessToken, input,
                    new Callbacks.ResultCallback<Storefront.Customer>() {
                @Override
                public void onSuccess(Storefront.Customer updatedCustomer) {}

                @Override
                public void onFailure(Throwable e, ResponseModel model) {}
            });
        }
    }

    /**
     * Adds the login type to the logged-in customer's tags and posts the full list. The check is a
     * substring test on the list's text. Example: [vip] plus "login_with_google" posts "vip,
     * login_with_google".
     */
    private void addCustomerTag(String tag) {
        try {
            if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                List<String> tags = SDKUtility.getCustomer().tags;
                if (!(!TextUtils.isEmpty(tags.toString()) && tags.toString().contains(tag))) {
                    tags.add(tag);
                }
                String tagList = tags.toString().replace("[", "").replace("]", "");
                JSONObject payload = new JSONObject();
                payload.put("customer_id", SDKUtility.getCustomer().id);
                payload.put("tags", tagList);
                new JsonPostRequest(this, payload, "https://i-scripts.vendor.example/Scripts/customer-update").postJson()
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String response) {}

                    @Override
                    public void onComplete() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onSubscribe(Disposable disposable) {}
                });
            }
        } catch (Exception e) {}
    }

    /**
     * Posts the email as a search query and answers through the callback: "create" when
     * parseCustomer finds nothing, "exits" otherwise, and a failure with "" on errors. The
     * progress dialog is dismissed first in every case.
     */
    private void searchCustomer(String email, TaskCallback callback) {
        try {
            if (progressDialog == null) {
                progressDialog = DialogHelper.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            JSONObject query = new JSONObject();
            query.put("query", email);
            new JsonPostRequest(this, query, "https://i-scripts.vendor.example/Scripts/customer-search").postJson()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onNext(String response) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (Analytics.parseCustomer(response) != null) {
                            callback.onTaskCompleted("exits");
                        } else {
                            callback.onTaskCompleted("create");
                        }
                    } catch (Exception e) {
                        callback.onTaskFailed("");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        callback.onTaskFailed("");
                    } catch (Exception ex) {
                        callback.onTaskFailed("");
                    }
                }

                @Override
                public void onComplete() {}

                @Override
                public void onSubscribe(Disposable disposable) {}
            });
        } catch (Exception e) {}
    }

    /**
     * Queries the social-login endpoint for the email and passes the raw response to the callback;
     * errors report failure with "". Uri.encode escapes the email, so "a+b@x" is sent as
     * "a%2Bb%40x".
     */
    private void checkSocialLogin(String email, TaskCallback callback) {
        try {
            if (progressDialog == null) {
                progressDialog = DialogHelper.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            String url = Analytics.getBaseUrl(this) + "social-login?app_key=" + AppConfig.appDetails.getApp_key()
                    + "&email=" + Uri.encode(email) + "&check_and_return_user=1";
            new ApiKeyGetClient(url, this).fetch().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
                @Override
                public void onNext(String response) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        callback.onTaskCompleted(response);
                    } catch (Exception e) {
                        callback.onTaskFailed("");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        callback.onTaskFailed("");
                    } catch (Exception ex) {
                        callback.onTaskFailed("");
                    }
                }

                @Override
                public void onComplete() {}

                @Override
                public void onSubscribe(Disposable disposable) {}
            });
        } catch (Exception e) {}
    }

    /**
     * Fetches the server cart after login. A "local" type pushes the local cart to the server; any
     * other type merges local and server carts. Every outcome, including errors and a missing
     * customer, finishes with a "login" result of loginResultCode.
     */
    private void syncCartAfterLogin() {
        if (SDKUtility.getCustomer() != null) {
            new CartFetcher(getApplicationContext(), getString(R.string.login)).fetchMetafields().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onNext(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject cart = new JSONObject(response);
                            String type = "";
                            if (cart.has("TYPE")) {
                                type = cart.getString("TYPE");
                            }
                            int version;
                            if (cart.has("version")) {
                                version = cart.getInt("version");
                            } else {
                                version = 0;
                            }
                            if (type.equals("local")) {
                                // The server's cart version, or 0 when absent, is committed
                                // synchronously before the push starts.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("cart_syncversion", version);
                                editor.commit();
                                putBooleanPreference("cart_synccart_sync_flag", false);
                                CartSyncHandler.INSTANCE.pushLocalCartToServer(getApplicationContext(), null);
                                Intent intent = new Intent();
                                intent.putExtra("login", loginResultCode);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("cart_syncversion", version);
                                editor.commit();
                                // The sync flag is true only on the merge path and false on the
                                // local-push path.
                                putBooleanPreference("cart_synccart_sync_flag", true);
                                CartSyncHandler.INSTANCE.mergeLocalANDServerCart(getApplicationContext(), cart, new privaza.android.baselib.callback.TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        Intent intent = new Intent();
                                        intent.putExtra("login", loginResultCode);
                                        // Only a successful merge adds "cart_sync" false; a failed
                                        // merge still reports login success.
                                        intent.putExtra("cart_sync", false);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }

                                    @Override
                                    public void onTaskFailed(Object errorData) {
                                        Intent intent = new Intent();
                                        intent.putExtra("login", loginResultCode);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }, true);
                            }
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.putExtra("login", loginResultCode);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("login", loginResultCode);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The progress bar is hidden just before finishing, the only place this method
                    // touches it.
                    progressBar.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent();
                    intent.putExtra("login", loginResultCode);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onComplete() {}

                @Override
                public void onSubscribe(Disposable disposable) {}
            });
        } else {
            Intent intent = new Intent();
            intent.putExtra("login", loginResultCode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    /**
     * True only when the URL's host equals, ignoring case, the host of some integration's value. A
     * page on host A matches an integration whose value is on host A, while a subdomain of A does
     * not; empty URLs or a null list give false.
     */
    private boolean isIntegrationUrl(String url) {
        if (TextUtils.isEmpty(url) || integrations == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (IntegrationsModel model : integrations) {
            if (model != null && !TextUtils.isEmpty(model.getValue())
                    && host.equalsIgnoreCase(Uri.parse(model.getValue()).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * JavaScript interface exposed as "AndroidBridge" to integration and popup web views. A page
     * calls customerData with customer JSON to log that customer in through the token path.
     */
    public class CustomerBridge extends ContextBridge {
        private Context context;
        /**
         * The view this bridge belongs to, set right after construction; customerData reads its
         * current URL to decide whether to accept the data.
         */
        private WebView webView;

        public CustomerBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void customerData(String data) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("customer")) {
                    JSONObject customerObject = object.getJSONObject("customer");
                    if (customerObject.has("email")) {
                        String email = customerObject.getString("email");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // WebView methods must run on the UI thread, so the host check
                                    // happens inside the runnable. Data from a page whose host
                                    // does not match an integration is dropped.
                                    if (webView == null || !isIntegrationUrl(webView.getUrl())) {
                                        return;
                                    }
                                    JSONObject profile = new JSONObject();
                                    profile.put("email", email);
                                    if (customerObject.has("name")) {
                                        // Same two-word split as elsewhere: "Ann Lee Ray" gives
                                        // first "Ann" and last "Lee".
                                        String[] nameSplitted = customerObject.getString("name").split(" ");
                                        profile.put("first_name", nameSplitted[0]);
                                        if (nameSplitted.length > 1) {
                                            profile.put("last_name", nameSplitted[1]);
                                        }
                                    }
                                    // An empty login type tags nothing and logs the login as
                                    // "Shopify"; edit profile is not opened.
                                    submitEncryptedProfile(profile, false, "");
                                    if (popupDialog != null && popupDialog.isShowing()) {
                                        popupDialog.dismiss();
                                    }
                                } catch (Exception e) {}
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes service replies by what: 8 to handleLoginResponse, 9 to handleCartResponse; all
     * others are ignored.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 8) {
                if (what == 9) {
                    handleCartResponse(message);
                }
            } else {
                handleLoginResponse(message);
            }
        }
    }

    /**
     * Serves window.open from integration pages by showing a new web view in a dialog, with the
     * same settings and its own bridge, so sign-in popups can complete and post customer data.
     */
    class PopupChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            popupWebView = new WebView(LoginActivity.this);
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.setWebViewClient(new IntegrationWebViewClient());
            popupWebView.getSettings().setSavePassword(false);
            popupWebView.getSettings().setUserAgentString(userAgent);
            WebSettings settings = popupWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);
            settings.setDomStorageEnabled(true);
            CustomerBridge bridge = new CustomerBridge(LoginActivity.this);
            bridge.webView = popupWebView;
            popupWebView.addJavascriptInterface(bridge, "AndroidBridge");
            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            popupDialog = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            popupDialog.setTitle("");
            popupDialog.setView(popupWebView);
            popupDialog.show();
            // Clearing these flags lets the dialog take focus and show the soft keyboard for
            // fields inside the popup page.
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
            // The new view must be set on the transport before the message is sent, or the page's
            // window.open gets no window.
            resultMsg.sendToTarget();
            // Returning true tells WebView that a window was created.
            return true;
        }

        @Override
        public void onCloseWindow(WebView view) {
            AppLog.trace("onCloseWindow", "called");
            try {
                popupWebView.destroy();
            } catch (Exception e) {}
            try {
                popupDialog.dismiss();
            } catch (Exception e) {}
        }
    }

    private class IntegrationWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            if (!host.contains("m.facebook.com") && !host.contains("facebook.co") && !host.contains("google.co")
                    && !host.contains("www.facebook.com") && !host.contains(".google.com") && !host.contains(".google")
                    && !host.contains("accounts.google.com/signin/oauth/consent")
                    && !host.contains("accounts.youtube.com") && !host.contains("accounts.google.com")
                    && !host.contains("accounts.google.co.in") && !host.contains("www.accounts.google.com")
                    && !host.contains("oauth.googleusercontent.com") && !host.contains("content.googleapis.com")
                    && host.contains("ssl.gstatic.com")) {}
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppLog.trace("onReceivedSslError", "onReceivedSslError");
        }
    }
}
