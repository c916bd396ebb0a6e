/*
 * Shows a header with the shop name from AppConfig and one row that pairs the app's name with its
 * installed version name. Both are drawn through the row display inherited from RowsFragment.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.adapter.RowAdapter;
import privaza.android.baselib.cart.AppConfig;

/**
 * About the app: the shop's name and the app's version.
 */
public class AboutFragment extends RowsFragment {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showHeader(AppConfig.appModel.getName());
        // Starts empty, so if the package lookup throws, the row is still shown, only without a
        // version.
        String version = "";
        try {
            // Flags of 0 ask for basic package info only, which is enough to read versionName for
            // this app's own package.
            version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        ArrayList<RowAdapter.Row> rows = new ArrayList<>();
        // String.valueOf turns a null versionName into the text "null" instead of throwing.
        rows.add(new RowAdapter.Row(getString(R.string.app_name), getString(R.string.app_version, String.valueOf(version)), null, null));
        showRows(rows, "");
    }
}
