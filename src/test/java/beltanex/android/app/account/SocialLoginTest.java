/*
 * Runs the app's sign-in paths end to end against a shop server started once for the class. Each
 * test opens the sign-in screen from the Account feature and feeds it what the outside provider
 * would return: an activity result, a call from the web page's bridge, or a code from the phone
 * provider. It then waits for the screen to finish and checks the session and the customer the
 * server holds.
 */
package beltanex.android.app.account;

import static beltanex.android.app.ScreenTestSupport.alertMessage;
import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.idle;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.ScreenTestSupport.tapRow;
import static beltanex.android.app.account.AccountTestSupport.loggedIn;
import static beltanex.android.app.account.AccountTestSupport.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import beltanex.android.app.R;
import beltanex.android.app.activities.LoginActivity;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.common.SDKUtility;
import standin.ShopState;
import standin.StandInServer;

/** Google, Facebook, phone and web sign-in, the Multipass sign-in, the login hook and the customer's tag. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /**
     * Started once for the class, so every test works on the same server state; that is why tests
     * that change a setting or credential put it back in a finally block.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void googleSignInMakesTheShopCustomerAndTagsIt() {
        LoginActivity login = openLogin(startApp());
        String claims = "{\"email\":\"sam@example.com\",\"name\":\"Sam Park\",\"sub\":\"g-42\"}";
        // The claims form the token's middle segment, encoded as a JWT payload is: URL-safe Base64
        // with no padding and no line breaks.
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-42", idToken, "sam@example.com", "Sam Park", "Sam", "Park", null, 0L, "g-42", new HashSet<>());
        // The account picker's answer (its GoogleApiClient cannot connect without Play services here).
        shadowOf(login).callOnActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        await("the sign-in", login::isFinishing);
        assertTrue(loggedIn());
        ShopState.Customer sam = server.state().customerByEmail("sam@example.com");
        assertEquals("Sam", sam.firstName);
        // Awaited, not asserted, so a tag the server records after the screen has finished still
        // counts.
        await("the tag", () -> sam.tags.contains("login_with_google"));
    }

    /** A store without Multipass: a Google sign-in with the email of an account made with a password is refused with a message. */
    @Test
    public void withoutMultipassAGoogleSignInWithAPasswordAccountsEmailIsRefused() {
        server.state().multipassEnabled = false;
        SDKUtility.setCustomerAccessToken(null); // a new process holds no session of an earlier test's
        try {
            LoginActivity login = openLogin(startApp());
            String claims = "{\"email\":\"jane@example.com\",\"name\":\"Jane Doe\",\"sub\":\"g-43\"}";
            String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
            GoogleSignInAccount account = GoogleSignInAccount.zaa("g-43", idToken, "jane@example.com", "Jane Doe", "Jane", "Doe", null, 0L, "g-43", new HashSet<>());
            shadowOf(login).callOnActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
            // Any alert text is awaited first, so the comparison below sees the finished message
            // rather than an empty one.
            await("the message", () -> !alertMessage().isEmpty());
            // The refusal is expected to use the string resource named for Facebook even though
            // this sign-in came from Google.
            assertEquals(login.getString(R.string.facebook_login_failed), alertMessage());
            assertFalse(login.isFinishing());
            // Together with the check above, this shows the refusal left the user signed out: the
            // screen has not finished and no session is held.
            assertFalse(loggedIn());
        } finally {
            server.state().multipassEnabled = true;
        }
    }

    @Test
    public void facebooksSignInLeadsFromItsProfileToTheShopCustomer() {
        Intent main = startApp();
        LoginActivity login = openLogin(main);
        // the one Facebook button shown is the SDK's, and a tap starts one sign-in
        View button = awaitText(login, "Continue with Facebook");
        assertEquals(R.id.login_button, button.getId());
        tap(button);
        // facebookSignIns drains the screen's queue of started activities, so each later call
        // counts only starts made after this one.
        List<ShadowActivity.IntentForResult> signIns = facebookSignIns(login);
        assertEquals(1, signIns.size());
        ShadowActivity.IntentForResult started = signIns.get(0);

        // Facebook's own sign-in screen (a service outside) answers with a token of Kim's account.
        server.state().facebookAccounts.put("fb-token-kim", Map.of("id", "fb-7", "first_name", "Kim", "last_name", "Lee", "email", "kim@example.com"));
        // The token string is the key the account was stored under just above, and its user id
        // matches that account's id.
        AccessToken token = new AccessToken("fb-token-kim", FacebookSdk.getApplicationId(), "fb-7", List.of("public_profile", "email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The result is built from the Request the SDK packed into the started intent, so the
        // answer belongs to the sign-in this tap began.
        LoginClient.Request request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        shadowOf(login).callOnActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
        await("the sign-in", login::isFinishing);
        assertEquals("kim@example.com", Utility.getInstance(login).getKeyValuePair("EMAIL"));
        ShopState.Customer kim = server.state().customerByEmail("kim@example.com");
        assertEquals("Lee", kim.lastName);
        await("the tag", () -> kim.tags.contains("login_with_facebook"));

        // signing out of the app signs out of Facebook too: the button offers a new sign-in, not the SDK's logout
        Activity account = openFeature(main, "Account");
        tapRow(awaitText(account, "Sign out"));
        LoginActivity again = (LoginActivity) openRow(account, "Sign in");
        tap(awaitText(again, "Continue with Facebook"));
        // The new screen's queue starts empty, so a count of one is this tap's start alone.
        assertEquals(1, facebookSignIns(again).size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The sign-ins of Facebook's that the screen started. */
    private static List<ShadowActivity.IntentForResult> facebookSignIns(Activity screen) {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Polls until the queue returns null, keeping only starts of FacebookActivity; any other
        // start it pulls is dropped from the queue as well.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (FacebookActivity.class.getName().equals(next.intent.getComponent().getClassName())) started.add(next);
        }
        return started;
    }

    @Test
    public void theWebSignInPageSignsInByMultipassAndARefusedTokenTellsTheUser() throws Exception {
        LoginActivity login = openLogin(startApp());
        WebView page = login.findViewById(R.id.webview_1_webview);
        assertEquals("https://accounts.app-maker.example/sign-in", page.getUrl());
        // The test calls the interface the app registered under AndroidBridge directly instead of
        // running script in the page.
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidBridge");
        // Saved so the finally block can restore it; the second send below succeeds only with the
        // original secret back.
        String secret = server.state().credentials.get("multipass_secret");
        // With a secret the app does not know, the token it builds fails the server's check, which
        // should show as the Invalid multipass request alert.
        server.state().credentials.put("multipass_secret", "a-secret-the-shop-changed-to");
        try {
            pageSends(bridge, "{\"customer\":{\"email\":\"jane@example.com\",\"name\":\"Jane Doe\"}}");
            await("the refusal", () -> !alertMessage().isEmpty());
            assertEquals("Invalid multipass request", alertMessage());
            assertFalse(login.isFinishing());
        } finally {
            server.state().credentials.put("multipass_secret", secret);
        }
        pageSends(bridge, "{\"customer\":{\"email\":\"jane@example.com\",\"name\":\"Jane Doe\"}}");
        await("the sign-in", login::isFinishing);
        assertEquals("jane@example.com", Utility.getInstance(login).getKeyValuePair("EMAIL"));
    }

    /** What the page's script hands the app's bridge, on the page's own thread. */
    private static void pageSends(Object bridge, String data) throws Exception {
        // bridge is typed Object, so customerData(String) is found by reflection; the call runs on
        // its own thread because a WebView calls a JavaScript interface off the main thread.
        Thread js = new Thread(() -> {
            try {
                bridge.getClass().getMethod("customerData", String.class).invoke(bridge, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        js.start();
        // join keeps the test waiting until customerData returns, so the awaits that follow begin
        // after the app has the data.
        js.join();
    }

    @Test
    public void theIssuedCodeSignsInByPhoneAndAWrongOneIsRefused() {
        LoginActivity login = openLogin(startApp());
        tap(login.findViewById(R.id.signup_with_phone_Button));
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Robolectric only records a started activity, so open turns the recorded intent into a
        // running phone screen.
        Activity container = open(started.intent);
        await("the dial codes", () -> container.findViewById(R.id.autoCompleteTextView) != null);
        ((EditText) container.findViewById(R.id.editTxt_edit_phone_number)).setText("5550100");
        tap(container.findViewById(R.id.btn_send_otp));
        // The code is looked up by the number as sent, with +1 before the digits typed above.
        await("the code", () -> PhoneAuthProvider.lastIssuedCode("+15550100") != null);
        String code = PhoneAuthProvider.lastIssuedCode("+15550100");
        EditText otp = container.findViewById(R.id.editTxt_edit_otp_number);
        // The wrong code is made to differ from the issued one: 111111 when the issued code is
        // 000000, otherwise 000000.
        otp.setText(code.equals("000000") ? "111111" : "000000");
        tap(container.findViewById(R.id.btn_verify_otp));
        idle(Duration.ZERO);
        // The error toast has its own view, so its text is read from that view's tvMessage rather
        // than from the toast.
        assertEquals(container.getString(R.string.otp_error), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString());
        assertFalse(container.isFinishing());

        otp.setText(code);
        tap(container.findViewById(R.id.btn_verify_otp));
        // The phone screen finishes only after its customer search, and its result carries login
        // set to 10, which is checked next.
        await("the customer search", container::isFinishing);
        assertEquals(10, shadowOf(container).getResultIntent().getIntExtra("login", 0));
        // The result is handed back by hand with the intent the sign-in screen started, as no
        // activity stack carries it here.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(container).getResultIntent());
        await("the sign-in", login::isFinishing);
        assertEquals("jane@example.com", Utility.getInstance(login).getKeyValuePair("EMAIL"));
    }
}
