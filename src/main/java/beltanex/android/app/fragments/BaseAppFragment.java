/*
 * Gives fragments built on it shared preference helpers, a custom toast, an HTML message dialog
 * and an in-app update prompt that uses the Play app update API. onCreate reads the host activity,
 * the singletons and the preference file. It then asks Play for update info, but only when some
 * fragment in the activity is visible, that fragment is not a CategoryListFragment, and the stored
 * prompt counter is at most 3. A flexible update is offered once per process through a snackbar,
 * and tapping it starts the update flow. A finished download, reported either by that info or by
 * the install listener registered in onStart, shows a second snackbar that completes the install.
 */
package beltanex.android.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import ecommerce.privaza.shopify.common.PAEventLogger;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.fragments.category.CategoryListFragment;
import beltanex.android.app.view.SnackbarNotifier;

import privaza.android.baselib.callback.LogoutCallback;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.SharedPreferenceUtility;
import privaza.android.baselib.network.NetworkStatusChecker;

public abstract class BaseAppFragment extends Fragment {
    protected PAEventLogger eventLogger;
    public FragmentActivity activity, fragmentActivity;
    protected SharedPreferences prefs;
    protected NetworkStatusChecker sessionManager;
    protected SharedPreferences.Editor prefsEditor;
    protected AnalyticsTracker utils;
    protected AlphaAnimation fadeAnimation;
    private Context context;
    /* In App Update */
    private AppUpdateManager appUpdateManager;
    /**
     * Counts how many times the update snackbar has been offered. It is loaded in onCreate and
     * raised and saved each time the snackbar is offered, and onCreate stops checking for updates
     * once it passes 3.
     */
    protected int tapCount;
    final String tapCountKey = "tap_count";
    /**
     * Static, so every instance in the process shares it: once one fragment has offered the update
     * snackbar, no other instance offers it again until the process restarts.
     */
    private static boolean updateDialogShown;
    /**
     * Static flag set when an update download has finished, whether the install listener or the
     * update info check reported it.
     */
    protected static boolean installReady;
    protected final int pendingStatus = 10;
    /**
     * Compared with the raw status code that the install listener reports; only this value leads
     * to the install snackbar.
     */
    protected final int downloadedStatus = 11;
    /**
     * A single listener object is kept so that registerListener and unregisterListener receive the
     * same instance.
     */
    private final InstallStateUpdatedListener installStateListener = state -> onInstallStateChanged(state);

    /**
     * Called for every install state change the listener receives; other states, such as progress
     * updates, are ignored here.
     */
    private void onInstallStateChanged(InstallState state) {
        if (state.installStatus() == downloadedStatus) {
            installReady = true;
            AppLog.log("TAG", "App Update Downloaded");
            showInstallUpdateSnackbar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields refer to the same host activity, which is available here because onCreate
        // follows attachment.
        activity = fragmentActivity = getActivity();
        eventLogger = PAEventLogger.getInstance(activity.getApplicationContext());
        fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
        // Mode 0 is Context.MODE_PRIVATE, and the file is named after the package, so every
        // fragment built on this class reads and writes one shared preference file.
        prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        prefsEditor = prefs.edit();
        utils = AnalyticsTracker.getInstance(activity.getApplicationContext());
        sessionManager = NetworkStatusChecker.getInstance(activity.getApplicationContext());
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
        // Read from preferences named after the package; a missing value counts as 0.
        tapCount = SharedPreferenceUtility.getInstance().getInt(getActivity(), getActivity().getPackageName(), tapCountKey, 0);
        // Example: a stored count of 3 still passes, the prompt raises it to 4 and saves it, and
        // on later launches no update check runs from here.
        if (getVisibleFragment() != null &&
                !(getVisibleFragment() instanceof CategoryListFragment) &&
                tapCount <= 3) {
            checkForAppUpdate();
        }
    }

    protected void showToast(String message) {
        Toast toast = new Toast(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        toast.setView(layout);
        // Haptic feedback fires only when the haptic_feedback preference is true; the constant is
        // passed straight to View.performHapticFeedback.
        performHaptic(layout, 17);
        toast.show();
    }

    public void saveStringPref(String key, String val) {
        // A null or empty key is ignored, so nothing is written under an empty name.
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        editor.apply();
    }

    /**
     * Unlike the other helpers, this writes to a separate private file chosen by name and does not
     * check the key.
     */
    public void saveStringToNamedPrefs(String preferenceName, String key,
                                       String value) {
        SharedPreferences.Editor editor = activity
                .getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }


    public String getStringPref(String key, String val) {
        // An empty key returns an empty string, not the caller's default.
        if (TextUtils.isEmpty(key)) return "";
        return prefs.getString(key, val);
    }


    public void saveBooleanPref(String key, boolean value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        if (TextUtils.isEmpty(key))
            return defValue;
        return prefs.getBoolean(key, defValue);
    }

    public boolean isHapticEnabled() {
        boolean isEnabled = getBooleanPref("haptic_feedback", false);
        return isEnabled;
    }

    public void performHaptic(View v, int feedbackConstants) {
        if (v != null && isHapticEnabled()) v.performHapticFeedback(feedbackConstants);
    }

    protected void showMessageDialog(final String message, boolean cancellable, final LogoutCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        // The message is parsed as HTML, so markup in it renders as formatting.
        builder.setMessage(Html.fromHtml(message));
        // Back press and outside touches cannot close the dialog unless cancellable is true, which
        // also adds a Cancel button.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        int which) {
                        // The callback runs before the dialog closes; with a null callback the
                        // button only closes the dialog.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        dialog.dismiss();

                    }
                });

