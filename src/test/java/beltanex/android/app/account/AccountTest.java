/*
 * Checks the customer account flows against one StandInServer shared by the class: email sign-in
 * with its refusals, sign-in started from a feature or required by the store, registration,
 * password reset, session restore after a restart, sign-out, and the store's account setting.
 * Screens that start the login for a result get it handed back with Robolectric's receiveResult.
 * Outcomes are checked in the app's stored values and SDKUtility, and in the server's state and
 * recorded requests. Each test that changes server state sets it back in a finally block.
 */
package beltanex.android.app.account;

import static beltanex.android.app.ScreenTestSupport.alertMessage;
import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.find;
import static beltanex.android.app.ScreenTestSupport.idle;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.account.AccountTestSupport.signIn;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.ScreenTestSupport.tapRow;
import static beltanex.android.app.account.AccountTestSupport.logIn;
import static beltanex.android.app.account.AccountTestSupport.loggedIn;
import static beltanex.android.app.account.AccountTestSupport.openLogin;
import static beltanex.android.app.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import beltanex.android.app.MainMenuTypeThree;
import beltanex.android.app.R;
import beltanex.android.app.activities.LoginActivity;
import beltanex.android.app.activities.SplashActivity;
import ecommerce.plobalapps.shopify.account.CustomerDeleteHandler;
import ecommerce.plobalapps.shopify.account.CustomerLoginTask;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.callback.TaskCallback;
import standin.ShopState;
import standin.StandInServer;

