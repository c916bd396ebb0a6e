/*
 * Sets up app-wide services once per process in onCreate: the static instance, API credentials,
 * the Facebook SDK, notification channels and the inbox style, then a receiver for
 * "logout_broadcast". getInstance hands out that static instance, so it is null until onCreate
 * starts. isLoggedIn and checkLogin give the same answer, and WorkManager takes its configuration
 * from getWorkManagerConfiguration.
 */
package beltanex.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.facebook.FacebookSdk;

import beltanex.android.app.helpers.StoreHelper;
import ecommerce.plobalapps.shopify.account.ReplyDispatcher;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.cart.ApiCredentials;

/**
 * The app: loads the build's API credentials, starts the Facebook SDK (app id and client token in
 * the manifest), answers whether a customer is signed in and signs the customer out when the
 * store's account mode asks to. It gives the background work (the payment poller) its default
 * settings when that work first starts.
 */
public class MyApplication extends Application implements Configuration.Provider {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance answers from here on, even while the setup calls below
        // run.
        instance = this;
        ApiCredentials.load(this);
        FacebookSdk.sdkInitialize(this);
        StoreHelper.INSTANCE.createNotificationChannels(this);
        StoreHelper.INSTANCE.applyInboxStyle(this, getString(R.string.app_name));
        // the store's account mode enable_logout (CustomerAccountLoader) signs the customer out
        BroadcastReceiver logout = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast builds a fresh ReplyDispatcher with the receiving context and
                // dispatches it at once.
                new ReplyDispatcher(23, null, context, "").dispatch();
            }
        };
        // Context.RECEIVER_NOT_EXPORTED exists from API 33; with it the receiver takes only
        // broadcasts from this app or the system, while older versions register without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(logout, new IntentFilter("logout_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logout, new IntentFilter("logout_broadcast"));
        }
    }

    /** A customer is signed in when the stored customer details hold a customer id. */
    public boolean isLoggedIn(Activity activity) {
        // A null activity falls back to the application context, so callers without a screen can
        // still ask.
        return Utility.getInstance(activity == null ? this : activity).IsUserLoggedIn();
    }

    public boolean checkLogin(Activity activity) {
        return isLoggedIn(activity);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // An empty builder, so WorkManager runs with its default settings.
        return new Configuration.Builder().build();
    }
}