        if (cancellable) {
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                        }
                    });
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    private void checkForAppUpdate() {
        try {
            // context is set in onAttach and cleared in onDetach, so the request is only made
            // while the fragment is attached.
            if (null != context) {
                Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                // The result arrives asynchronously and only success is handled; the catch below
                // only sees exceptions thrown while starting the request.
                appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> onUpdateInfoResult(appUpdateInfo));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onUpdateInfoResult(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo != null) {
            // An update is offered only when Play reports one available and it has not been
            // downloaded yet; a downloaded one goes straight to the install snackbar.
            if (appUpdateInfo.updateAvailability() == com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.installStatus() != InstallStatus.DOWNLOADED) {
                boolean isFlexibleAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);
                // Only the flexible type is offered, so an update that allows only immediate
                // installs is skipped without a log line.
                if (isFlexibleAllowed) {
                    AppLog.log("TAG", "Update available" + appUpdateInfo.packageName() + appUpdateInfo.availableVersionCode());
                    // The available version code is stored under latest_app_version in preferences
                    // named after the update's package.
                    SharedPreferenceUtility.getInstance().putInt(activity, appUpdateInfo.packageName(), "latest_app_version",
                            appUpdateInfo.availableVersionCode());
                    // The counter is raised and saved before the snackbar appears, so a prompt the
                    // user ignores still counts toward the limit checked in onCreate.
                    if (!updateDialogShown) {
                        ++tapCount;
                        SharedPreferenceUtility.getInstance().putInt(activity, appUpdateInfo.packageName(), tapCountKey, tapCount);
                        updateDialogShown = true;
                        // The info can arrive after the user has left, so the snackbar is shown
                        // only while the fragment is added; the counter and the flag are updated
                        // either way.
                        if (activity != null && getActivity() != null && isAdded() && !isDetached()) {
                            new SnackbarNotifier(activity, R.layout.dialog_inappupdate, activity.findViewById(android.R.id.content), v -> startUpdateFlow(appUpdateInfo, v)).show();
                        }
                    }
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                installReady = true;
                showInstallUpdateSnackbar();
            } else {
                AppLog.log("TAG", "No Update available");
            }
        }
    }

    private void startUpdateFlow(final AppUpdateInfo appUpdateInfo,
                                 final View view) {
        // If the flow cannot be launched, the error is only logged and no retry is made.
        try {
            // 4244 is the request code of the update flow
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 4244);
        } catch (IntentSender.SendIntentException e) {
            AppLog.log("TAG", e.getMessage());
        }
    }

    private void showInstallUpdateSnackbar() {
        // Skipped once the fragment is detached or not added, since a download can finish after
        // the user has left the screen.
        if (activity != null && isAdded() && !isDetached()) {
            new SnackbarNotifier(activity, R.layout.dialog_install, activity.findViewById(android.R.id.content), v -> completeInstall(v)).show();
        }
    }

    private void completeInstall(final View view) {
        // The click is reported to analytics before completeUpdate asks Play to install the
        // downloaded update and restart the app.
        eventLogger.sendInAppUpdateClickedEvent(activity, "Home", 28L);
        appUpdateManager.completeUpdate();
    }

    public Fragment getVisibleFragment(){
        // Returns the first visible fragment in the fragment manager's list order, or null if none
        // is visible.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and removed only in onDestroy, so install states keep arriving
        // while the fragment is stopped.
        appUpdateManager.registerListener(installStateListener);
    }

    @Override
    public void onDestroy() {
        appUpdateManager.unregisterListener(installStateListener);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this makes any later update check send no request.
        context = null;
    }
}