/** Sign-in with email and password, registration, forgotten password, session, the store's account mode. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by all tests; customers, recovery emails and recorded requests persist across tests
     * in the class.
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
    public void emailAndPasswordSignTheCustomerInWhereAMalformedEmailOrAWrongPasswordIsRefused() {
        LoginActivity screen = openLogin(startApp());
        // The graphql request count before the malformed attempt, so the test can show that no
        // request went out.
        int before = server.requests("graphql").size();
        logIn(screen, "jane@example", "secret123");
        // Field validation is posted on the main looper, so running it once is enough to see the
        // error.
        idle(Duration.ZERO);
        assertEquals(screen.getString(R.string.please_enter_valid_email),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.login_username_TextInputLayout)).getError()));
        assertEquals(before, server.requests("graphql").size());
        logIn(screen, "jane@example.com", "wrong-pass");
        // The toast appears only after the server answers, hence the wait.
        await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unidentified customer", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen must stay open and no session may be stored.
        assertFalse(screen.isFinishing() || loggedIn());

        logIn(screen, "jane@example.com", "secret123");
        await("the sign-in", screen::isFinishing);
        assertTrue(loggedIn());
        // The email stored under the EMAIL key is read back through Utility.
        assertEquals("jane@example.com", Utility.getInstance(screen).getKeyValuePair("EMAIL"));
        // The login event is sent to the hook endpoint with the customer's email.
        assertTrue(server.requests("hooks.app-maker.example").stream().anyMatch(r -> r.body.contains("\"event\":\"login\"") && r.body.contains("jane@example.com")));
    }

    @Test
    @Config(qualifiers = "h1000dp") // a tall phone: the menu shows the My orders row without scrolling
    public void signingInFromMyOrdersOpensTheCustomersOrders() {
        // My orders needs a session, so a signed-out customer is sent to the login screen, started
        // for a result.
        Activity orders = openFeature(startApp(), "My orders");
        ShadowActivity.IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
        LoginActivity login = (LoginActivity) open(started.intent);
        logIn(login, "jane@example.com", "secret123");
        await("the sign-in", login::isFinishing);
        // Robolectric does not deliver results between activities it built separately, so the
        // login's result is handed to the orders screen by hand.
        shadowOf(orders).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        awaitText(orders, "Order #1001");
        // The orders screen stays open and loads the orders instead of closing after the result.
        assertFalse(orders.isFinishing());
    }

    @Test
    public void aSignInTheStoreRequiresAtStartLeadsOnToTheMainScreen() {
        server.state().forceLogin = true;
        try {
            // The launcher is built directly because forced login stops it at the login screen
            // instead of reaching the main menu.
            Activity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent started = nextScreen(launcher);
            LoginActivity login = (LoginActivity) open(started);
            logIn(login, "jane@example.com", "secret123");
            await("the sign-in", login::isFinishing);
            // The launcher only continues once it gets the login's result back.
            shadowOf(launcher).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            // With the sign-in done, the launcher goes on to the main screen.
            assertEquals(MainMenuTypeThree.class.getName(), nextScreen(launcher).getComponent().getClassName());
        } finally {
            // Put back even on failure, since later tests expect launches without forced login.
            server.state().forceLogin = false;
        }
    }

    @Test
    public void backClosesTheSignInAndRegisterScreens() {
        LoginActivity login = openLogin(startApp());
        tap(login.findViewById(R.id.btnRegister_ActivityLogin));
        Activity register = open(nextScreen(login));
        register.onBackPressed();
        assertTrue(register.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void aNewCustomerRegistersThroughTheForm() {
        LoginActivity login = openLogin(startApp());
        tap(login.findViewById(R.id.btnRegister_ActivityLogin));
        Activity register = open(nextScreen(login));
        ViewGroup form = register.findViewById(R.id.layout_register_details);
        // The form's fields are added after its settings load; six rows are needed for the six
        // values typed below.
        await("the form", () -> form.getChildCount() >= 6);
        // the form's rows are its fields: the screen's own Register button sends it
        assertNull(find(form, v -> v instanceof Button));
        // An empty form is sent first: the first check fails on the name, which shows as a toast.
        tap(register.findViewById(R.id.btn_register));
        assertEquals("Please enter Name", ShadowToast.getTextOfLatestToast());
        // The values fill the form's first six rows in order: first name, last name, email, phone,
        // password and its confirmation.
        String[] values = {"Ann", "Lee", "ann@example.com", "5550101234", "pass12345", "pass12345"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) find(form.getChildAt(i), v -> v instanceof EditText)).setText(values[i]);
        }
        // The checkbox is ticked before sending, so the form can go through.
        tap(register.findViewById(R.id.ui_checkbox));
        tap(register.findViewById(R.id.btn_register));
        await("the new account", register::isFinishing);
        // The server's record proves the account was created, not just that the screen closed.
        assertEquals("Ann", server.state().customerByEmail("ann@example.com").firstName);
        assertEquals("ann@example.com", Utility.getInstance(register).getKeyValuePair("EMAIL"));
        await("the hook", () -> server.requests("hooks.app-maker.example").stream().anyMatch(r -> r.body.contains("\"event\":\"register\"") && r.body.contains("ann@example.com")));
    }

    @Test
    public void aForgottenPasswordSendsTheResetEmailToAKnownAddressOnly() {
        LoginActivity login = openLogin(startApp());
        tap(login.findViewById(R.id.txtView_forgot_password));
        Activity forgot = open(nextScreen(login));
        type(forgot, R.id.editTxt_forgot_password_email, "nobody@example.com");
        tap(forgot.findViewById(R.id.btn_send_reset_link));
        await("the refusal", () -> !alertMessage().isEmpty());
        assertEquals(forgot.getString(R.string.customer_not_found_message), alertMessage());
        // Dismissing the alert makes alertMessage return "" again; otherwise the next wait would
        // pass at once on this old alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(forgot, R.id.editTxt_forgot_password_email, "jane@example.com");
        tap(forgot.findViewById(R.id.btn_send_reset_link));
        await("the shop's answer", () -> !alertMessage().isEmpty());
        // Only the known address reached the server's recovery list; the refused one was never
        // recorded.
        assertEquals(List.of("jane@example.com"), server.state().recoveryEmails);
        assertEquals(forgot.getString(R.string.reset_link_sent), alertMessage());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button's handler runs on the looper, and it closes the screen.
        idle(Duration.ZERO);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void aRestartKeepsTheSessionAndSignOutEndsIt() {
        signIn(startApp(), "jane@example.com", "secret123");
        // the app's process ends: what it held in memory goes, what it stored stays
        SDKUtility.setCustomer(null);
        SDKUtility.setCustomerAccessToken(null);
        Intent main = startApp();
        ShopState.Customer jane = server.state().customerByEmail("jane@example.com");
        // The server's name changes after restart, so a customer showing the new name must have
        // been fetched again, not read from memory.
        jane.firstName = "Janet";
        try {
            Object[] refreshed = new Object[1];
            // The callback records either completion or the error, so the wait ends either way and
            // the name check decides the outcome.
            new CustomerLoginTask(0, null, RuntimeEnvironment.getApplication(), "", new TaskCallback() {
                @Override
                public void onTaskCompleted(Object data) {
                    refreshed[0] = "done";
                }

                @Override
                public void onTaskFailed(Object error) {
                    refreshed[0] = error;
                }
            }).login();
            await("the refreshed customer", () -> refreshed[0] != null);
            assertEquals("Janet", SDKUtility.getCustomer().firstName);
        } finally {
            // Restores the name so later tests see the original customer.
            jane.firstName = "Jane";
        }
        Activity account = openFeature(main, "Account");
        tapRow(awaitText(account, "Sign out"));
        // A "Sign in" row replacing Sign out shows that the account screen redrew without a
        // session.
        awaitText(account, "Sign in");
        assertNull(SDKUtility.getCustomerAccessToken());
    }

    @Test
    public void theStoresAccountModeEndsTheSessionAsTheCartOpensAndTheAccountIsDeleted() {
        Intent main = startApp();
        signIn(main, "jane@example.com", "secret123");
        // With this account setting, opening the cart signs the customer out; the setting goes
        // back to "enable" in the finally block.
        server.state().customerAccountSetting = "enable_logout";
        try {
            openFeature(main, "Cart");
            await("the sign-out", () -> !loggedIn());
        } finally {
            server.state().customerAccountSetting = "enable";
        }

        // Signs in again because the cart just ended the previous session.
        signIn(main, "jane@example.com", "secret123");
        ShopState.Customer jane = server.state().customerByEmail("jane@example.com");
        List<String> replies = new ArrayList<>();
        // The Handler runs on the main looper, which await advances, and collects each reply's
        // message string for checking.
        Messenger screen = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(m.getData().getString("message"))));
        try {
            new CustomerDeleteHandler(22, screen, RuntimeEnvironment.getApplication(), "Profile", "1").deleteCustomer();
            await("the deletion", () -> !replies.isEmpty());
            assertEquals("Your account has been deleted.", replies.get(0));
            // The server's customer record is marked deleted, and the finally block clears the
            // mark for later tests.
            assertTrue(jane.deleted);
            assertFalse(loggedIn());
        } finally {
            jane.deleted = false;
        }
    }
}
