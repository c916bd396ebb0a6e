package beltanex.android.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import beltanex.android.app.R;
import beltanex.android.app.activities.LoginActivity;
import beltanex.android.app.activities.LoginRegisterActivity;
import beltanex.android.app.activities.SplashActivity;
import ecommerce.plobalapps.shopify.common.Utility;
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
