/*
 * Drives the sign-in screen for tests as a user would. openLogin reaches it through the Account
 * feature, logIn fills in its two fields and taps Login, and signIn chains both and waits for the
 * screen to finish. loggedIn reads the app's own session flag, so a test can check the outcome
 * without looking at any screen.
 */
package beltanex.android.app.account;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.ScreenTestSupport.tap;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import beltanex.android.app.R;
import beltanex.android.app.activities.LoginActivity;
import ecommerce.plobalapps.shopify.common.Utility;

/** The account's own steps: the sign-in screen opened from the Account feature, an email and password given in it. */
public final class AccountTestSupport {
    private AccountTestSupport() {
    }

    /** The main screen's Account, then its "Sign in" row: the sign-in screen. */
    public static LoginActivity openLogin(Intent mainScreen) {
        // The cast holds only while the Sign in row opens a LoginActivity; any other screen ends
        // the test with a ClassCastException.
        return (LoginActivity) openRow(openFeature(mainScreen, "Account"), "Sign in");
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The email and password typed in the sign-in screen, and Login tapped. */
    public static void logIn(Activity screen, String email, String password) {
        type(screen, R.id.editTxt_edit_username, email);
        type(screen, R.id.editTxt_password, password);
        tap(screen.findViewById(R.id.btn_login));
    }

    /** Signs the customer in as a user does: Account, Sign in, the email and password, Login; back on the Account screen once the sign-in is done. */
    public static void signIn(Intent mainScreen, String email, String password) {
        LoginActivity login = openLogin(mainScreen);
        logIn(login, email, password);
        // The screen finishing is the only sign awaited that the login went through, so a refused
        // login, which leaves the screen open, keeps this wait unmet.
        await("the sign-in", login::isFinishing);
    }

    static boolean loggedIn() {
        return Utility.getInstance(RuntimeEnvironment.getApplication()).IsUserLoggedIn();
    }
}
