/*
 * Ends the multi-step checkout by fetching the checkout once when the view is created and showing
 * the outcome. The fetch's answer sets orderPlaced, which picks the text, empties the cart through
 * CartResetter on success and is reported to the host. The host reads canNavigateBack to decide
 * whether going back is allowed.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import beltanex.android.app.R;
import beltanex.android.app.helpers.CheckoutListener;
import ecommerce.plobalapps.shopify.tasks.FetchCheckoutTask;
import ecommerce.privaza.shopify.checkout.CartResetter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * The last step of the multi-step checkout: the checkout is asked for again, and the page says
 * thank you with the order number once it became an order (the cart then empties), or that the
 * payment was not completed. The host hears ("checkout_complete_page", payment success or fail).
 * Going back is possible only while no order was placed.
 */
public class CheckoutDefaultFragment extends BaseAppFragment {
    /**
     * False until the fetched answer is recognised as a thank-you, so going back stays possible
     * while loading and after a failed payment.
     */
    private boolean orderPlaced;
    /**
     * Passed to CartResetter, which is told whether the order came from a buy-now purchase.
     */
    private boolean isFromBuyNow;

    public boolean canNavigateBack() {
        return !orderPlaced;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_default, container, false);
        TextView title = rootView.findViewById(R.id.checkout_default_title);
        TextView message = rootView.findViewById(R.id.checkout_default_message);
        View progress = rootView.findViewById(R.id.checkout_default_progress);
        View continueShopping = rootView.findViewById(R.id.checkout_default_continue);
        if (getArguments() != null) {
            isFromBuyNow = getArguments().getBoolean(getString(R.string.tag_is_from_buy_now), false);
        }
        // Either outcome ends with the host activity being closed.
        continueShopping.setOnClickListener(v -> requireActivity().finish());
        // The task gets the application context, while the isAdded checks stop a late answer from
        // touching views after the page has gone.
        new FetchCheckoutTask(-1, null, requireContext().getApplicationContext(), null, false, "", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                continueShopping.setVisibility(View.VISIBLE);
                JSONObject answer = (JSONObject) response;
                // An order is recognised only when the answer's title field equals the thank-you
                // text; any other title, or none at all, counts as an incomplete payment.
                orderPlaced = getString(R.string.title_thank_you).equals(answer.optString(getString(R.string.title)));
                if (orderPlaced) {
                    title.setText(getString(R.string.title_thank_you));
                    // The order number comes from the answer's order id field and is empty when
                    // that field is missing.
                    message.setText(getString(R.string.order_number_is, answer.optString(getString(R.string.order_id))));
                    // The cart is emptied only for a placed order, never after a failed or
                    // incomplete payment.
                    clearCart();
                } else {
                    title.setText(getString(R.string.payment_not_completed));
                }
                report(orderPlaced);
            }

            @Override
            public void onTaskFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                continueShopping.setVisibility(View.VISIBLE);
                title.setText(getString(R.string.payment_not_completed));
                // A failed fetch is shown and reported exactly like an incomplete payment.
                report(false);
            }
        }).start();
        return rootView;
    }

    private void clearCart() {
        // The reset's result and error are both ignored, so the page shows nothing whatever the
        // outcome.
        new CartResetter(requireContext().getApplicationContext(), isFromBuyNow).clearCheckout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> { }, error -> { });
    }

    private void report(boolean success) {
        // Hosts that do not implement CheckoutListener get no status.
        if (getActivity() instanceof CheckoutListener) {
            ((CheckoutListener) getActivity()).onPageStatus("checkout_complete_page",
                    getString(success ? R.string.action_payment_success : R.string.action_payment_fail));
        }
    }
}
