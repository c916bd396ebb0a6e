/*
 * Loads the shop's checkout page in a WebView and watches each page that starts loading. The first
 * thank-you or order page runs onCheckoutPageDone, which fetches the checkout once, starts the
 * payment poller through pollPayment when no order is seen yet, and ends the host through close.
 * The static active flag is raised when the view is created and lowered in onDestroy.
 */
package beltanex.android.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.json.JSONObject;

import beltanex.android.app.R;
import beltanex.android.app.workmanager.PollingWorkManager;
import ecommerce.plobalapps.shopify.tasks.FetchCheckoutTask;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.PaymentOptionsModel;

/**
 * The shop's own checkout page for a payment the app does not take itself: the page given as
 * elements_json.webview_url of the feature (the bank's page of a 3-D Secure payment), else the
 * current checkout's web page. When the page reaches the shop's thank-you or order page, the
 * checkout is asked for again and the screen closes with the order (extra orderId, the order's id)
 * or, when no order is there yet, with the page it reached (extra url) while the payment poller
 * waits for the payment. isActive tells the checkout screen that such a page was opened and its
 * result belongs to it.
 */
public class CheckoutWebViewFragment extends BaseAppFragment {
    /**
     * Static, so it is shared by every instance and read without one; it stays true from view
     * creation until onDestroy.
     */
    private static boolean active;
    /**
     * Both "/thank_you" and "/orders/" pages, or a page that starts again, would otherwise fetch
     * the checkout and close the screen more than once.
     */
    private boolean finished;
    /**
     * Kept so the fetch callback and pollPayment can still reach SDKUtility, WorkManager and
     * resources after the fragment has left its activity.
     */
    private Context appContext;
    private PaymentOptionsModel paymentModel;

    public static boolean isActive() {
        return active;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = null;
        Bundle args = getArguments();
        if (args != null) {
            paymentModel = args.getParcelable(getString(R.string.tag_payment_model));
            try {
                // Missing feature_details parses as "{}" and gives no URL; a parse error is
                // printed and falls back the same way.
                JSONObject feature = new JSONObject(args.getString("feature_details", "{}"));
                JSONObject elements = feature.optJSONObject("elements_json");
                if (elements != null) {
                    url = elements.optString("webview_url", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Checkout checkout = SDKUtility.getInstance(requireContext()).getCheckoutNew();
        // When no page is configured the checkout's own web URL is used; if both are missing, the
        // WebView stays blank.
        if (TextUtils.isEmpty(url) && checkout != null) {
            url = checkout.webUrl;
        }
        active = true;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                // Matched by substring, so for example a page path ending in "/thank_you" or one
                // containing "/orders/" both end the checkout.
                if (pageUrl != null && (pageUrl.contains("/thank_you") || pageUrl.contains("/orders/"))) {
                    onCheckoutPageDone(pageUrl);
                }
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /** The shop's page says the checkout is done: the screen closes with the order it became. */
    private void onCheckoutPageDone(String pageUrl) {
        if (finished) {
            return;
        }
        finished = true;
        appContext = requireContext().getApplicationContext();
        // The checkout is fetched again because only the fetched copy shows whether an order now
        // exists.
        new FetchCheckoutTask(-1, null, appContext, null, false, "", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                Checkout checkout = SDKUtility.getInstance(appContext).getCheckoutNew();
                Intent data = new Intent();
                if (checkout != null && checkout.order != null) {
                    data.putExtra("orderId", checkout.order.orderId.toString());
                } else {
                    data.putExtra("url", pageUrl);
                    // The poller is queued before the screen closes, so the payment keeps being
                    // followed after the screen has gone.
                    pollPayment();
                }
                close(data);
            }

            @Override
            public void onTaskFailed(Object error) {
                // A failed fetch is handled like a missing order: polling starts and the page
                // reached is returned.
                pollPayment();
                close(new Intent().putExtra("url", pageUrl));
            }
        }).start();
    }

    /** The payment is not seen yet: the payment poller follows the checkout until it is paid. */
    private void pollPayment() {
        // Without a payment model the JSON stays empty and is passed on as an empty string.
        JSONObject payment = new JSONObject();
        try {
            if (paymentModel != null) {
                payment.put("name", paymentModel.getName()).put("id", paymentModel.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null order id is passed to the poller as an empty string.
        String orderId = SDKUtility.getInstance(appContext).getOrderId();
        Data input = new Data.Builder()
                .putString("order_id", orderId == null ? "" : orderId)
                .putBoolean("webViewCheckout", true)
                .putBoolean("is_from_buy_now", getArguments() != null && getArguments().getBoolean(appContext.getString(R.string.tag_is_from_buy_now), false))
                .putString("checkout_payment_model", payment.length() > 0 ? payment.toString() : "")
                .build();
        // The work has a unique name with REPLACE, so a poller already queued under that name
        // gives way to this one.
        WorkManager.getInstance(appContext).enqueueUniqueWork(PollingWorkManager.NAME, ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(PollingWorkManager.class).setInputData(input).build());
    }

    private void close(Intent data) {
        Activity host = getActivity();
        // Without a host the result is dropped, though any poller already queued keeps running.
        if (host == null) {
            return;
        }
        if (paymentModel != null) {
            // The payment model goes back with the result so the caller knows which payment it
            // was.
            data.putExtra(getString(R.string.tag_payment_model), (android.os.Parcelable) paymentModel);
        }
        host.setResult(Activity.RESULT_OK, data);
        host.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only here, so isActive stays true for as long as the fragment exists, even after
        // its result has been sent.
        active = false;
    }
}
