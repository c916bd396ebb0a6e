/*
 * Fetches the app's init config and routes the user onward from it. loadInit sends an OkHttp GET
 * to the API base plus "init" with headers taken from ApiCredentials, which onCreate therefore
 * loads first. OkHttp calls back off the main thread, so each result goes through runOnUiThread to
 * onInit or showError; the retry button simply runs loadInit again. onInit parses the body twice,
 * as an InitModel for the error and message and as raw JSON for the app section. After storing the
 * body and copying the app fields into AppConfig.instance, it opens either the login for a result
 * or the main menu.
 */
package beltanex.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;

import beltanex.android.app.MainMenuTypeSeven;
import beltanex.android.app.MainMenuTypeThree;
import beltanex.android.app.R;
import ecommerce.plobalapps.shopify.common.Utility;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.model.InitModel;

/**
 * The launcher. Loads the app's init config from the app maker's API (GET {api base}init with the
 * app's credentials), stores it under init_json and hands its store settings to
 * Utility.storeEcomm; then opens the maintenance screen when the answer says the app is down,
 * the login when the app requires one, or the main screen of the configured menu type.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    /**
     * The request code for the login screen; LOGIN_RESULT_OK is the value its "login" extra must
     * carry, and onActivityResult checks both.
     */
    private static final int LOGIN_REQUEST = 301;
    private static final int LOGIN_RESULT_OK = 10;
    private final OkHttpClient client = new OkHttpClient();

    private TextView messageView;
    private View progressView, retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        messageView = findViewById(R.id.splash_message);
        progressView = findViewById(R.id.splash_progress);
        retryButton = findViewById(R.id.splash_retry);
        retryButton.setOnClickListener(v -> loadInit());
        // Must run before loadInit, because the request headers read the ApiCredentials fields.
        ApiCredentials.load(getApplicationContext());
        loadInit();
    }

    private void loadInit() {
        // Puts the screen back into its loading state, since retries come back here after
        // showError.
        progressView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        Request request = new Request.Builder()
                .url(AnalyticsTracker.getInstance(this).getApiBaseUrl(this) + "init")
                .addHeader("Api-Key", ApiCredentials.api_key)
                .addHeader("App-Id", ApiCredentials.app_id)
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "130")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "init not loaded", e);
                runOnUiThread(() -> showError(getString(R.string.check_internet)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully and the success flag captured before the response is
                // closed, because the UI lambda runs later; a null body becomes "".
                String body = response.body() == null ? "" : response.body().string();
                boolean ok = response.isSuccessful();
                response.close();
                runOnUiThread(() -> {
                    // Only a 2xx answer reaches onInit; any other status shows init_failed, while
                    // a network failure shows the check-internet message instead.
                    if (ok) {
                        onInit(body);
                    } else {
                        Log.w(TAG, "init answered " + response.code());
                        showError(getString(R.string.init_failed));
                    }
                });
            }
        });
    }

    private void onInit(String body) {
        // Drops the answer when the activity is already closing.
        if (isFinishing()) {
            return;
        }
        InitModel init;
        JSONObject json;
        try {
            // An unreadable body fails here, before anything is stored, and the retry button is
            // offered.
            init = new Gson().fromJson(body, InitModel.class);
            json = new JSONObject(body);
        } catch (Exception e) {
            Log.w(TAG, "init answer not readable", e);
            showError(getString(R.string.init_failed));
            return;
        }
        // An answer with an error is the app being down (or not allowed); its message says why.
        if (init.getError() != null && init.getError() != 0) {
            Intent intent = new Intent(this, ForceMaintenanceActivity.class);
            intent.putExtra("extra_details", init.getMessage());
            startActivity(intent);
            finish();
            return;
        }
        try {
            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // The body is stored before the app fields are read, so it is kept even when reading
            // them fails below.
            preferences.edit().putString(getString(R.string.init_json), body).apply();
            // A missing "app", "dependency_json" or "ecomm" object throws here, and the catch
            // shows init_failed with a retry.
            JSONObject app = json.getJSONObject("app");
            JSONObject ecomm = app.getJSONObject("dependency_json").getJSONObject("ecomm");
            // optString stores "" for any absent field.
            AppConfig.instance.app_id = app.optString("app_id");
            AppConfig.instance.app_key = app.optString("app_key");
            AppConfig.instance.name = app.optString("name");
            AppConfig.instance.menu_type = app.optString("menu_type");
            AppConfig.instance.android_pay_key = app.optString("android_pay_key");
            AppConfig.instance.myshopify_domain = ecomm.optString("shop_url");
            Utility.getInstance(getApplicationContext()).storeEcomm(ecomm, true);
            // When login is forced for a signed-out user, the main menu waits for
            // onActivityResult.
            if (app.optBoolean("force_login") && !Utility.getInstance(getApplicationContext()).IsUserLoggedIn()) {
                Intent login = new Intent(this, LoginActivity.class);
                login.putExtra(getString(R.string.tag_analytics_macro_source_screen), "Splash Screen");
                startActivityForResult(login, LOGIN_REQUEST);
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, "init config not applied", e);
            showError(getString(R.string.init_failed));
            return;
        }
        openMainMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST) {
            // Proceeds only with RESULT_OK and a "login" extra of 10; anything else, such as
            // backing out of the login, finishes the splash.
            if (resultCode == RESULT_OK && data != null && data.getIntExtra("login", 0) == LOGIN_RESULT_OK) {
                openMainMenu();
            } else {
                finish();
            }
        }
    }

    /** Menu type "7" is the tabbed main screen; every other type the list of features. */
    private void openMainMenu() {
        String menuType = AppConfig.appSettings.getMenu_type();
        // Compared ignoring case; a null or empty type opens MainMenuTypeThree.
        Class<?> mainMenu = !TextUtils.isEmpty(menuType) && menuType.equalsIgnoreCase("7")
                ? MainMenuTypeSeven.class : MainMenuTypeThree.class;
        startActivity(new Intent(this, mainMenu));
        // Finishing means back from the main screen does not return to the splash.
        finish();
    }

    private void showError(String message) {
        progressView.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
    }
}
