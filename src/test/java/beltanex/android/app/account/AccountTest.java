package beltanex.android.app.account;

import static beltanex.android.app.ScreenTestSupport.alertMessage;
import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.find;
import static beltanex.android.app.ScreenTestSupport.idle;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.signIn;
import static beltanex.android.app.ScreenTestSupport.startApp;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import beltanex.android.app.R;
import beltanex.android.app.activities.LoginActivity;
import ecommerce.plobalapps.shopify.account.CustomerDeleteHandler;
import ecommerce.plobalapps.shopify.account.CustomerLoginTask;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.account.CustomerAccountLoader;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.callback.TaskCallback;
import standin.ShopState;
import standin.StandInServer;

/** Jobs 6, 7, 12 and 13: sign-in with email and password, registration, forgotten password, session. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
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
        int before = server.requests("graphql").size();
        logIn(screen, "jane@example", "secret123");
        idle(Duration.ZERO);
        assertEquals(screen.getString(R.string.please_enter_valid_email),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.login_username_TextInputLayout)).getError()));
        assertEquals(before, server.requests("graphql").size());
        logIn(screen, "jane@example.com", "wrong-pass");
        await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unidentified customer", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing() || loggedIn());

        logIn(screen, "jane@example.com", "secret123");
        await("the sign-in", screen::isFinishing);
        assertTrue(loggedIn());
        assertEquals("jane@example.com", Utility.getInstance(screen).getKeyValuePair("EMAIL"));
        assertTrue(server.requests("hooks.app-maker.example").stream().anyMatch(r -> r.body.contains("\"event\":\"login\"") && r.body.contains("jane@example.com")));
    }

    @Test
    @Config(qualifiers = "h1000dp") // a tall phone: the menu shows the My orders row without scrolling
    public void signingInFromMyOrdersOpensTheCustomersOrders() {
        Activity orders = openFeature(startApp(), "My orders");
        ShadowActivity.IntentForResult started = shadowOf(orders).getNextStartedActivityForResult();
        LoginActivity login = (LoginActivity) open(started.intent);
        logIn(login, "jane@example.com", "secret123");
        await("the sign-in", login::isFinishing);
        shadowOf(orders).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        awaitText(orders, "Order #1001");
        assertFalse(orders.isFinishing());
    }

    @Test
    public void aSignInTheStoreRequiresAtStartIsHandedBackToTheLauncher() {
        server.state().forceLogin = true;
        try {
            LoginActivity login = (LoginActivity) open(startApp());
            logIn(login, "jane@example.com", "secret123");
            await("the sign-in", login::isFinishing);
            assertEquals(10, shadowOf(login).getResultIntent().getIntExtra("login", 0));
        } finally {
            server.state().forceLogin = false;
        }
    }

    @Test
    public void backClosesTheSignInAndRegisterScreens() {
        LoginActivity login = openLogin(startApp());
        login.findViewById(R.id.btnRegister_ActivityLogin).performClick();
        Activity register = open(nextScreen(login));
        register.onBackPressed();
        assertTrue(register.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void aNewCustomerRegistersThroughTheForm() {
        LoginActivity login = openLogin(startApp());
        login.findViewById(R.id.btnRegister_ActivityLogin).performClick();
        Activity register = open(nextScreen(login));
        ViewGroup form = register.findViewById(R.id.layout_register_details);
        await("the form", () -> form.getChildCount() == 7);
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter Name", ShadowToast.getTextOfLatestToast());
        String[] values = {"Ann", "Lee", "ann@example.com", "5550101234", "pass12345", "pass12345"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) find(form.getChildAt(i), v -> v instanceof EditText)).setText(values[i]);
        }
        ((CheckBox) register.findViewById(R.id.ui_checkbox)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        await("the new account", register::isFinishing);
        assertEquals("Ann", server.state().customerByEmail("ann@example.com").firstName);
        assertEquals("ann@example.com", Utility.getInstance(register).getKeyValuePair("EMAIL"));
        await("the hook", () -> server.requests("hooks.app-maker.example").stream().anyMatch(r -> r.body.contains("\"event\":\"register\"") && r.body.contains("ann@example.com")));
    }

    @Test
    public void aForgottenPasswordSendsTheResetEmailToAKnownAddressOnly() {
        LoginActivity login = openLogin(startApp());
        login.findViewById(R.id.txtView_forgot_password).performClick();
        Activity forgot = open(nextScreen(login));
        type(forgot, R.id.editTxt_forgot_password_email, "nobody@example.com");
        forgot.findViewById(R.id.btn_send_reset_link).performClick();
        await("the refusal", () -> !alertMessage().isEmpty());
        assertEquals(forgot.getString(R.string.customer_not_found_message), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(forgot, R.id.editTxt_forgot_password_email, "jane@example.com");
        forgot.findViewById(R.id.btn_send_reset_link).performClick();
        await("the shop's answer", () -> !alertMessage().isEmpty());
        assertEquals(List.of("jane@example.com"), server.state().recoveryEmails);
        assertEquals(forgot.getString(R.string.reset_link_sent), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void aRestartKeepsTheSessionAndSignOutEndsIt() {
        startApp();
        signIn("jane@example.com", "secret123");
        // the app's process ends: what it held in memory goes, what it stored stays
        SDKUtility.setCustomer(null);
        SDKUtility.setCustomerAccessToken(null);
        Intent main = startApp();
        ShopState.Customer jane = server.state().customerByEmail("jane@example.com");
        jane.firstName = "Janet";
        try {
            Object[] refreshed = new Object[1];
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
            jane.firstName = "Jane";
        }
        Activity account = openFeature(main, "Account");
        tapRow(awaitText(account, "Sign out"));
        awaitText(account, "Sign in");
        assertNull(SDKUtility.getCustomerAccessToken());
    }

    @Test
    public void theStoresAccountModeEndsTheSessionOrReportsItAndTheAccountIsDeleted() throws Exception {
        startApp();
        signIn("jane@example.com", "secret123");
        assertTrue(accountMode().getBoolean(RuntimeEnvironment.getApplication().getString(R.string.isLoggedIn)));
        server.state().customerAccountSetting = "enable_logout";
        try {
            accountMode();
            await("the sign-out", () -> !loggedIn());
        } finally {
            server.state().customerAccountSetting = "enable";
        }

        signIn("jane@example.com", "secret123");
        ShopState.Customer jane = server.state().customerByEmail("jane@example.com");
        List<String> replies = new ArrayList<>();
        Messenger screen = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(m.getData().getString("message"))));
        try {
            new CustomerDeleteHandler(22, screen, RuntimeEnvironment.getApplication(), "Profile", "1").deleteCustomer();
            await("the deletion", () -> !replies.isEmpty());
            assertEquals("Your account has been deleted.", replies.get(0));
            assertTrue(jane.deleted);
            assertFalse(loggedIn());
        } finally {
            jane.deleted = false;
        }
    }

    /** The store's customer-account mode, as the app's proxy reports it (a blocking call, off the main thread). */
    private static Bundle accountMode() throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> new CustomerAccountLoader(RuntimeEnvironment.getApplication()).fetchCustomer()).get();
    }
}
