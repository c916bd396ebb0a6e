/*
 * Builds one tappable text row for each way to reach the shop. Email and phone come from the JSON
 * stored under contactUs, and the contact page row comes from shop_url. Each row keeps its intent
 * and starts it on tap. A missing or empty value adds no row.
 */
package beltanex.android.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import beltanex.android.app.R;

/**
 * How to reach the shop, from the store settings' contact entry (preference "contactUs"): its
 * email, which opens a mail to it, its phone, which opens the dialer, and the shop's contact page.
 */
public class ContactUsActivity extends BaseShopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setHtmlTitle(Html.fromHtml(getString(R.string.contact_us)));
        LinearLayout rows = findViewById(R.id.contact_us_rows);
        try {
            // A missing key parses as {}. Bad JSON is caught below and skips only the email and
            // phone rows; the contact page row is still added.
            JSONObject contact = new JSONObject(preferences.getString("contactUs", "{}"));
            String email = contact.optString("email");
            String phone = contact.optString("phone");
            if (!TextUtils.isEmpty(email)) {
                // A mailto: URI with ACTION_SENDTO limits the choice to mail apps.
                addRow(rows, email, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
            }
            if (!TextUtils.isEmpty(phone)) {
                addRow(rows, phone, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String shopUrl = preferences.getString("shop_url", "");
        if (!TextUtils.isEmpty(shopUrl)) {
            // The page address is the stored shop_url as host, with the fixed path /pages/contact
            // over https.
            addRow(rows, getString(R.string.contact_page), new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + shopUrl + "/pages/contact")));
        }
    }

    private void addRow(LinearLayout rows, String text, Intent action) {
        TextView row = new TextView(this);
        row.setText(text);
        // Padding is in raw pixels, 24 above and below each row.
        row.setPadding(0, 24, 0, 24);
        row.setOnClickListener(v -> startActivity(action));
        rows.addView(row);
    }
}
