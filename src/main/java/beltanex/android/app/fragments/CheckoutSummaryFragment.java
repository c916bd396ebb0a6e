/*
 * Shows the current checkout as a page and keeps it up to date. onCreateView sets the binding and
 * the SDKUtility singleton, wires the two code rows and Continue, and fills the page once through
 * refresh. refresh reads the lines, the address, the order rows, the local discount and paymentDue
 * from SDKUtility on each call, and rebuilds the views from them. The code sheet sends the entered
 * code through ApplyCouponTask; when it succeeds, refresh runs again, so the page shows what the
 * shop now holds.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.adapter.LineItemsAdapter;
import beltanex.android.app.binding.SummaryBinding;
import beltanex.android.app.helpers.CheckoutListener;
import ecommerce.privaza.shopify.account.ApplyCouponTask;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.OrderDetailsItemModel;

/**
 * The second step of the multi-step checkout: the checkout's lines, its shipping address, the
 * order rows (subtotal, discount, shipping, tax, gift cards) and the amount due, with a coupon or
 * gift card code to apply. Continue leads to the payment options.
 */
public class CheckoutSummaryFragment extends BaseAppFragment {
    /**
     * Null until onCreateView runs; refresh checks it, so a call made before the view exists does
     * nothing.
     */
    private SummaryBinding binding;
    /**
     * Set in onCreateView; it holds the checkout, the order rows and the local discount that each
     * refresh reads.
     */
    private SDKUtility sdkUtility;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.summary, container, false);
        sdkUtility = SDKUtility.getInstance(requireContext());
        // The checkout's lines scroll sideways in one row.
        binding.summaryLineItemRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // Both code rows open the same sheet, and the sheet sends the same request for either;
        // only the title differs.
        binding.couponCodeLayout.setOnClickListener(v -> showCodeDialog(getString(R.string.offer_title_coupon)));
        binding.giftCardLayout.setOnClickListener(v -> showCodeDialog(getString(R.string.msg_offer_title_gift)));
        // The hosting activity must implement CheckoutListener, or the cast throws when Continue
        // is tapped.
        binding.checkoutConfirmButton.setOnClickListener(v -> ((CheckoutListener) requireActivity()).navigateTo("checkout_payment_option_page", null));
        refresh();
        return binding.getRoot();
    }

    /** The page again from the current checkout, while the page is on its screen. */
    public void refresh() {
        Checkout checkout = sdkUtility.getCheckoutNew();
        // Stops when there is no view yet, no checkout, or the fragment is no longer attached, for
        // example when a code's answer comes back after the screen has gone; requireContext and
        // requireActivity below would throw if it were detached.
        if (binding == null || checkout == null || !isAdded()) {
            return;
        }
        // A new adapter over a copy of the lines is set on each refresh.
        binding.summaryLineItemRecyclerView.setAdapter(new LineItemsAdapter(new ArrayList<LineItem>(checkout.lineItems), requireContext(), checkout.currencyCode));
        // Without a shipping address, the address views keep whatever they showed before.
        if (checkout.shippingAddress != null) {
            binding.selectedAddressNameTextView.setText(checkout.shippingAddress.firstName + " " + checkout.shippingAddress.lastName);
            binding.selectedAddressTextView.setText(checkout.shippingAddress.address1 + ", " + checkout.shippingAddress.city + ", " + checkout.shippingAddress.country);
        }
        // Cleared first, so repeated refreshes don't stack rows twice.
        binding.orderItemsLinearLayout.removeAllViews();
        // The rows come out of a Bundle under the cart_order_details key; a missing list leaves
        // the section empty.
        ArrayList<OrderDetailsItemModel> rows = sdkUtility.getOrderDetailsFromCheckOut().getParcelableArrayList(getString(R.string.cart_order_details));
        boolean discounted = false;
        if (rows != null) {
            for (OrderDetailsItemModel row : rows) {
                View rowView = getLayoutInflater().inflate(R.layout.order_details_item, binding.orderItemsLinearLayout, false);
                String name = row.getName();
                // The row id is matched against the tag strings: gift card and coupon rows take
                // the page's own titles, and any other row keeps its own name.
                if (getString(R.string.tag_gift_card).equals(row.getId())) {
                    name = getString(R.string.msg_offer_title_gift);
                } else if (getString(R.string.tag_discount_coupon).equals(row.getId())) {
                    name = getString(R.string.discount);
                    // Only a coupon row shows the applied-coupon block below.
                    discounted = true;
                }
                ((TextView) rowView.findViewById(R.id.order_details_item_name_textview)).setText(name);
                String amount = utils.formatPrice(String.valueOf(row.getAmount()));
                ((TextView) rowView.findViewById(R.id.order_details_item_value_textview)).setText(row.getIsAdd() ? amount : "- " + amount);
                binding.orderItemsLinearLayout.addView(rowView);
            }
        }
        binding.appliedCouponLayout.setVisibility(discounted ? View.VISIBLE : View.GONE);
        // The code text is set only when a local discount exists; otherwise the block shows
        // whatever text it had before.
        if (discounted && sdkUtility.getLocalDiscount() != null) {
            binding.appliedCouponCodeTextView.setText(sdkUtility.getLocalDiscount().code);
        }
        // The total shown is the checkout's paymentDue, not a sum of the rows above.
        binding.orderTotalValueTextView.setText(utils.formatPrice(checkout.paymentDue));
        ((CheckoutListener) requireActivity()).refreshTotals();
    }

    /** A coupon or gift card code for the checkout; the page follows once the shop took it. */
    private void showCodeDialog(String title) {
        // A new sheet is built for each tap.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.dialog_offers_new);
        ((TextView) dialog.findViewById(R.id.offers_new_title_textView)).setText(title);
        EditText code = dialog.findViewById(R.id.editTxt_offer);
        TextInputLayout codeLayout = dialog.findViewById(R.id.offer_TextInputLayout);
        View progress = dialog.findViewById(R.id.progressbar);
        dialog.findViewById(R.id.btn_offer).setOnClickListener(v -> {
            // A blank or all-space code shows an error on the field and sends nothing.
            if (TextUtils.isEmpty(code.getText().toString().trim())) {
                codeLayout.setError(getString(R.string.offer_empty_coupon));
                return;
            }
            // The progress stays visible until the task fails or the sheet is dismissed.
            progress.setVisibility(View.VISIBLE);
            Bundle data = new Bundle();
            data.putSerializable("TAG", getString(R.string.tag_apply));
            // The code is trimmed here just as it was for the blank check.
            data.putString(getString(R.string.tag_code), code.getText().toString().trim());
            // The task gets the application context, not the fragment's.
            new ApplyCouponTask(-1, null, requireContext().getApplicationContext(), data, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object response) {
                    dialog.dismiss();
                    // If the fragment is gone by now, refresh returns early, and the shop's answer
                    // is kept only in SDKUtility.
                    refresh();
                }

                @Override
                public void onTaskFailed(Object error) {
                    // On failure the sheet stays open and shows the error's string form on the
                    // field, so another code can be tried.
                    progress.setVisibility(View.GONE);
                    codeLayout.setError(String.valueOf(error));
                }
            }).execute();
        });
        dialog.show();
    }
}
