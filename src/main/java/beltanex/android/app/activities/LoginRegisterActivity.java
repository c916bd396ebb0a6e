/*
 * Drives the registration screen: a form built from a JSON template sent back by a bound
 * background service, optional web-view integrations configured remotely or read from stored
 * preferences, and a submit path that validates the input and sends it back to the service.
 * onCreate wires the views and config. onServiceBound then sends action 20 tagged init, and
 * MessageHandler routes the init reply to handleLogoutResponse, which builds the form, and the
 * register reply to handleRegisterMessage. Embedded pages call back through JavascriptBridge,
 * filling validationErrors and customerProperties, which gate and enrich submission. Pages can
 * also open a file chooser whose result flows through the permission and activity callbacks into
 * fileUploadCallback.
 */
package beltanex.android.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.privaza.shopify.account.JsonDataPoster;
import ecommerce.privaza.shopify.account.Utf8JsonObjectPoster;
import ecommerce.privaza.shopify.cartsync.CartFetcher;
import ecommerce.privaza.shopify.cartsync.CartSyncHandler;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import beltanex.android.app.R;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.ContextBridge;
import beltanex.android.app.helpers.StoreHelper;
import beltanex.android.app.view.ErrorSpan;
import beltanex.android.app.view.LinkClickMethod;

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
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;

public class LoginRegisterActivity extends BaseShopActivity {

    /**
     * Shown while a register request is in flight. onBackPressed treats its visibility as the busy
     * flag, and handleRegisterMessage hides it again when the reply arrives.
     */
    private DotProgressBar registerProgressBar;
    /**
     * registerButton starts submission. It is hidden while a request is pending and while a
     * restricted web integration is still loading.
     */
    private TextView registerButton, termsText;
    /**
     * Must be checked before submitting whenever both the terms row and the box itself are
     * visible.
     */
    private CheckBox termsCheckBox;
    /**
     * termsLayout is hidden when neither a terms URL nor a privacy URL is stored.
     * integrationsLayout holds integrations placed above the app name, integrationsContainer holds
     * those placed below the register button, and formLayout holds the generated fields in the
     * same order as formModels.
     */
    private LinearLayout termsLayout,
            integrationsLayout, formLayout, integrationsContainer;
    private LayoutInflater layoutInflater;
    /**
     * Wraps MessageHandler. It goes to dispatchMessage with every outgoing action, so replies
     * tagged init or register can reach this activity.
     */
    private Messenger messenger2;
    private ErrorSpan errorSpan;
    /**
     * One entry per generated field, in view order. Text watchers hold an index into this list,
     * and submitRegistration reads formLayout.getChildAt(i) on the basis that child i belongs to
     * entry i.
     */
    private ArrayList<FormModel> formModels;
    /**
     * Set from object3 of the remote register config and rendered by showIntegrations.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * When mobileNumber is passed in, password fields are dropped from the form and the number
     * replaces any contact_number field in the posted data. hookLink comes from the last stored
     * hook with call true; when it is set, a successful registration is also posted there.
     */
    private String mobileNumber, hookLink;
    private boolean isGuestLogin;
    private String logTag = "RegPg-";

    /**
     * Placed under the extra key register in almost every result intent this screen finishes with.
     */
    private final int registerResultCode = 10;
    /**
     * Request code for the camera option of the file chooser dialog. The file option uses 4, and
     * onRequestPermissionsResult branches on both.
     */
    private final int permissionRequestCode = 2;
    /**
     * Both display flags start true, so the full native form shows until the remote config says
     * otherwise. fromBuyNow makes syncCartAndFinish skip the cart sync.
     */
    private boolean showNativeForm = true, showNativeLayout = true, fromBuyNow;
    /**
     * The single pending web file-chooser callback. Every path that replaces it or ends a chooser
     * flow first answers it, with null when nothing was picked, and then clears it.
     */
    private ValueCallback<Uri[]> fileUploadCallback;
    private AppDetailsHelper appDetailsHelper;
    /**
     * Ids of web integrations that keep the register button hidden until their page has finished
     * loading. Null when none are stored.
     */
    private ArrayList<String> restrictedActionIds;
    /**
     * Created anew by each showFileChooserDialog call, and dismissed once the permission or
     * activity result is handled.
     */
    private Dialog fileChooserDialog;
    /**
     * Both maps are filled by page script through JavascriptBridge. customerProperties are merged
     * into the hook payload, and validationErrors blocks submission while it holds any non-empty
     * message.
     */
    private HashMap<String, String> customerProperties, validationErrors;

    /**
     * Read from the payment_amount extra, defaulting to 0. Used only as the value of the
     * registration event sent to the Facebook SDK.
     */
    private float paymentAmount;
    /**
     * Passed back in analytics macros and in the result of a hook redirect. Stays empty when the
     * caller did not supply it.
     */
    private String sourceScreen = "";

