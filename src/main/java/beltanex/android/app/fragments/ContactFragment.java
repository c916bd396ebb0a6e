package beltanex.android.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.adapter.RowAdapter;
import privaza.android.baselib.cart.AppConfig;

/**
 * How to reach the shop: its name and its contact page on the shop's site.
 */
public class ContactFragment extends RowsFragment {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showHeader(AppConfig.appModel.getName());
        String shopUrl = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE).getString("shop_url", "");
        ArrayList<RowAdapter.Row> rows = new ArrayList<>();
        if (!TextUtils.isEmpty(shopUrl)) {
            String page = "https://" + shopUrl + "/pages/contact";
            rows.add(new RowAdapter.Row(getString(R.string.contact_page), page, null,
                    () -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)))));
        }
        showRows(rows, "");
    }
}
