/*
 * Gives the app's bottom sheets shared helpers that onCreate prepares, so subclasses may use these
 * fields only from onCreate onward. showToast and showMessage are the shared ways of telling the
 * user something.
 */
package beltanex.android.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import beltanex.android.app.R;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * Base of the app's bottom sheets: the app's preferences, network check, helper and tap fade,
 * and short messages to the user.
 */
public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    protected SharedPreferences preferences;
    protected NetworkStatusChecker networkChecker;
    protected AnalyticsTracker appUtility;
    protected Animation fadeAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, which outlives the sheet's activity, is the one passed to
        // preferences and to the shared helper instances.
        Context context = requireContext().getApplicationContext();
        // The preferences file is named after the app's package and opened in private mode.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        networkChecker = NetworkStatusChecker.getInstance(context);
        appUtility = AnalyticsTracker.getInstance(context);
        // The fade runs from full to half opacity over 150 ms; it is only built here, and
        // subclasses start it.
        fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeAnimation.setDuration(150);
    }

    protected void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** The message (HTML) in a dialog closed with OK. */
    protected void showMessage(String message) {
        // A null message shows an empty dialog rather than passing null to Html.fromHtml.
        new AlertDialog.Builder(requireContext())
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setPositiveButton(getString(R.string.Ok), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