    /**
     * Logs a screen view on every resume, not only on first creation, so coming back from the file
     * chooser or a browser tab counts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.log(logTag + "onResume");
        trackRegisterScreenView();
    }

    /**
     * Builds feature-name and action entries plus a platform macro from string resources and
     * passes them to analytics.trackScreen. Any failure is reported through ErrorReportTask
     * instead of being thrown.
     */
    private void trackRegisterScreenView() {
        try {
            JSONObject additionalInfo = new JSONObject();
            String featureName = getString(R.string.tag_analytics_register);
            additionalInfo.put(getString(R.string.tag_analytics_feature_name), featureName);
            additionalInfo.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroInfo = new HashMap<>();
            macroInfo.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            analytics.trackScreen(macroInfo, additionalInfo);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Back is ignored while the progress bar is visible, so the user cannot leave with a register
     * request pending. Otherwise the screen closes with the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        if (registerProgressBar.getVisibility() == View.INVISIBLE || registerProgressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }


    /**
     * initViews must run before loadRegisterConfig, because the stored-integration path changes
     * registerButton. errorSpan and both bridge maps are also created here, before the form or any
     * page can use them. The form itself is not built here; it arrives later through
     * onServiceBound and MessageHandler.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_login_register);
        AnalyticsLogger.log(logTag + "onCreate");
        formModels = new ArrayList<>();
        layoutInflater = getLayoutInflater();
        appDetailsHelper = AppDetailsHelper.getInstance();
        initViews();
        // Every sendMessage passes this messenger, so it must exist before the first action is
        // sent.
        messenger2 = new Messenger(new MessageHandler());
        // Defaults to 0 when the caller sends no amount.
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0.0f);
        isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);
        // A mobile number switches buildForm and submitRegistration to the path without password
        // fields.
        if (getIntent().hasExtra("mobile_number")) {
            mobileNumber = getIntent().getStringExtra("mobile_number");
        }
        // Built once from AppConfig.errorColor and reused for the text of every inline field
        // error.
        errorSpan = new ErrorSpan(AppConfig.errorColor);
        Intent i = getIntent();
        // Reads the optional source screen and buy-now flag. When either is absent it keeps its
        // default, empty or false.
        if (i != null) {
            if (i.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
                sourceScreen = i.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
            }
            if (i.hasExtra(getString(R.string.tag_is_from_buy_now))) {
               fromBuyNow = i.getBooleanExtra(getString(R.string.tag_is_from_buy_now),false);
            }

        }

        integrationsLayout = (LinearLayout) findViewById(R.id.layout_login_integration_linearlayout);

        // The app-name label keeps its layout text when the configured name is empty.
        if (!TextUtils.isEmpty(AppConfig.appConfig.getName())) {
            ((TextView) findViewById(R.id.layout_register_app_name)).setText(
                    AppConfig.appConfig.getName());
        }

        integrationsContainer = (LinearLayout) findViewById(R.id.activity_register_integrations);

        customerProperties = new HashMap<>();
        validationErrors = new HashMap<>();
        // Starts the asynchronous remote config and synchronously applies the integration scripts
        // stored in preferences.
        loadRegisterConfig();
        // Referral broadcasts are handled for the activity's whole lifetime; onDestroy unregisters
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(referralReceiver,
                new IntentFilter("referral_apicall_broadcast"));
    }

    /**
     * Rebuilds the whole form from the template array. Models and views are cleared first, so a
     * second call does not duplicate fields. Each entry needs input_type and label; required, id,
     * min, max and dependent_on are optional. An entry that throws is reported and skipped, and
     * the loop carries on with the next one.
     */
    private void buildForm(JSONArray formArray) {
        AnalyticsLogger.log(logTag + "initForm");
        formModels.clear();
        formLayout.removeAllViews();
        for (int i = 0; i < formArray.length(); i++) {
            try {
                View v = null;
                FormModel formModel = new FormModel();
                JSONObject formObject = formArray.getJSONObject(i);
                String input_type = formObject.getString("input_type");
                String label = formObject.getString("label");
                if (formObject.has("required")) {
                    formModel.setRequired(formObject.getBoolean("required"));
                }
                if (formObject.has("id")) {
                    formModel.setId(formObject.getString("id"));
                }
                if (formObject.has("min")) {
                    formModel.setMinimum_range(formObject.getString("min"));
                }
                if (formObject.has("max")) {
                    formModel.setMaximum_range(formObject.getString("max"));
                }
                if (formObject.has("dependent_on")) {
                    formModel.setDependent_on(formObject.getInt("dependent_on"));
                }
                formModel.setLabel(label);
                formModel.setInput_type(input_type);
                // With a mobile number, the model index can fall behind the JSON index because
                // password entries are dropped. Views are therefore bound to formModels.size() - 1
                // instead of i.
                if (!TextUtils.isEmpty(mobileNumber)) {

                    // password fields are skipped when a mobile number is given
                    if (formModel.getId().equalsIgnoreCase("password") || formModel.getId().equalsIgnoreCase("confirm_password")) {
                    } else {
                        formModels.add(formModel);
                        // Example: the template [name, password, email] with a mobile number gives
                        // name index 0, skips password, and binds email to index 1 although it
                        // sits at JSON position 2.
                        int index = formModels.size() - 1;
                        // Several input types share one builder. Unlisted types leave v null, so
                        // no view is added for them.
                        switch (input_type) {
                            case "text":
                                v = createEditTextField(index);
                                break;

                            case "email":
                                v = createEditTextField(index);
                                break;

                            case "material_email":
                                v = createMaterialField(index);
                                break;

                            case "number":
                                v = createMaterialField(index);
                                break;

                            case "submit":
                                v = createButtonField(index);
                                break;

                            case "midtext":
                                v = createMidTextField(index);
                                break;

                            case "password":
                                v = createEditTextField(index);
                                break;

                            case "material_password":
                                v = createMaterialField(index);
                                break;

                            case "confirm_password":
                                v = createEditTextField(index);
                                break;

                            case "material_confirm_password":
                                v = createMaterialField(index);
                                break;

                            case "material_name":
                                v = createMaterialField(index);
                                break;

                            case "material_last_name":
                                v = createMaterialField(index);
                                break;
                        }
                        if (v != null) {
                            v.setTag(formModel);
                            // A field typed time never reaches the layout, even when a builder
                            // returned a view for it.
                            if (!input_type.equals("time")) {
                                formLayout.addView(v);
                            }
                        }
                    }

                } else {
                    formModels.add(formModel);

                    switch (input_type) {
                        case "text":
                            v = createEditTextField(i);
                            break;
                        case "email":
                            v = createEditTextField(i);
                            break;
                        case "material_email":
                            v = createMaterialField(i);
                            break;
                        case "number":
                            v = createMaterialField(i);
                            break;
                        case "submit":
                            v = createButtonField(i);
                            break;
                        case "midtext":
                            v = createMidTextField(i);
                            break;
                        case "password":
                            v = createEditTextField(i);
                            break;

                        case "material_password":
                            v = createMaterialField(i);
                            break;
                        case "confirm_password":
                            v = createEditTextField(i);
                            break;

                        case "material_confirm_password":
                            v = createMaterialField(i);
                            break;
                        case "material_name":
                            v = createMaterialField(i);
                            break;

                        case "material_last_name":
                            v = createMaterialField(i);
                            break;
                    }
                    if (v != null) {
                        v.setTag(formModel);
                        if (!input_type.equals("time")) {
                            formLayout.addView(v);
                        }
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppConfig.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
        // Recorded once per form build, after every field has been handled.
        analytics.trackScreenView(getString(R.string.tag_analytics_register), this);
    }

    /**
     * Two independent sources feed this screen. The remote register config is applied
     * asynchronously on the main thread. The integrations JSON cached in preferences is parsed
     * synchronously here. Any exception in the synchronous part ends it, so nothing after the
     * failing step is processed.
     */
    private void loadRegisterConfig() {

        try {

            // The fetch runs on the io scheduler and results arrive on the main thread.
            // applyConfig needs the main thread because it changes view visibility.
            GetConfigHandlerNew.INSTANCE.getRegisterConfig(getApplicationContext()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            applyConfig((ConfigModel) o);
                        }

                        public void applyConfig(ConfigModel config) {
                            try {
                                // object1 and object2 are applied only when they are Booleans; any
                                // other value leaves the defaults of true.
                                if (config.object1 != null) {
                                    if (config.object1 instanceof Boolean) {
                                        showNativeForm = (Boolean) config.object1;
                                    }

                                }
                                if (config.object2 != null) {
                                    if (config.object2 instanceof Boolean) {
                                        showNativeLayout = (Boolean) config.object2;
                                    }

                                }
                                // Hiding the whole native layout takes priority. Only when the
                                // layout stays visible does a false showNativeForm hide the
                                // app-name label on its own.
                                if (!showNativeLayout) {
                                    findViewById(R.id.layout_register_native_linearlayout).setVisibility(View.GONE);
                                } else if (!showNativeForm) {
                                    ((TextView) findViewById(R.id.layout_register_app_name)).setVisibility(View.GONE);
                                }

                                // The cast checks only that object3 is an ArrayList. Element types
                                // are first checked when showIntegrations reads the entries as
                                // IntegrationsModel.
                                if (config.object3 != null) {
                                    integrations = (ArrayList<IntegrationsModel>) config.object3;

                                    if (integrations != null && integrations.size() > 0) {
                                        showIntegrations();

                                    }
                                }


                            } catch (Exception e) {
                            }

                        }

                        // Config errors leave the default flags in place and show no integrations.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            // Stored integrations for the login feature, under a key built from two concatenated
            // string resources. If nothing parseable is stored, the JSONObject constructor throws
            // and the rest of the setup below is skipped.
            String json = preferences.getString(getString(R.string.integrations)+getString(R.string.tag_analytics_login), "");

            JSONObject object = new JSONObject(json);

            // restricted_action_ids is a JSON array of strings. restrictedActionIds stays null
            // when the value is missing or empty, and every use below checks for null first.
            String sr = preferences.getString("restricted_action_ids", "");
            if (!TextUtils.isEmpty(sr)) {

                JSONArray jsonArray = new JSONArray(sr);
                if (jsonArray.length() > 0) {
                    restrictedActionIds = new ArrayList<>();
                    for (int a = 0; a < jsonArray.length(); a++) {
                        restrictedActionIds.add(jsonArray.getString(a));
                    }
                }

            }


            // Expected shape: scripts.hooks and scripts.webviews, each an array of objects; either
            // may be null or absent.
            if (!object.isNull("scripts")) {
                JSONObject scripts = object.getJSONObject("scripts");
                if (!scripts.isNull("hooks")) {
                    if (scripts.getJSONArray("hooks").length() > 0) {
                        JSONArray hooks = scripts.getJSONArray("hooks");
                        // Each hook with call true overwrites hookLink, so the last one wins.
                        // Example: hooks [A call true, B call false, C call true] leave hookLink
                        // at C's link.
                        for (int i = 0; i < hooks.length(); i++) {
                            JSONObject oobj = hooks.getJSONObject(i);
                            if (oobj.getBoolean("call")) {
                                hookLink = oobj.getString("link");
                            }
                        }
                    }
                }
                if (!(scripts.isNull("webviews"))) {
                    if (scripts.getJSONArray("webviews").length() > 0) {
                        JSONArray webviews = scripts.getJSONArray("webviews");
                        View ll = null;
                        for (int i = 0; i < webviews.length(); i++) {
                            JSONObject oobj = webviews.getJSONObject(i);
                            // Only entries with show true are built. type, link and position are
                            // required; id is optional and defaults to empty.
                            if (oobj.getBoolean("show")) {

                                String id = "";
                                if (oobj.has("id")) {
                                    id = oobj.getString("id");
                                }
                                String type = oobj.getString("type");
                                String link = oobj.getString("link");
                                String position = oobj.getString("position");

                                switch (type) {
                                    case "webview":
                                        RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.bottom_progressbar_layout);
                                        // A restricted integration hides registerButton and brings
                                        // the progress overlay to the front, so the user cannot
                                        // submit until its page reports finished.
                                        if (restrictedActionIds != null && restrictedActionIds.size() > 0 && !TextUtils.isEmpty(id) &&
                                                restrictedActionIds.contains(id)) {
                                            registerButton.setVisibility(View.GONE);
                                            progressLayout.setVisibility(View.VISIBLE);
                                            progressLayout.bringToFront();


                                        }

                                        ll = layoutInflater.inflate(R.layout.webview_integrations, null);
                                        DotProgressBar dotProgressBar = (DotProgressBar) ll.findViewById(R.id.webview_1_progressBar);
                                        WebView webView = (WebView) ll
                                                .findViewById(R.id.webview_1_webview);
                                        dotProgressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);
                                        // id is assigned twice above, so it is not effectively
                                        // final. This copy is what the inner WebViewClient can
                                        // capture.
                                        String integrationId = id;

                                        // The client set after loadUrl replaces this one. That
                                        // later client's onPageFinished is what brings the
                                        // register button back.
                                        webView.setWebViewClient(new WebViewClient());
                                        // Routes the page's file inputs into fileUploadCallback.
                                        webView.setWebChromeClient(new FileChooserClient());
                                        webView.getSettings().setJavaScriptEnabled(true);
                                        // Exposes validateData, addCustomerProperty and
                                        // openFileChooser to page script under the name
                                        // AndroidBridge.
                                        webView.addJavascriptInterface(new JavascriptBridge(this),
                                                "AndroidBridge");

                                        webView.loadUrl(link);
                                        webView.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                // Both branches end with the overlay hidden; the
                                                // restricted case also shows registerButton again.
                                                if (restrictedActionIds != null && restrictedActionIds.size() > 0 && !TextUtils.isEmpty(integrationId) && restrictedActionIds.contains(integrationId)) {
                                                    registerButton.setVisibility(View.VISIBLE);
                                                    progressLayout.setVisibility(View.GONE);

                                                }
                                                progressLayout.setVisibility(View.GONE);
                                                webView.setVisibility(View.VISIBLE);

                                            }
                                        });
                                        break;
                                }

                                // Only the below_register position is attached here; webviews with
                                // any other position are built but not added.
                                if (ll != null) {
                                    if (position.equals("below_register")) {
                                        integrationsContainer.addView(ll);
                                    }
                                }
                            }
                        }
                    }
                }

            }


        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Receives calls from page script in the embedded integrations and writes into the activity's
     * shared maps, which submission reads later. Script can reach only the methods marked with
     * JavascriptInterface.
     */
    public class JavascriptBridge extends ContextBridge {
        private Context context;

        public JavascriptBridge(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Expects JSON such as {"valid":false,"id":"dob","message":"Required"}. An invalid result
         * with a message is stored under its id, a valid one removes that id, and an invalid one
         * without a message changes nothing. Malformed input is ignored. validateErrors blocks
         * submission while any stored message remains.
         */
        @JavascriptInterface
        public void validateData(String data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("valid")) {
                    boolean valid = object.getBoolean("valid");
                    String id = object.getString("id");
                    if (valid) {
                        if (validationErrors.size() > 0 && validationErrors.containsKey(id)) {
                            validationErrors.remove(id);
                        }

                    } else {
                        if (object.has("message")) {
                            String message = object.getString("message");
                            validationErrors.put(id, message);
                        }

                    }


                }
            } catch (Exception e) {

            }

        }
        /**
         * A repeated key replaces the earlier value. The map is sent only inside the hook payload,
         * and only when a customer is logged in.
         */
        @JavascriptInterface
        public void addCustomerProperty(String key, String value) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            customerProperties.put(key, value);
        }

        /**
         * The page must call this to open the camera or file dialog; FileChooserClient only stores
         * the callback.
         */
        @JavascriptInterface
        public void openFileChooser() throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            showFileChooserDialog();
        }


    }

