package beltanex.android.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import beltanex.android.app.R;
import beltanex.android.app.activities.ForgotPasswordActivity;
import beltanex.android.app.activities.GuestLoginActivity;
import beltanex.android.app.activities.LoginActivity;
import beltanex.android.app.activities.LoginRegisterActivity;
import beltanex.android.app.activities.SplashActivity;
import ecommerce.plobalapps.shopify.account.CustomerDeleteHandler;
import ecommerce.plobalapps.shopify.account.CustomerLoginTask;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.account.CustomerAccountLoader;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.callback.TaskCallback;
import standin.ShopState;
import standin.StandInServer;

/** Jobs 6, 7, 12 and 13: sign-in with email and password, registration, forgotten password, guest, session. */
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

    static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what + "; toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /** The launcher stores the shop's settings; then the profile's "Sign in" row opens the sign-in screen. */
    static LoginActivity openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("the store's settings", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void logIn(LoginActivity screen, String email, String password) {
        type(screen, R.id.editTxt_edit_username, email);
        type(screen, R.id.editTxt_password, password);
        screen.findViewById(R.id.btn_login).performClick();
    }

    private static boolean loggedIn() {
        return Utility.getInstance(RuntimeEnvironment.getApplication()).IsUserLoggedIn();
    }

    @Test
    public void emailAndPasswordSignTheCustomerIn() {
        LoginActivity screen = openLogin();
        logIn(screen, "jane@example.com", "secret123");
        await("the sign-in", screen::isFinishing);
        assertTrue(loggedIn());
        assertEquals("jane@example.com", Utility.getInstance(screen).getKeyValuePair("EMAIL"));
        assertTrue(server.requests("hooks.app-maker.example").stream().anyMatch(r -> r.body.contains("\"event\":\"login\"") && r.body.contains("jane@example.com")));
    }

    @Test
    public void aWrongPasswordShowsTheShopsAnswer() {
        LoginActivity screen = openLogin();
        logIn(screen, "jane@example.com", "wrong-pass");
        await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unidentified customer", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(loggedIn());
    }

    @Test
    public void aMalformedEmailIsRefusedBeforeAnyRequest() {
        LoginActivity screen = openLogin();
        int before = server.requests("graphql").size();
        logIn(screen, "jane@example", "secret123");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.please_enter_valid_email),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.login_username_TextInputLayout)).getError()));
        assertEquals(before, server.requests("graphql").size());
    }

    @Test
    public void aNewCustomerRegistersThroughTheFormThenSignsOutAndInAgain() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btnRegister_ActivityLogin).performClick();
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class, open).setup().get();
        ViewGroup form = register.findViewById(R.id.layout_register_details);
        await("the form", () -> form.getChildCount() == 7);
        String[] values = {"Ann", "Lee", "ann@example.com", "5550101234", "pass12345", "pass12345"};
        for (int i = 0; i < values.length; i++) {
            field(form.getChildAt(i)).setText(values[i]);
        }
        ((CheckBox) register.findViewById(R.id.ui_checkbox)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        await("the new account", register::isFinishing);
        assertEquals("Ann", server.state().customerByEmail("ann@example.com").firstName);
        assertTrue(loggedIn());

        Utility.getInstance(register).logoutLocally();
        assertFalse(loggedIn());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(again, "ann@example.com", "pass12345");
        await("the sign-in", again::isFinishing);
        assertEquals("ann@example.com", Utility.getInstance(again).getKeyValuePair("EMAIL"));
    }

    @Test
    public void aForgottenPasswordSendsTheResetEmail() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.txtView_forgot_password).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(forgot, R.id.editTxt_forgot_password_email, "jane@example.com");
        forgot.findViewById(R.id.btn_send_reset_link).performClick();
        await("the shop's answer", () -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(List.of("jane@example.com"), server.state().recoveryEmails);
        AlertDialog answer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(forgot.getString(R.string.reset_link_sent), shadowOf(answer).getMessage().toString());
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void aGuestContinuesWithAnEmailAlone() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.checkoutAsGuestButton).performClick();
        ShadowActivity.IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
        GuestLoginActivity guest = Robolectric.buildActivity(GuestLoginActivity.class, open.intent).setup().get();
        type(guest, R.id.editTxt_guest_email, "guest@example.com");
        guest.findViewById(R.id.btn_guest_continue).performClick();
        assertTrue(guest.isFinishing());
        shadowOf(login).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(guest).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(10, shadowOf(login).getResultIntent().getIntExtra("login", 0));
        assertEquals("guest@example.com", SDKUtility.getInstance(login).getGuestEmail());
        assertFalse(loggedIn());
    }

    @Test
    public void theSessionIsRefreshedTheAccountModeCheckedAndTheAccountDeleted() throws Exception {
        logIn(openLogin(), "jane@example.com", "secret123");
        await("the sign-in", AccountTest::loggedIn);
        ShopState.Customer jane = server.state().customerByEmail("jane@example.com");
        jane.firstName = "Janet";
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

        Bundle mode = Executors.newSingleThreadExecutor().submit(() -> new CustomerAccountLoader(RuntimeEnvironment.getApplication()).fetchCustomer()).get();
        assertTrue(mode.getBoolean("REQUEST_STATUS"));
        assertTrue(mode.getBoolean(RuntimeEnvironment.getApplication().getString(R.string.isLoggedIn)));

        List<String> replies = new ArrayList<>();
        Messenger screen = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(m.getData().getString("message"))));
        try {
            new CustomerDeleteHandler(22, screen, RuntimeEnvironment.getApplication(), "Profile", "1").deleteCustomer();
            await("the deletion", () -> !replies.isEmpty());
            assertEquals("Your account has been deleted.", replies.get(0));
            assertTrue(jane.deleted);
        } finally {
            jane.deleted = false;
            jane.firstName = "Jane";
        }
    }

    private static EditText field(View row) {
        if (row instanceof EditText) {
            return (EditText) row;
        }
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            EditText found = field(((ViewGroup) row).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
