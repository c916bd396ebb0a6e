/*
 * Builds the account screen's rows from the stored sign-in state: refresh picks a header and
 * either the signed-in actions or the sign-in and registration entries, then hands them to this
 * fragment's own adapter. onViewCreated swaps in that adapter, registers a local receiver for
 * "user_update_broadcast" and draws once; onDestroyView unregisters it, so every broadcast in
 * between redraws the list. Row taps open a container screen described by a small JSON object,
 * open a login activity, or send a numbered request to the host activity.
 */
package beltanex.android.app.fragments;

import android.content.BroadcastReceiver;
import beltanex.android.app.activities.LoginRegisterActivity;
import beltanex.android.app.activities.LoginActivity;
import beltanex.android.app.activities.MainActivityContainer;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.util.ArrayList;

import beltanex.android.app.MyApplication;
import beltanex.android.app.R;
import beltanex.android.app.activities.BaseShopActivity;
import beltanex.android.app.adapter.RowAdapter;

/**
 * The customer's account: who is signed in, with their orders, profile and sign-out; or sign-in
 * and registration when nobody is. It redraws when the signed-in customer changes.
 */
public class ProfileFragment extends RowsFragment implements RefreshableFragment {

    /** The profile's rows; the fragment is where its actions go. */
    public static class ProfileAdapter extends RowAdapter {
        public final ProfileFragment fragment;

        ProfileAdapter(ProfileFragment fragment) {
            this.fragment = fragment;
        }
    }

    private ProfileAdapter profileAdapter;

    /**
     * Any user-update broadcast rebuilds every row, so the list follows sign-in and sign-out
     * without the screen being reopened.
     */
    private final BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the rowAdapter the base class attached in onCreateView; refresh fills only
        // profileAdapter, so this must run before the first refresh.
        profileAdapter = new ProfileAdapter(this);
        recyclerView.setAdapter(profileAdapter);
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
        refresh();
    }

    @Override
    public void refresh() {
        // The list is rebuilt from nothing on each call, so rows never pile up across refreshes.
        ArrayList<RowAdapter.Row> rows = new ArrayList<>();
        // The config's account.favourites turns the wishlist on.
        if (prefs.getBoolean(getString(R.string.pref_is_wishlist), false)) {
            rows.add(new RowAdapter.Row(getString(R.string.wishlist), null, null, () -> openContainer("CONTAINER_WISHLIST", getString(R.string.wishlist))));
        }
        if (MyApplication.getInstance().isLoggedIn(getActivity())) {
            android.content.SharedPreferences user = requireContext().getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE);
            // trim drops the joining space when a name part is missing: an empty first name and
            // "Doe" give " Doe", trimmed to "Doe". The email goes on a second line.
            showHeader((user.getString("FIRSTNAME", "") + " " + user.getString("LASTNAME", "")).trim() + "\n" + user.getString("EMAIL", ""));
            rows.add(new RowAdapter.Row(getString(R.string.my_orders), null, null, () -> openContainer("CONTAINER_MY_ORDERS", getString(R.string.my_orders))));
            rows.add(new RowAdapter.Row(getString(R.string.edit_profile), null, null, () -> openContainer("0", getString(R.string.edit_profile))));
            rows.add(new RowAdapter.Row(getString(R.string.sign_out), null, null, this::signOut));
        } else {
            showHeader(getString(R.string.not_signed_in));
            rows.add(new RowAdapter.Row(getString(R.string.sign_in), null, null, () -> openScreen(LoginActivity.class)));
            rows.add(new RowAdapter.Row(getString(R.string.create_account), null, null, () -> openScreen(LoginRegisterActivity.class)));
        }
        profileAdapter.setRows(rows);
    }

    private void openContainer(String containerId, String title) {
        try {
            JSONObject featureDetails = new JSONObject();
            featureDetails.put("feature_name", title);
            featureDetails.put("container_id", containerId);
            Intent intent = new Intent(requireContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", featureDetails.toString());
            startActivity(intent);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    private void openScreen(Class<?> activityClass) {
        Intent intent = new Intent(requireContext(), activityClass);
        // Marks this profile screen as the source for the login or registration screen being
        // opened.
        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_my_profile));
        startActivity(intent);
    }

    /** Signing out is request 23 of the background service, from this screen. */
    private void signOut() {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_my_profile));
        onCartEvent(23, bundle);
    }

    /** Passes a request of this screen (e.g. 9 for a cart line) to the host's background service. */
    public void onCartEvent(int what, Bundle bundle) {
        // A host that is not a BaseShopActivity, or no host at all (a null getActivity() fails
        // instanceof), drops the request silently.
        if (getActivity() instanceof BaseShopActivity) {
            ((BaseShopActivity) getActivity()).sendMessage(what, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown, matching the registration in onViewCreated.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(userUpdateReceiver);
        super.onDestroyView();
    }
}
