/*
 * Static helpers that each fetch the shared AnalyticsTracker and forward one call to it, so
 * screens never hold the tracker themselves. Several names are aliases of another helper: track
 * and logPageView go to trackScreen, logScreenEvent to logScreenView, maskCardNumber to maskCard.
 * Helpers without a Context reach the tracker through MyApplication.getInstance, so they depend on
 * the application having run its onCreate.
 */
package beltanex.android.app.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

import beltanex.android.app.MyApplication;
import privaza.android.baselib.cart.AnalyticsTracker;

/**
 * The screens' static shortcuts to the app's AnalyticsTracker: screen and event tracking, and
 * the store's money, card and email formats.
 */
public class Analytics {

    /**
     * The no-Context form uses the Application kept by MyApplication, so it works from any class
     * once the application has started.
     */
    private static AnalyticsTracker tracker() {
        return AnalyticsTracker.getInstance(MyApplication.getInstance());
    }

    /**
     * Passes the application context rather than the caller's, so the same context reaches the
     * tracker whichever screen calls.
     */
    private static AnalyticsTracker tracker(Context context) {
        return AnalyticsTracker.getInstance(context.getApplicationContext());
    }

    // ---- tracking ----

    public static void trackScreen(String screenName, Activity activity) {
        // trackScreen is the one screen call with an activity; track and logPageView below forward
        // to it with the same arguments.
        tracker(activity).trackScreen(screenName, activity);
    }

    public static void track(String screenName, Activity activity) {
        trackScreen(screenName, activity);
    }

    public static void logPageView(String screenName, Activity activity) {
        trackScreen(screenName, activity);
    }

    public static void logScreenView(Map<String, ?> macroAttributes, JSONObject featureDetails) {
        tracker().trackScreen(macroAttributes, featureDetails);
    }

    public static void logScreenEvent(Map<String, ?> macroAttributes, JSONObject featureDetails) {
        // Same call as logScreenView, so it is recorded through the tracker's trackScreen, not
        // trackEvent.
        logScreenView(macroAttributes, featureDetails);
    }

    public static void logEvent(Map<String, ?> macroAttributes, JSONObject featureDetails) {
        tracker().trackEvent(macroAttributes, featureDetails);
    }

    public static void logEvent(String name, Activity activity) {
        // The event goes with null as the tracker's second argument; the activity only picks the
        // context.
        tracker(activity).trackEvent(name, null);
    }

    public static void logFacebookEvent(String name, float value, Bundle params) {
        tracker().logFacebookEvent(name, value, params);
    }

    // ---- checks and settings ----

    public static boolean isValidEmail(String email) {
        return tracker().isValidEmail(email);
    }

    public static int getThemeColor() {
        return tracker().getThemeColor();
    }

    public static JSONObject parseCustomer(String response) {
        return tracker().parseCustomer(response);
    }

    public static String getBaseUrl(Context context) {
        return tracker(context).getBaseUrl(context);
    }

    // ---- formatting ----

    public static String formatPrice(String amount) {
        return tracker().formatPrice(amount);
    }

    public static String formatAmount(String amount) {
        return tracker().formatAmount(amount);
    }

    public static String formatCurrency(String amount, String place) {
        // place goes in as formatPrice's second argument; the one-argument formatPrice above
        // leaves it out.
        return tracker().formatPrice(amount, place);
    }

    /** A card number with all but its last four digits hidden, e.g. "**** 4242". */
    public static String maskCard(String cardNumber) {
        // The prefix is fixed here and the digits come from getCardEnding, so whatever it returns
        // for a short or null number follows the stars.
        return "**** " + tracker().getCardEnding(cardNumber);
    }

    public static String maskCardNumber(String cardNumber) {
        return maskCard(cardNumber);
    }

    /** Text for Html.fromHtml: a missing value gives empty text. */
    public static String prepareHtml(String html) {
        return html == null ? "" : html;
    }
}