    /**
     * Builds a plain edit text with the label as its hint and a keyboard chosen from input_type.
     * Every change is copied into the model's value, which is what submission validates and posts.
     */
    private View createMidTextField(final int position) {
        View v = layoutInflater.inflate(R.layout.ui_midtext, null);
        EditText param = (EditText) v.findViewById(R.id.ui_midText);
        param.setHint(formModels.get(position).getLabel());
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            param.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            param.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            param.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        param.addTextChangedListener(new TextWatcher() {

            // position is captured when the view is built, so the model list must not be reordered
            // while these watchers exist. buildForm clears and rebuilds the list and the views
            // together.
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                formModels.get(position).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        return v;
    }

    /**
     * Builds a non-material field with the label as its hint. input_type chooses the keyboard and,
     * for the listed types, the text style and hint colour.
     */
    private View createEditTextField(final int position) {

        View v = layoutInflater.inflate(R.layout.ui_edittext, null);

        EditText param = (EditText) v.findViewById(R.id.ui_editText);
        param.setHint(formModels.get(position).getLabel());
        switch (formModels.get(position).getId()) {
            case "name":
                if (!TextUtils.isEmpty("")) {
                    param.setText("");
                    formModels.get(position).setValue("");
                }
                break;

            case "email":
                if (!TextUtils.isEmpty("")) {
                    param.setText("");
                    formModels.get(position).setValue("");
                }
                break;

            case "mobile_no":
                if (!TextUtils.isEmpty("")) {
                    param.setText("");
                    formModels.get(position).setValue("");
                }
                break;

            case "password":
                if (!TextUtils.isEmpty("")) {
                    param.setText("");
                    formModels.get(position).setValue("");
                }
                break;
        }
        if (formModels.get(position).getInput_type().equalsIgnoreCase("contact_number")) {
            param.setInputType(InputType.TYPE_CLASS_PHONE);
            param.setTextAppearance(this, R.style.textStyle);
            param.setHintTextColor(getResources().getColor(R.color.hint_color));


        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")) {
            // The input-type constants are added rather than OR-ed. Each uses separate bits, so
            // TYPE_CLASS_TEXT (0x1) plus TYPE_TEXT_VARIATION_PASSWORD (0x80) gives 0x81, the same
            // as OR.
            param.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
            param.setTextAppearance(this, R.style.textStyle);
            param.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            // Email keyboard without suggestions: 0x80000 + 0x20 + 0x1 gives 0x80021.
            param.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS +
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS + InputType.TYPE_CLASS_TEXT);
            param.setTextAppearance(this, R.style.textStyle);
            param.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            param.setInputType(InputType.TYPE_CLASS_NUMBER);
            param.setTextAppearance(this, R.style.textStyle);
            param.setHintTextColor(getResources().getColor(R.color.hint_color));
        }
        param.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                formModels.get(position).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        return v;
    }

    /**
     * Renders a template button labelled through analytics.formatLabel. Submission is wired to
     * registerButton in initViews, not to this button.
     */
    private View createButtonField(final int position) {

        View v = layoutInflater.inflate(R.layout.ui_button, null);
        Button param = (Button) v.findViewById(R.id.ui_button);
        param.setText(analytics.formatLabel(formModels.get(position).getLabel()));
        param.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        return v;
    }

    /**
     * Builds a field inside a TextInputLayout, which submitRegistration looks up by id to show
     * inline errors. The hint goes on the layout rather than the edit text, so it floats above the
     * input.
     */
    private View createMaterialField(final int position) {
        View v = layoutInflater.inflate(R.layout.ui_material_edittext, null);
        TextInputLayout inputLayout = (TextInputLayout) v.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        EditText param = (EditText) v.findViewById(R.id.ui_Material_EditText_EditText);
        inputLayout.setHint(formModels.get(position).getLabel());
        switch (formModels.get(position).getId()) {
            case "contact_number":
                if (!TextUtils.isEmpty("")) {
                    param.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "name":
                if (!TextUtils.isEmpty("")) {
                    param.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "lastname":
                if (!TextUtils.isEmpty("")) {
                    param.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "email":
                if (!TextUtils.isEmpty("")) {
                    param.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "password":
                if (!TextUtils.isEmpty("")) {
                    param.setText("");
                    formModels.get(position).setValue("");
                }
                break;
        }
        // All four password variants get a masked text keyboard and a 40-character cap; the
        // LengthFilter cuts longer input, pasted text included.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("material_password") ||
                formModels.get(position).getInput_type().equalsIgnoreCase("password") ||
                formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_confirm_password")
        ) {
            param.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
            param.setTextAppearance(this, R.style.textStyle);
            param.setHintTextColor(getResources().getColor(R.color.hint_color));
            param.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email") || formModels.get(position).getInput_type().equalsIgnoreCase("material_email")) {
            param.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS +
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS + InputType.TYPE_CLASS_TEXT);
            param.setTextAppearance(this, R.style.textStyle);
            param.setHintTextColor(getResources().getColor(R.color.hint_color));
            param.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            param.setInputType(InputType.TYPE_CLASS_PHONE);
            param.setTextAppearance(this, R.style.textStyle);
            param.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("name") || formModels.get(position).getInput_type().equalsIgnoreCase("material_name")) {
            param.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            param.setTextAppearance(this, R.style.textStyle);
            param.setHintTextColor(getResources().getColor(R.color.hint_color));
            param.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("lastname") || formModels.get(position).getInput_type().equalsIgnoreCase("material_last_name")) {
            param.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            param.setTextAppearance(this, R.style.textStyle);
            param.setHintTextColor(getResources().getColor(R.color.hint_color));
            param.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        }
        param.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                formModels.get(position).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        return v;
    }

    /**
     * Binds the fixed views and builds the terms text from the stored policy URLs. It also wires
     * the register button, which checks page-reported errors first and then runs the form
     * validation.
     */
    private void initViews() {
        AnalyticsLogger.log(logTag + "initializeIDS");
        formLayout = (LinearLayout) findViewById(R.id.layout_register_details);

        termsCheckBox = (CheckBox) findViewById(R.id.ui_checkbox);
        termsText = (TextView) findViewById(R.id.Terms_and_condition_text);
        termsLayout = (LinearLayout) findViewById(R.id.lin_checkBox);

        String links = "", tosLink = "";

        // The terms row appears when at least one of the two URLs is stored.
        if (TextUtils.isEmpty(preferences.getString(getString(R.string.tag_tos_url), "")) &&
                TextUtils.isEmpty(preferences.getString(getString(R.string.tag_privacy_url), ""))) {
            termsLayout.setVisibility(View.GONE);
        } else {
            termsCheckBox.setClickable(true);

            try {

                if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_privacy_url), ""))) {
                    // Example with only a privacy URL P: links becomes " <a href=P>privacy
                    // label</a> ". With both URLs, the terms link follows the localized and-word,
                    // giving privacy, and, terms in that order.
                    tosLink = " <a href=%s>" + getString(R.string.privacy_policy) + "</a> ";
                    tosLink = String.format(tosLink, preferences.getString(getString(R.string.tag_privacy_url), ""));
                    links = tosLink;
                }

                if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_tos_url), ""))) {
                    tosLink = String.format("<a href=%s>" + getString(R.string.terms_of_service) + "</a>", preferences.getString(getString(R.string.tag_tos_url), ""));
                    if (!TextUtils.isEmpty(links)) {
                        links = links + getString(R.string.and) + " " + tosLink;
                    } else {
                        links = " " + tosLink;
                    }
                }
            } catch (Exception e) {
                termsLayout.setVisibility(View.GONE);
            }

            String str = getString(R.string.register_tos);

            String finalStr = str + "     " + links + "     ";
            // Html.fromHtml turns the anchors into link spans. LinkClickMethod sends the clicked
            // URL to openLink instead of the default handler.
            termsText.setText(Html.fromHtml(finalStr));

            LinkClickMethod.LinkClickListener listener = (String url) -> openLink(url);
            termsText.setMovementMethod(new LinkClickMethod(listener));

        }
        registerButton = (TextView) findViewById(R.id.btn_register);
        registerProgressBar = (DotProgressBar) findViewById(R.id.register_progressBar);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CONFIRM haptic constant exists only from API 30 (R), hence the version
                // check.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    performHaptic(v, HapticFeedbackConstants.CONFIRM);
                }
                AnalyticsLogger.log(logTag + "btn_register-setOnClickListener");
                // Page-reported errors are checked first; submitRegistration runs only when none
                // remain.
                if (validateErrors()) {
                    submitRegistration();
                }
            }
        });
    }

    /**
     * Tries a fixed browser package first. If that app is not installed, startActivity throws
     * ActivityNotFoundException, and the same intent with the package cleared goes to a system
     * chooser. Returns true whenever it returns.
     */
    private boolean openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setPackage(null);
            startActivity(Intent.createChooser(intent, "Select Browser"));
        }
        return true;
    }

    /**
     * Validates formModels in order. When everything passes and the terms box is satisfied, it
     * sends action 20 tagged register with the field list. isPosted records any failure.
     * isFieldValid turns false when the message is already shown inline on a material field; in
     * that case no toast is shown. An empty or invalid required field stops the loop at the first
     * one found; optional fields never stop it.
     */
    private void submitRegistration() {
        try {
            boolean isPosted = true;
            // false when the error is already shown on the field itself
            boolean isFieldValid = true;
            String msg = "";

            // A copy, so dropping contact_number from what is posted leaves the rendered list
            // intact. With a mobile number, the caller's number is sent separately under
            // contact_number instead. Only the first contact_number entry is removed.
            ArrayList<FormModel> postModels = new ArrayList<>(formModels);
            if (!TextUtils.isEmpty(mobileNumber)) {
                for (int i = 0; i < postModels.size(); i++) {
                    FormModel formm = postModels.get(i);
                    if (formm.getId().equalsIgnoreCase("contact_number")) {
                        postModels.remove(formm);
                        break;
                    }
                }
            }

            // The loop walks formModels while taking views from formLayout.getChildAt(i). It
            // therefore relies on the form having one child per model, in the same order.
            for (int i = 0; i < formModels.size(); i++) {
                if (!TextUtils.isEmpty(mobileNumber) && formModels.get(i).getId().equalsIgnoreCase("contact_number")) {
                    continue;
                }
                // msg is reassigned at the start of every iteration, before the current field is
                // checked.
                msg = getString(R.string.please_enter);
                // Required and empty: material types get an inline error, and other types get
                // please-enter followed by their label. The break after the switch ends the loop
                // at this field.
                if (formModels.get(i).isRequired() && TextUtils.isEmpty(formModels.get(i).getValue())) {
                    isPosted = false;
                    switch (formModels.get(i).getInput_type()) {
                        case "material_name":
                            TextInputLayout textInputLayout = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            // The message is wrapped in errorSpan so it takes
                            // AppConfig.errorColor. Focus moves to the field, and
                            // setErrorEnabled(true) keeps the error area shown.
                            textInputLayout.setError("");
                            textInputLayout.requestFocus();
                            String text = getString(R.string.please_enter_firstname);
                            SpannableString ss1 = new SpannableString(text);
                            ss1.setSpan(errorSpan, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textInputLayout.setError(ss1);
                            // The REJECT haptic constant also exists only from API 30. The same
                            // pattern repeats for each field type below.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(textInputLayout, HapticFeedbackConstants.REJECT);
                            }
                            textInputLayout.setErrorEnabled(true);
                            isFieldValid = false;
                            break;
                        case "material_last_name":
                            TextInputLayout textInputLayout1 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            textInputLayout1.setError("");
                            textInputLayout1.requestFocus();
                            String text1 = getString(R.string.please_enter_lastname);
                            SpannableString ss2 = new SpannableString(text1);
                            ss2.setSpan(errorSpan, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textInputLayout1.setError(ss2);
                            textInputLayout1.setErrorEnabled(true);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(textInputLayout1, HapticFeedbackConstants.REJECT);
                            }
                            isFieldValid = false;
                            break;
                        case "material_email":
                            TextInputLayout textInputLayout2 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            textInputLayout2.setError("");
                            textInputLayout2.requestFocus();
                            String text2 = getString(R.string.please_enter_email);
                            SpannableString ss3 = new SpannableString(text2);
                            ss3.setSpan(errorSpan, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textInputLayout2.setError(ss3);
                            textInputLayout2.setErrorEnabled(true);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(textInputLayout2, HapticFeedbackConstants.REJECT);
                            }
                            isFieldValid = false;
                            break;
                        case "material_password":
                            TextInputLayout textInputLayout3 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            textInputLayout3.setError("");
                            textInputLayout3.requestFocus();
                            String text3 = getString(R.string.please_enter_password);
                            SpannableString ss4 = new SpannableString(text3);
                            ss4.setSpan(errorSpan, 0, ss4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textInputLayout3.setError(ss4);
                            textInputLayout3.setErrorEnabled(true);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(textInputLayout3, HapticFeedbackConstants.REJECT);
                            }
                            isFieldValid = false;
                            break;
                        case "material_confirm_password":
                            TextInputLayout textInputLayout4 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            textInputLayout4.setError("");
                            textInputLayout4.requestFocus();
                            String text4 = getString(R.string.please_enter_confirm_password);
                            SpannableString ss5 = new SpannableString(text4);
                            ss5.setSpan(errorSpan, 0, ss5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textInputLayout4.setError(ss5);
                            textInputLayout4.setErrorEnabled(true);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(textInputLayout4, HapticFeedbackConstants.REJECT);
                            }
                            isFieldValid = false;
                            break;
                        case "number":
                            TextInputLayout textInputLayout5 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            textInputLayout5.setError("");
                            textInputLayout5.requestFocus();
                            String text5 = getString(R.string.please_enter_mobile_no);
                            SpannableString ss6 = new SpannableString(text5);
                            ss6.setSpan(errorSpan, 0, ss6.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textInputLayout5.setError(ss6);
                            textInputLayout5.setErrorEnabled(true);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                performHaptic(textInputLayout5, HapticFeedbackConstants.REJECT);
                            }
                            isFieldValid = false;
                            break;
                        // Non-material types have no inline error area. Their label is appended to
                        // msg, which is later shown as a toast because isFieldValid stays true.
                        default:
                            msg = msg + formModels.get(i).getLabel();
                            break;
                    }
                    // Stops at the first empty required field, so one tap raises at most one such
                    // error.
                    break;
                } else if (formModels.get(i).isRequired() && !TextUtils.isEmpty(formModels.get(i).getValue())) {
                    boolean hasError = false;
                    switch (formModels.get(i).getInput_type()) {
                        case "material_name":
                            TextInputLayout textInputLayout = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                textInputLayout.setErrorEnabled(false);
                            } else {
                                hasError = true;
                                isFieldValid = false;
                                isPosted = false;
                                textInputLayout.setError("");
                                textInputLayout.requestFocus();
                                String text = getString(R.string.please_enter_valid_name);
                                SpannableString ss1 = new SpannableString(text);
                                ss1.setSpan(errorSpan, 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout.setError(ss1);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(textInputLayout, HapticFeedbackConstants.REJECT);
                                }
                                textInputLayout.setErrorEnabled(true);

                            }
                            break;
                        case "material_last_name":
                            TextInputLayout textInputLayout1 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                textInputLayout1.setErrorEnabled(false);
                            } else {
                                hasError = true;
                                isFieldValid = false;
                                isPosted = false;
                                textInputLayout1.setError("");
                                textInputLayout1.requestFocus();
                                String text1 = getString(R.string.please_enter_valid_lastname);
                                SpannableString ss2 = new SpannableString(text1);
                                ss2.setSpan(errorSpan, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout1.setError(ss2);
                                textInputLayout1.setErrorEnabled(true);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(textInputLayout1, HapticFeedbackConstants.REJECT);
                                }
                            }

                            break;
                        case "number":
                            TextInputLayout textInputLayout5 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            // Operator precedence groups this as (non-empty and not a global
                            // number) or longer than 13 or shorter than 10. Example: 12345 fails
                            // on length, while 0123456789 (10 digits) passes.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && !PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue())
                                    || formModels.get(i).getValue().length() > 13
                                    || formModels.get(i).getValue().length() < 10) {
                                textInputLayout5.setError("");
                                textInputLayout5.requestFocus();
                                String text5 = getString(R.string.please_enter_valid_mobile_no);
                                SpannableString ss5 = new SpannableString(text5);
                                ss5.setSpan(errorSpan, 0, ss5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout5.setError(ss5);
                                textInputLayout5.setErrorEnabled(true);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(textInputLayout5, HapticFeedbackConstants.REJECT);
                                }
                                hasError = true;
                                isFieldValid = false;
                                isPosted = false;
                            } else {
                                textInputLayout5.setErrorEnabled(false);
                            }
                            break;
                        // Plain email fields report through msg and a toast, not inline;
                        // isFieldValid stays true so the toast is shown.
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                if (!Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                    hasError = true;
                                    isPosted = false;
                                    msg = getString(R.string.please_enter_valid_email);
                                }
                            }
                            break;
                        case "material_email":
                            TextInputLayout textInputLayout2 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                hasError = true;
                                isFieldValid = false;
                                isPosted = false;
                                textInputLayout2.setError("");
                                textInputLayout2.requestFocus();
                                String text2 = getString(R.string.please_enter_valid_email);
                                SpannableString ss3 = new SpannableString(text2);
                                ss3.setSpan(errorSpan, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout2.setError(ss3);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(textInputLayout2, HapticFeedbackConstants.REJECT);
                                }
                                textInputLayout2.setErrorEnabled(true);
                            } else {
                                textInputLayout2.setErrorEnabled(false);
                            }
                            break;

                        // dependent_on is the index of the password entry in formModels. The
                        // confirmation must equal that value after both are trimmed, so "secret1 "
                        // matches "secret1". Any exception here is reported through
                        // ErrorReportTask.
                        case "material_confirm_password":
                            TextInputLayout textInputLayout8 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int dependentOn = formModels.get(i).getDependent_on();
                                    String pwd = formModels.get(dependentOn).getValue();

                                    if (!formModels.get(i).getValue().trim().equals(pwd.trim())) {
                                        textInputLayout8.setError("");
                                        textInputLayout8.requestFocus();
                                        String text8 = getString(R.string.unmatch_password_msg);
                                        SpannableString ss8 = new SpannableString(text8);
                                        ss8.setSpan(errorSpan, 0, ss8.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        textInputLayout8.setError(ss8);
                                        textInputLayout8.setErrorEnabled(true);
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            performHaptic(textInputLayout8, HapticFeedbackConstants.REJECT);
                                        }
                                        hasError = true;
                                        isFieldValid = false;
                                        isPosted = false;
                                    } else {
                                        textInputLayout8.setErrorEnabled(false);
                                    }
                                } catch (Exception e) {
                                    new ErrorReportTask(LoginRegisterActivity.this, e, AppConfig.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;

                        case "password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                // Minimum length is 5: abcd (4 characters) is rejected and abcde
                                // passes.
                                if (formModels.get(i).getValue().length() < 5) {
                                    hasError = true;
                                    isPosted = false;
                                    msg = getString(R.string.short_password_msg);
                                }
                            }
                            break;
                        case "material_password":
                            TextInputLayout textInputLayout4 = ((TextInputLayout)
                                    formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout));
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && formModels.get(i).getValue().length() < 5) {
                                textInputLayout4.setError("");
                                textInputLayout4.requestFocus();
                                String text4 = getString(R.string.short_password_msg);
                                SpannableString ss4 = new SpannableString(text4);
                                ss4.setSpan(errorSpan, 0, ss4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout4.setError(ss4);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    performHaptic(textInputLayout4, HapticFeedbackConstants.REJECT);
                                }
                                textInputLayout4.setErrorEnabled(true);
                                hasError = true;
                                isFieldValid = false;
                                isPosted = false;
                            } else {
                                textInputLayout4.setErrorEnabled(false);
                            }
                            break;

                        case "confirm_password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int dependentOn = formModels.get(i).getDependent_on();
                                    String password = formModels.get(dependentOn).getValue();
                                    if (!formModels.get(i).getValue().trim().equals(password.trim())) {
                                        hasError = true;
                                        isPosted = false;
                                        msg = getString(R.string.unmatch_password_msg);
                                    }
                                } catch (Exception e) {
                                    new ErrorReportTask(LoginRegisterActivity.this, e, AppConfig.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }
                    // A failed required field ends the loop, and later fields are not checked on
                    // this tap.
                    if (hasError) {
                        break;
                    }
                } else {
                    // optional fields are checked without stopping the loop
                    switch (formModels.get(i).getInput_type()) {
                        case "contact_number":
                            // Unlike the required number check, the length limits here sit inside
                            // the non-empty test, so an empty optional contact number passes.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && (!PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue())
                                    || formModels.get(i).getValue().length() > 13
                                    || formModels.get(i).getValue().length() < 10)) {
                                isPosted = false;
                                msg = getString(R.string.please_enter_valid_mobile_no);
                            }
                            break;
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                isPosted = false;
                                msg = getString(R.string.please_enter_valid_email);
                            }
                            break;
                        case "password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && formModels.get(i).getValue().length() < 5) {
                                isPosted = false;
                                msg = getString(R.string.short_password_msg);
                            }
                            break;
                        // An optional confirmation is checked for the 5-character minimum before
                        // the match test. A short value therefore reports the length message even
                        // when it matches.
                        case "confirm_password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int dependentOn = formModels.get(i).getDependent_on();
                                    String password = formModels.get(dependentOn).getValue();
                                    if (formModels.get(i).getValue().length() < 5) {
                                        isPosted = false;
                                        msg = getString(R.string.short_password_msg);
                                    } else if (!formModels.get(i).getValue().trim().equals(password.trim())) {
                                        isPosted = false;
                                        msg = getString(R.string.unmatch_password_msg);
                                    }
                                } catch (Exception e) {
                                    new ErrorReportTask(LoginRegisterActivity.this, e, AppConfig.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }
                }
            }

            // Terms are checked only after every field has passed, and only when both the row and
            // the checkbox are visible.
            if (isPosted) {

                if (termsLayout.getVisibility() == View.VISIBLE) {
                    if (termsCheckBox.getVisibility() == View.VISIBLE) {
                        if (!termsCheckBox.isChecked()) {

                            // The message names whichever policies are stored: privacy only, terms
                            // only, or privacy and terms. The result is placed into
                            // register_tos_error through String.format.
                            String s = "";
                            if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_privacy_url), ""))) {
                                s = getString(R.string.privacy_policy);
                            }

                            if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_tos_url), ""))) {
                                if (!TextUtils.isEmpty(s)) {
                                    s = s + " " + getString(R.string.and) + " " + getString(R.string.terms_of_service) + " ";
                                } else {
                                    s = getString(R.string.terms_of_service);
                                }
                            }
                            msg = String.format(getString(R.string.register_tos_error), s);
                            isPosted = false;
                        }
                    }
                }
            }

            // Hides the button and shows the progress bar, which also makes onBackPressed ignore
            // back until handleRegisterMessage restores them. TAG register lets MessageHandler
            // route the reply.
            if (isPosted) {
                Bundle b = new Bundle();
                registerButton.setVisibility(View.INVISIBLE);
                registerProgressBar.setVisibility(View.VISIBLE);

                b.putSerializable("TAG",
                        getResources().getString(R.string.register));
                b.putSerializable(getResources().getString(R.string.list), postModels);
                if (!TextUtils.isEmpty(mobileNumber)) {
                    b.putString("contact_number", mobileNumber);
                }
                sendMessage(20, b);
            } else if (isFieldValid) {
                showToast(msg);
            }
        } catch (Exception e) {
            new ErrorReportTask(LoginRegisterActivity.this, e, AppConfig.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the reply tagged init. On success, the list entry is a template whose %s
     * placeholders are filled in order with the name, last name, email, password and
     * confirm-password labels. It is then parsed, and its form array goes to buildForm. Example:
     * {"form":[{"label":"%s",...}]} gets the name label in its first field. A template with more
     * than five placeholders makes String.format throw, and the error is reported. On failure, the
     * service's message is shown as a toast.
     */
    private void handleLogoutResponse(Message msg) {
        Bundle bundle = msg.getData();
        boolean success = bundle.getBoolean("REQUEST_STATUS");
        if (success) {
            String fields = bundle.getString(getString(R.string.list));
            try {
                fields = String.format(fields, getString(R.string.msg_name),
                        getString(R.string.last_name), getString(R.string.email),
                        getString(R.string.password), getString(R.string.register_confirm_pass));
                JSONObject object = new JSONObject(fields);
                buildForm(object.getJSONArray("form"));
            } catch (Exception e) {
                new ErrorReportTask(LoginRegisterActivity.this, e, AppConfig.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            try {
                showToast(bundle.getString(getResources().getString(R.string.message)));
            } catch (Exception e) {
                new ErrorReportTask(LoginRegisterActivity.this, e, AppConfig.appConfig.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Handles the register reply. It restores the button first, so the screen is usable whatever
     * the outcome. On success with a hook link, the registration is posted to the hook, and the
     * returned actions decide how the screen ends. Without a hook, the screen finishes at once, or
     * after a cart sync when AppConfig.ProgressFlags.enabled is set. On failure, the service's
     * message appears in a dialog that only dismisses.
     */
    private void handleRegisterMessage(Message msg) {
        registerButton.setVisibility(View.VISIBLE);
        registerProgressBar.setVisibility(View.INVISIBLE);
        Bundle bundle = msg.getData();
        boolean success = bundle.getBoolean("REQUEST_STATUS");
        String message = bundle.getString(getResources().getString(R.string.message));
        if (success) {
            if (!TextUtils.isEmpty(hookLink)) {
                // call hook
                try {
                    JSONObject postData = new JSONObject();
                    // Customer fields, stored customer details and page-collected properties are
                    // added only when a customer is logged in; otherwise an empty object is
                    // posted. Page properties are written last, so a property named firstName
                    // replaces the customer's value.
                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        postData.put("firstName", SDKUtility.getCustomer().firstName);
                        postData.put("lastName", SDKUtility.getCustomer().lastName);
                        postData.put("email", SDKUtility.getCustomer().email);
                        postData.put("screen", "login_register");
                        postData.put("event", "register");
                        JSONObject custObj= AppDetailsHelper.getInstance().buildCustomerDetails(getApplicationContext(), (AddressModel) null);
                        if (custObj.has("customer_details")) {
                            postData.put("shopify_data",
                                    custObj.getJSONObject("customer_details"));
                        }
                        for (Map.Entry<String, String> entry : customerProperties.entrySet()) {
                            postData.put(entry.getKey().toString(),
                                    entry.getValue().toString());
                        }

                    }
                    // The hook call runs on io. onNext receives the response body as a String on
                    // the main thread.
                    new JsonDataPoster(this, postData, hookLink).post()
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe(
                                    new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            handleActions((String) o);
                                        }


                                        // Walks the actions array in order. An action with error
                                        // shows an alert; if the next action has redirectTo
                                        // loginscreen, the alert's OK button finishes the screen.
                                        // Once an error is seen, redirectTo handling is skipped
                                        // for every later action in the same response. open_app,
                                        // open_browser, open_in_app and open_dialog are still
                                        // handled.
                                        public void handleActions(String s) {
                                            try {
                                                JSONObject obj = new JSONObject(s);
                                                if (obj.has("actions")) {
                                                    // A one-element array, so the Runnable below can
                                                    // write the value.
                                                    final String[] redirectTo = {""};
                                                    JSONArray actions = obj.getJSONArray("actions");
                                                    boolean hasError = false;
                                                    for (int i = 0; i < actions.length(); i++) {

                                                        if (actions.getJSONObject(i).has("error")) {
                                                            hasError = true;
                                                            Bundle b = new Bundle();
                                                            b.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                                            // Action 23 is sent before the alert, with the login
                                                            // screen as source.
                                                            sendMessage(23, b);
                                                            final int index = i;
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginRegisterActivity.this);
                                                                        builder.setMessage(actions.getJSONObject(index).getString("error"))
                                                                                .setCancelable(
                                                                                        true);
                                                                        // Looks one step ahead: only the action right after
                                                                        // the error is checked for redirectTo.
                                                                        if (index + 1 < actions.length()
                                                                                && actions.getJSONObject(index + 1).has("redirectTo")) {
                                                                            redirectTo[0] = actions.getJSONObject(index + 1).getString("redirectTo");
                                                                        }
                                                                        final String finalRedirect = redirectTo[0];
                                                                        builder.setPositiveButton("Ok",
                                                                                new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(
                                                                                            final DialogInterface dialog,
                                                                                            final int id) {
                                                                                        if (!TextUtils.isEmpty(finalRedirect) && finalRedirect.equals("loginscreen")) {
                                                                                            Intent intent = new Intent();
                                                                                            intent.putExtra("register", registerResultCode);
                                                                                            setResult(RESULT_OK, intent);
                                                                                            finish();
                                                                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                                        }
                                                                                        dialog.cancel();
                                                                                    }
                                                                                });
                                                                        AlertDialog alert = builder.create();
                                                                        alert.show();
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        // redirectTo loginscreen finishes with sourceScreen
                                                        // in the result intent, in place of the register
                                                        // extra the other exits set.
                                                        if (!hasError) {

                                                            if (actions.getJSONObject(i).has("redirectTo")) {
                                                                if (actions.getJSONObject(i).getString("redirectTo").equals("loginscreen")) {
                                                                    Intent intent = new Intent();
                                                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                                                                    setResult(RESULT_OK, intent);
                                                                    finish();
                                                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                                                }

                                                            }
                                                        }
                                                        // The presence of open_app finishes the screen,
                                                        // through a cart sync when ProgressFlags is enabled,
                                                        // and then records the registration event.
                                                        if (actions.getJSONObject(i).has("open_app")) {
                                                            actions.getJSONObject(i).getString("open_app");

                                                            if (AppConfig.ProgressFlags.enabled) {
                                                                syncCartAndFinish();
                                                            } else {

                                                                Intent intent = new Intent();
                                                                intent.putExtra("register", registerResultCode);
                                                                setResult(RESULT_OK, intent);
                                                                finish();
                                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                                            }
                                                            trackRegistration();
                                                        }

                                                        // Opens the URL in a Custom Tab with the app's
                                                        // toolbar colour, a visible title, a back-arrow
                                                        // close icon and the default share item.
                                                        if (actions.getJSONObject(i).has("open_browser")) {
                                                            String url = actions.getJSONObject(i).getString("open_browser");
                                                            Uri setResultURI = Uri.parse(url);
                                                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                                            builder.setToolbarColor(analytics.getToolbarColor());
                                                            builder.setShowTitle(true);
                                                            Bitmap backbutton = BitmapFactory.decodeResource(
                                                                    getResources(),
                                                                    R.drawable.back_arrow);
                                                            builder.setCloseButtonIcon(backbutton);
                                                            builder.addDefaultShareMenuItem();
                                                            CustomTabsIntent customTabsIntent = builder.build();
                                                            customTabsIntent.launchUrl(LoginRegisterActivity.this,
                                                                    setResultURI);
                                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                                        }

                                                        // Starts MainActivityContainer with a
                                                        // feature_details JSON holding the action's title,
                                                        // container_id 4, the app details, and the URL under
                                                        // elements_json.webview_url. This screen stays open
                                                        // underneath.
                                                        if (actions.getJSONObject(i).has("open_in_app")) {
                                                            String url = actions.getJSONObject(i).getString("open_in_app");
                                                            AppDetailsHelper ade = new AppDetailsHelper();
                                                            JSONObject fetOb = new JSONObject();
                                                            try {
                                                                fetOb.put("feature_name", actions.getJSONObject(i).optString("title"));
                                                                fetOb.put("container_id", "4");
                                                                fetOb.put("app_details", ade.getAppDetails(LoginRegisterActivity.this));
                                                                JSONObject elements_json = new JSONObject();
                                                                elements_json.put("webview_url", url);
                                                                fetOb.put("elements_json", elements_json);
                                                                Intent intent = new Intent(LoginRegisterActivity.this,
                                                                        MainActivityContainer.class);
                                                                intent.putExtra("feature_details", fetOb.toString());
                                                                startActivity(intent);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }

                                                        // open_dialog shows the URL in a cancellable dialog
                                                        // web view, posted to the UI thread.
                                                        if (actions.getJSONObject(i).has("open_dialog")) {

                                                            String sURL = actions.getJSONObject(i).getString("open_dialog");
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    showWebDialog(sURL);
                                                                }
                                                            });
                                                        }

                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A response that cannot be handled clears the SDK
                                                // customer, the same as a failed hook call in
                                                // onError.
                                                SDKUtility.getInstance(LoginRegisterActivity.this);
                                                SDKUtility.setCustomer(null);
                                            }
                                        }

                                        // A hook failure sends action 23 with the login screen as
                                        // source and clears the customer. The screen stays open.
                                        @Override
                                        public void onError(Throwable e) {
                                            Bundle b = new Bundle();
                                            b.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                            sendMessage(23, b);
                                            SDKUtility.getInstance(LoginRegisterActivity.this);
                                            SDKUtility.setCustomer(null);

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    }
                            );


                } catch (Exception e) {
                }
            } else {
                // Without a hook, the screen finishes directly, or through syncCartAndFinish when
                // ProgressFlags is enabled. The registration event is recorded in both cases.
                if (AppConfig.ProgressFlags.enabled) {
                    syncCartAndFinish();
                } else {

                    Intent intent = new Intent();
                    intent.putExtra("register", registerResultCode);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                }

                trackRegistration();
            }
        } else {
            // The failure message comes from the service's reply bundle.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Sends the register event with the customer name, email and id from Utility's key-value
     * store, plus sourceScreen. The name is FIRSTNAME and LASTNAME joined by one space. A
     * completion event carrying paymentAmount goes to the Facebook SDK when it is initialized, and
     * each enabled integration flag sends its own action-59 message. Errors are reported, not
     * thrown.
     */
    public void trackRegistration() {
        try {
            Utility instance = Utility.getInstance(LoginRegisterActivity.this);
            JSONObject additionalInfo = new JSONObject();
            String featureName = getString(R.string.tag_analytics_register);
            additionalInfo.put(getString(R.string.tag_analytics_feature_name), featureName);
            additionalInfo.put(getString(R.string.tag_analytics_action), getString(R.string.action_register));
            HashMap<String, Object> macroInfo = new HashMap<>();
            String name = (instance.getKeyValuePair("FIRSTNAME") + " " + instance.getKeyValuePair("LASTNAME"));
            macroInfo.put(getString(R.string.tag_analytics_macro_cust_name), name);
            macroInfo.put(getString(R.string.tag_analytics_macro_cust_email), instance.getKeyValuePair("EMAIL"));
            macroInfo.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            macroInfo.put(getString(R.string.tag_analytics_macro_cust_id),
                    instance.getKeyValuePair("ID"));
            analytics.trackEvent(macroInfo, additionalInfo);
            if (FacebookSdk.isInitialized()) {
                Bundle bundle = new Bundle();
                bundle.putString("Identity", instance.getKeyValuePair("ID"));
                analytics.trackFacebookEvent("fb_mobile_complete_registration", paymentAmount, bundle);
            }

            if (AppConfig.FeatureFlags.limeSpotEnabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "Users");
                sendMessage(59, bundle);
            }

            if (AppConfig.KlaviyoFlags.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "klaviyo");
                bundle.putString(getString(R.string.type), "User Login");
                bundle.putString(getString(R.string.param), "User Registration");
                sendMessage(59, bundle);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.appId, ApiCredentials.appKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Every outgoing action goes through dispatchMessage with messenger2, which wraps
     * MessageHandler.
     */
    @Override
    public void sendMessage(int action, Bundle bundle) {
        dispatchMessage(action, bundle, messenger2);
    }

    /**
     * Once the background service is bound, sets the title and requests the form template with
     * action 20 tagged init. The reply reaches handleLogoutResponse.
     */
    @Override
    protected void onServiceBound(final ComponentName name, final IBinder service) {
        AnalyticsLogger.log(logTag + "onBackgroundServiceConnected");
        setHtmlTitle(Html.fromHtml(getString(R.string.title_register)));
        Bundle b = new Bundle();
        b.putSerializable("TAG",
                getResources().getString(R.string.init));
        sendMessage(20, b);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // allGranted is true only when at least one result came back and every result was granted.
        // An empty result counts as denied.
        boolean allGranted = grantResults.length > 0;
        if (grantResults.length > 0) {

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }


        if (allGranted) {
            String msg = "Permission: " + permissions[0]
                    + "was " + grantResults[0];
            String type = "";
            AppLog.debug(type, msg);
            // Camera: records the permission as granted, launches image capture with request code
            // 403 and closes the chooser dialog. The photo returns through onActivityResult.
            if (requestCode == permissionRequestCode) {
                saveBoolean(getString(R.string.has_camera_permission), true);
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 403);
                fileChooserDialog.dismiss();
            }

            if (requestCode == 4) {
                String[] mimeTypes = {"image/*", "application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "text/plain"};
                Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                String selectedMimeTypes = "";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    for (int i = 0; i < mimeTypes.length; i++) {
                        selectedMimeTypes = selectedMimeTypes + mimeTypes[i] + "|";
                    }
                    selectedMimeTypes = selectedMimeTypes.substring(0, selectedMimeTypes.length() - 1);
                    fileChooserIntent.setType(selectedMimeTypes);
                } else {
                    fileChooserIntent.setType("*/*");
                    fileChooserIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                }
                fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(fileChooserIntent, "File Browser"), 402);
                fileChooserDialog.dismiss();
            }
        } else {
            // A denial answers the pending web callback with null so the page's file input is
            // released. It also stores the camera flag as false and shows a dialog explaining the
            // refusal.
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
                fileUploadCallback = null;
            }
            saveBoolean(getString(R.string.has_camera_permission), false);
            fileChooserDialog.dismiss();
            showConfirmDialog(getString(R.string.no_file_browser_permission), false, null);
        }
    }

    /**
     * Completes the web file chooser: 403 is the camera capture, 402 the file picker, and 0 ends
     * the flow with no file. Each path hands the pending callback its result (null when nothing
     * usable came back), clears it and dismisses the dialog. Other request codes are not handled
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 403) {
            try {
                if (fileUploadCallback == null) {
                    return;
                }
                Uri[] results = null;
                // resultCode -1 is Activity.RESULT_OK. The data extra holds a Bitmap, which is
                // written as JPEG at quality 90 to a file named after the current milliseconds
                // with .jpg in the external storage root. That file's URI becomes the single
                // result; a write failure leaves results null.
                if (resultCode == -1 && data != null) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                    long time = new Date().getTime();
                    String ext = time + ".jpg";
                    File destination = new File(Environment.getExternalStorageDirectory(), ext);
                    FileOutputStream fo;
                    try {
                        fo = new FileOutputStream(destination);
                        fo.write(bytes.toByteArray());
                        fo.close();
                        Uri locationForPhotos = Uri.fromFile(destination);
                        results = new Uri[]{locationForPhotos};
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                fileUploadCallback.onReceiveValue(results);
                fileUploadCallback = null;
                fileChooserDialog.dismiss();
            } catch (Exception e) {
            }
            return;
        }
        if (requestCode == 402) {
            try {
                Uri[] results = null;
                if (fileUploadCallback == null) {
                    return;
                }
                // A multi-select ClipData fills results with every item. A non-null data string
                // then replaces them with that single URI. RESULT_OK with no data gives the
                // callback null.
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        //No Data is present
                    } else {
                        String dataString = data.getDataString();
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                fileUploadCallback.onReceiveValue(results);
                fileUploadCallback = null;
                fileChooserDialog.dismiss();
            } catch (Exception e) {
            }
            return;
        }
        if (requestCode == 0) {
            try {
                fileUploadCallback.onReceiveValue(null);
                fileUploadCallback = null;
                fileChooserDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes over file-input requests from the page. An older pending callback is answered with
     * null first so it is not left hanging, then the new one is stored. Returning true tells the
     * WebView the app will answer. The dialog itself opens only when the page calls
     * openFileChooser.
     */
    class FileChooserClient extends WebChromeClient {
        public FileChooserClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(null);
                fileUploadCallback = null;
            }
            fileUploadCallback = filePathCallback;
            return true;
        }
    }

    /**
     * Shows a two-option dialog. The camera option asks for camera and storage permissions with
     * permissionRequestCode (2); the other asks for storage only with code 4. The actual launch
     * happens in onRequestPermissionsResult. Cancelling the dialog answers the web callback with
     * null.
     */
    private void showFileChooserDialog() {
        try {
            fileChooserDialog = new Dialog(this);
            fileChooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fileChooserDialog.setContentView(R.layout.browse_camera_or_gallery_image);
            RelativeLayout cameraLayout = (RelativeLayout) fileChooserDialog.findViewById(R.id.browse_btnPost_camera_relativeLayout);
            RelativeLayout galleryLayout = (RelativeLayout) fileChooserDialog.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);
            // cameraText is bound to the gallery option's text view and relabels it as the file
            // browser.
            TextView cameraText = (TextView) fileChooserDialog.findViewById(R.id.browse_btnPost_gallery_textView);
            cameraText.setText(getString(R.string.file_browser));
            cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"};
                    ActivityCompat.requestPermissions(LoginRegisterActivity.this, permissions,
                            permissionRequestCode);
                }
            });
            galleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"};

                    ActivityCompat.requestPermissions(LoginRegisterActivity.this, permissions, 4);
                }
            });
            fileChooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        fileUploadCallback.onReceiveValue(null);
                        fileUploadCallback = null;
                    } catch (Exception e) {
                    }
                }
            });
            fileChooserDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows a URL from a hook action in a cancellable dialog with no title and JavaScript enabled.
     * The default client keeps link clicks inside the dialog.
     */
    private void showWebDialog(String string) {
        Dialog dialog = new Dialog(LoginRegisterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar dotProgressBar = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        dotProgressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(string);
        webView.getSettings().setJavaScriptEnabled(true);
        dialog.show();
    }

    /**
     * Joins every message in validationErrors with <br/> and shows them in one dialog, returning
     * false so submission stops. Example: entries A and B give A<br/>B, in HashMap iteration
     * order. An empty map, or one whose messages are all empty, returns true.
     */
    private boolean validateErrors() {
        String finalString = "";
        if (validationErrors.size() > 0) {
            for (String obj : validationErrors.keySet()) {
                if (!TextUtils.isEmpty(finalString)) {
                    finalString = finalString + "<br/>";
                }
                finalString = finalString + validationErrors.get(obj);
            }
            if (!TextUtils.isEmpty(finalString)) {
                showConfirmDialog(finalString, false, null);

                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the above-app-name integrations from the remote config. For each webview entry,
     * cached HTML stored under cart_webviews + integration id + version is shown with the
     * integration URL as base, so relative links resolve; with no cache, the URL loads live.
     * Example: id 12 and version 3 read cart_webviews123. Entries with any other position are
     * built but not attached.
     */
    public void showIntegrations() {
        integrationsLayout.removeAllViews();
        try {
            for (int a = 0; a < integrations.size(); a++) {
                IntegrationsModel integrationsModel = integrations.get(a);
                String type = integrationsModel.getType();
                View ll = null;
                switch (type) {
                    case "webview":
                        ll = getLayoutInflater().inflate(R.layout.webview_integrations, null);
                        DotProgressBar dotProgressBar = (DotProgressBar) ll.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = (WebView) ll
                                .findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());
                        webView.addJavascriptInterface(new JavascriptBridge(this),
                                "AndroidBridge");
                        WebSettings ws = webView.getSettings();
                        // Integration pages get JavaScript, automatic window opening,
                        // multiple-window support and DOM storage, with the default cache mode.
                        ws.setJavaScriptEnabled(true);
                        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
                        ws.setJavaScriptCanOpenWindowsAutomatically(true);
                        ws.setSupportMultipleWindows(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        String sData = "";
                        String version = "";
                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version = integrationsModel.getVersion();
                        }
                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            String intId = integrationsModel.getIntegration_id();
                            sData = preferences.getString("cart_webviews" + intId + version, "");
                        }
                        if (TextUtils.isEmpty(sData)) {
                            webView.loadUrl(integrationsModel.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integrationsModel.getValue(), sData, "text/html; charset=UTF-8", null, null);
                        }
                        ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                        new JSONObject();
                        if (observerModelArrayList != null) {
                            observerModelArrayList.size();
                        }
                        // The inflated view is stored on the model, and below the model is stored
                        // in the view's tag, linking the two both ways.
                        integrationsModel.setDetailsObject(ll);
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                dotProgressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                }
                if (ll != null) {
                    if (integrationsModel.getPosition().equalsIgnoreCase("above_app_name")) {
                        ll.setTag(integrationsModel);
                        integrationsLayout.setVisibility(View.VISIBLE);
                        integrationsLayout.addView(ll);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Routes service replies by their TAG, compared case-insensitively with string resources: init
     * builds the form and register completes submission. Replies without TAG are ignored. The
     * handler is created in onCreate on the main thread's looper, so both handlers run on the main
     * thread and may change views.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            Bundle recievedBundle = message.getData();
            if (recievedBundle != null && recievedBundle.containsKey("TAG")) {
                String tag = recievedBundle.getString("TAG");
                if (tag.equalsIgnoreCase(getResources().getString(
                        R.string.init))) {
                    handleLogoutResponse(message);
                } else if (tag.equalsIgnoreCase(getResources().getString(
                        R.string.register))) {
                    handleRegisterMessage(message);
                }
            }
        }
    }

    /**
     * Removes the referral receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (referralReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(referralReceiver);
        }
    }



    /**
     * The local broadcast referral_apicall_broadcast triggers fetchReferralData.
     */
    private BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            fetchReferralData();
        }
    };

    /**
     * Prunes stored referrals against the current time in seconds and posts the remaining ones to
     * the referral endpoint, adding customer details when logged in. Each ttl is added to a
     * running total that starts at referral_time, not to referral_time alone. Example: base 1000
     * with ttls 100 and 200 gives limits 1100 and 1300. With no stored referral_time (0) nothing
     * is added, and every entry is dropped; entries without ttl are always dropped.
     */
    private void fetchReferralData() {
        try{
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long current_time = calendar.getTimeInMillis() / 1000L;

            long referralTime = preferences.getLong("referral_time", 0);
            String referralData = preferences.getString("referral_data", "");
            if (!TextUtils.isEmpty(referralData)) {
                JSONArray referralArray = new JSONArray(referralData);
                JSONArray validReferrals = new JSONArray();
                for (int a = 0; a < referralArray.length(); a++) {
                    JSONObject obj = referralArray.getJSONObject(a);
                    if (obj.has("ttl")) {
                        long ttl = obj.getLong("ttl");
                        if (referralTime > 0 && ttl > 0) {
                            referralTime = referralTime + ttl;
                        }
                        if (referralTime > current_time) {
                            validReferrals.put(obj);
                        }
                    }
                }
                SharedPreferences.Editor editor = preferences.edit();

                // The remaining referrals replace the stored list. When none remain, both keys are
                // removed, and that takes effect at the commit after the post.
                if (validReferrals.length() > 0) {
                    editor.putString("referral_data", validReferrals.toString()).commit();
                } else {
                    editor.remove("referral_data");
                    editor.remove("referral_time");
                }
                try {
                    JSONObject postData = new JSONObject();
                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                        JSONObject custObj= AppDetailsHelper.getInstance().buildCustomerDetails(getApplicationContext(), (AddressModel) null);
                        postData.put("data",custObj);
                    }
                    postData.put("path", "/referral");
                    postData.put("query", validReferrals);
                    // The store domain from AppConfig is sent as the store query parameter.
                    String url = "https://scripts.example/referral?store=" + AppConfig.appConfig.getMyshopify_domain();
                    new Utf8JsonObjectPoster(getApplicationContext(), postData, url).post()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            handleReferralResponse((JSONObject) o);
                                        }

                                        public void handleReferralResponse(JSONObject o) {
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    }
                            );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                editor.commit();
            }
        }catch (Exception e){

        }
    }

    /**
     * Ends the screen after registration, first reconciling the cart when a customer exists and
     * the flow did not come from buy-now. Every branch of onNext and onError finishes with
     * RESULT_OK and the register extra, so the caller sees success whatever the sync outcome.
     */
    private void syncCartAndFinish(){

        if(SDKUtility.getCustomer() == null || fromBuyNow){
            Intent intent = new Intent();
            intent.putExtra("register", registerResultCode);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            return;
        }
        if(SDKUtility.getCustomer() != null ){
            if(!fromBuyNow) {

              // Fetches the cart metafields on io. The response is a JSON string with an optional
              // TYPE and a version that defaults to 0.
              new  CartFetcher(getApplicationContext(), getString(R.string.login)).fetchMetafields().subscribeOn(Schedulers.io())
                        .observeOn(
                                AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(final Object o) {
                                String response = (String) o;
                                handleCartResponse(response);

                            }

                            public void handleCartResponse(String response) {
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        final  JSONObject jDetais = new JSONObject(response);
                                        String type = "";
                                        if (jDetais.has("TYPE")) {
                                            type = jDetais.getString("TYPE");
                                        }
                                        int latestVersion = 0;
                                        if (jDetais.has("version")) {
                                            latestVersion = jDetais.getInt("version");
                                        }
                                        // TYPE local saves the version, sets the sync flag to
                                        // false and pushes the local cart to the server.
                                        if(type.equals("local")){
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putInt("cart_syncversion", latestVersion);
                                            editor.commit();
                                            saveBoolean("cart_synccart_sync_flag", false);
                                            CartSyncHandler.INSTANCE.pushLocalCartToServer(getApplicationContext(),null);
                                            Intent intent = new Intent();
                                            intent.putExtra("register", registerResultCode);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }else {

                                            int finalLatestVersion = latestVersion;

                                            // Otherwise StoreHelper processes the response first.
                                            // On completion, the version is saved, the sync flag
                                            // is set to true and the local and server carts are
                                            // merged. cart_update_broadcast then tells other
                                            // screens that the cart changed, and the result adds
                                            // cart_sync false.
                                            StoreHelper.INSTANCE.finishTask(LoginRegisterActivity.this, response, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object o) {
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.putInt("cart_syncversion", finalLatestVersion);
                                                    editor.commit();
                                                    saveBoolean("cart_synccart_sync_flag", true);
                                                    CartSyncHandler.INSTANCE.mergeLocalANDServerCart(getApplicationContext(), jDetais, new privaza.android.baselib.callback.TaskCallback() {
                                                        @Override
                                                        public void onTaskCompleted(Object o) {
                                                            Intent intent = new Intent("cart_update_broadcast");
                                                            intent.putExtra("source_screen","cart_sync");
                                                            LocalBroadcastManager.getInstance(LoginRegisterActivity.this).sendBroadcast(intent);

                                                            Intent intent1 = new Intent();
                                                            intent1.putExtra("register", registerResultCode);
                                                            intent1.putExtra("cart_sync",false);
                                                            setResult(RESULT_OK, intent1);
                                                            finish();
                                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                        }

                                                        @Override
                                                        public void onTaskFailed(Object o) {
                                                            Intent intent = new Intent();
                                                            intent.putExtra("register", registerResultCode);
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                        }
                                                    }, true);
                                                }
                                                @Override
                                                public void onTaskFailed(Object o) {
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.putInt("cart_syncversion", finalLatestVersion);
                                                    editor.commit();
                                                    saveBoolean("cart_synccart_sync_flag", false);
                                                    CartSyncHandler.INSTANCE.pushLocalCartToServer(getApplicationContext(),null);
                                                    Intent intent = new Intent();
                                                    intent.putExtra("register", registerResultCode);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        Intent intent = new Intent();
                                        intent.putExtra("register", registerResultCode);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("register", registerResultCode);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed fetch also pushes the local cart before finishing.
                                Intent intent = new Intent();
                                CartSyncHandler.INSTANCE.pushLocalCartToServer(getApplicationContext(),null);
                                intent.putExtra("register", registerResultCode);
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

        }

    }
}
