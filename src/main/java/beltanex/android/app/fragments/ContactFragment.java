/*
 * Builds contact rows and hands them to showRows: an email row that starts a mail compose, a phone
 * row that opens the dialer, and a row that opens the shop's contact web page. Email and phone
 * come from the JSON in prefs under "contactUs". The site host comes from "shop_url" in the
 * preferences file named after the package.
 */
package beltanex.android.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.adapter.RowAdapter;
import privaza.android.baselib.cart.AppConfig;

/**
 * How to reach the shop: its name, the email and phone of the store settings' contact entry
 * (preference "contactUs"), which open a mail and the dialer, and its contact page on the shop's site.
 */
public class ContactFragment extends RowsFragment {

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showHeader(AppConfig.appModel.getName());
        String shopUrl = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE).getString("shop_url", "");
        ArrayList<RowAdapter.Row> rows = new ArrayList<>();
        try {
            // A malformed entry throws here and drops the email and phone rows. The contact page
            // row below is still added, because it sits outside the try.
            JSONObject contact = new JSONObject(prefs.getString("contactUs", "{}"));
            String email = contact.optString("email"), phone = contact.optString("phone");
            // optString gives "" for an absent key, so a missing email or phone just leaves its
            // row out.
            if (!TextUtils.isEmpty(email)) {
                rows.add(new RowAdapter.Row(getString(R.string.email), email, null,
                        () -> startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)))));
            }
            if (!TextUtils.isEmpty(phone)) {
                rows.add(new RowAdapter.Row(getString(R.string.address_phone), phone, null,
                        () -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(shopUrl)) {
            String page = "https://" + shopUrl + "/pages/contact";
            rows.add(new RowAdapter.Row(getString(R.string.contact_page), page, null,
                    () -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)))));
        }
        showRows(rows, "");
    }
}
