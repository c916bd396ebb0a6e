/*
 * Gives the checkout screen's views to callers as fields, so they do not have to look them up
 * again. bind wraps a view tree the caller has already inflated. The constructor finds each view
 * once by its id, and getRoot hands back that same tree. Nothing here inflates, adds or removes
 * views, so the caller keeps owning the hierarchy and its lifetime.
 */
package beltanex.android.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import beltanex.android.app.R;

import privaza.android.baselib.customView.FlowLayout;

/**
 * The views of the single-page checkout (layout activity_single_page) that the order details,
 * coupon, gift card and payment parts of the screen use, under their names. It binds the same
 * view tree as the screen's ProductDetailFragmentBinding.
 */
public final class ActivitySinglePageCheckoutBinding {
    @NonNull
    public final View root;
    @NonNull
    public final View addPaymentLayout;
    @NonNull
    public final View appliedCouponLayout;
    @NonNull
    public final View applyCouponLayout;
    @NonNull
    public final TextView couponAppliedMessageTextview;
    @NonNull
    public final TextView couponAppliedTextview;
    @NonNull
    public final View freeOrderLayout;
    @NonNull
    public final FlowLayout giftCardFlowLayout;
    @NonNull
    public final LinearLayout orderDetailsContainer;
    @NonNull
    public final TextView paymentInfoTextview;
    @NonNull
    public final View paymentMethodDivider;
    @NonNull
    public final View paymentMethodLayout;
    @NonNull
    public final View removeCouponView;
    @NonNull
    public final View savedCardLayout;
    @NonNull
    public final TextView totalPriceTextview;

    /**
     * Each lookup runs once, here, against root and its descendants. Every field therefore keeps
     * the view that was present at bind time, and a view swapped into the tree later is only
     * reached through a new binding.
     */
    private ActivitySinglePageCheckoutBinding(View root) {
        this.root = root;
        addPaymentLayout = root.findViewById(R.id.payment_add_imageView);
        appliedCouponLayout = root.findViewById(R.id.shopping_cart_applied_coupon_view);
        applyCouponLayout = root.findViewById(R.id.layout_coupon_code);
        couponAppliedMessageTextview = root.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        couponAppliedTextview = root.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        freeOrderLayout = root.findViewById(R.id.free_order_rate_relativeLayout);
        giftCardFlowLayout = root.findViewById(R.id.payment_options_gift_card_flow_layout);
        orderDetailsContainer = root.findViewById(R.id.summary_order_details_items_LinearLayout);
        paymentInfoTextview = root.findViewById(R.id.payment_textview_name);
        paymentMethodDivider = root.findViewById(R.id.divder_payment);
        paymentMethodLayout = root.findViewById(R.id.payment_title_relative);
        removeCouponView = root.findViewById(R.id.img_coupon_select);
        savedCardLayout = root.findViewById(R.id.saved_card_layout);
        totalPriceTextview = root.findViewById(R.id.summary_order_details_total_value_TextView);
    }

    /**
     * Expects a tree inflated from the checkout layout, because the lookups match only the ids
     * that layout defines; it creates no views itself.
     */
    @NonNull
    public static ActivitySinglePageCheckoutBinding bind(@NonNull View root) {
        return new ActivitySinglePageCheckoutBinding(root);
    }

    /**
     * Returns the same object that was passed to bind, not a copy.
     */
    @NonNull
    public View getRoot() {
        return root;
    }
}
