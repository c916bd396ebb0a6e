package beltanex.android.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * Base of the app's bottom sheets: the app's preferences, the network check, the analytics and
 * formatting helper, the tap animation and short messages.
 */
public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    protected SharedPreferences preferences;
    protected NetworkStatusChecker networkChecker;
    protected AnalyticsTracker appUtility;
    protected Animation fadeAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = requireContext().getApplicationContext();
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        networkChecker = NetworkStatusChecker.getInstance(context);
        appUtility = AnalyticsTracker.getInstance(context);
        fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeAnimation.setDuration(150);
    }

    public void showToast(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }
}
