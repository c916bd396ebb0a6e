/*
 * Declares non-null handles for the 34 views of an order summary screen: coupon and gift card
 * rows, an applied coupon panel, a discount block, line items in a RecyclerView, order details
 * with a total, a selected address block and a checkout Button. A concrete subclass finds the
 * views and passes them all to the protected constructor, the only place the public final fields
 * are assigned. The class holds no data or listeners, so callers fill and wire the views
 * themselves.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.FlowLayout;

public abstract class SummaryBinding extends ViewDataBinding {

    // views
    @NonNull
    public final RelativeLayout appliedCouponLayout;
    @NonNull
    public final TextView appliedCouponCodeTextView;
    @NonNull
    public final TextView appliedCouponSuccessTextView;
    @NonNull
    public final TextView appliedCouponTitleTextView;
    /**
     * The only Button in this binding.
     */
    @NonNull
    public final Button checkoutConfirmButton;
    @NonNull
    public final TextView couponCodeTextView;
    @NonNull
    public final RelativeLayout couponCodeLayout;
    @NonNull
    public final ImageView couponImageView;
    @NonNull
    public final ImageView couponSelectImageView;
    @NonNull
    public final RelativeLayout giftCardLayout;
    @NonNull
    public final TextView giftCardTextView;
    /**
     * Uses the baselib FlowLayout type, so the view at this position in the layout must be that
     * custom view for the subclass cast to succeed.
     */
    @NonNull
    public final FlowLayout giftCardFlowLayout;
    @NonNull
    public final ImageView giftCardImageView;
    @NonNull
    public final ImageView giftCardSelectImageView;
    /**
     * Typed as a RelativeLayout; the subclass casts the layout's view to this type, so changing
     * the XML element means changing this field as well.
     */
    @NonNull
    public final RelativeLayout line1Divider;
    /**
     * Uses a LinearLayout rather than a RecyclerView, so any children must be added to it directly
     * instead of through an adapter.
     */
    @NonNull
    public final LinearLayout orderItemsLinearLayout;
    @NonNull
    public final RelativeLayout orderDetailsLayout;
    @NonNull
    public final RelativeLayout orderDetailsTitleLayout;
    @NonNull
    public final TextView orderDetailsTitleTextView;
    @NonNull
    public final RelativeLayout orderTotalLayout;
    @NonNull
    public final TextView orderTotalTextView;
    @NonNull
    public final TextView orderTotalValueTextView;
    /**
     * Typed as a TextView, not a plain View, so any replacement view in the layout must stay a
     * TextView.
     */
    @NonNull
    public final TextView offersDividerView;
    @NonNull
    public final RelativeLayout selectedAddressLayout;
    @NonNull
    public final TextView selectedAddressNameTextView;
    @NonNull
    public final TextView selectedAddressTextView;
    @NonNull
    public final RelativeLayout selectedAddressTitleLayout;
    @NonNull
    public final TextView selectedAddressTitleTextView;
    @NonNull
    public final RelativeLayout summaryDiscountLayout;
    @NonNull
    public final TextView summaryDiscountTitleTextView;
    @NonNull
    public final RelativeLayout summaryLineItemLayout;
    @NonNull
    public final RelativeLayout summaryLineItemTitleLayout;
    @NonNull
    public final TextView summaryLineItemTitleTextView;
    /**
     * The only RecyclerView here. This class sets no adapter or layout manager, so callers must
     * supply both.
     */
    @NonNull
    public final RecyclerView summaryLineItemRecyclerView;

    /**
     * The 34 view parameters are listed in a different order from the field declarations. Many
     * neighbouring parameters share a type, such as four ImageViews and several TextViews, so a
     * swapped argument compiles and silently stores the wrong view. The subclass call must keep
     * exactly this sequence.
     */
    protected SummaryBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout summaryLineItemTitleLayout
        , ImageView couponImageView
        , ImageView couponSelectImageView
        , ImageView giftCardImageView
        , ImageView giftCardSelectImageView
        , RelativeLayout couponCodeLayout
        , RelativeLayout giftCardLayout
        , RelativeLayout line1Divider
        , TextView offersDividerView
        , FlowLayout giftCardFlowLayout
        , TextView appliedCouponSuccessTextView
        , TextView appliedCouponTitleTextView
        , TextView appliedCouponCodeTextView
        , RelativeLayout appliedCouponLayout
        , Button checkoutConfirmButton
        , RelativeLayout summaryDiscountLayout
        , TextView summaryDiscountTitleTextView
        , RecyclerView summaryLineItemRecyclerView
        , RelativeLayout summaryLineItemLayout
        , TextView summaryLineItemTitleTextView
        , LinearLayout orderItemsLinearLayout
        , RelativeLayout orderDetailsLayout
        , RelativeLayout orderDetailsTitleLayout
        , TextView orderDetailsTitleTextView
        , RelativeLayout orderTotalLayout
        , TextView orderTotalTextView
        , TextView orderTotalValueTextView
        , RelativeLayout selectedAddressLayout
        , TextView selectedAddressTextView
        , TextView selectedAddressNameTextView
        , RelativeLayout selectedAddressTitleLayout
        , TextView selectedAddressTitleTextView
        , TextView couponCodeTextView
        , TextView giftCardTextView
    ) {
        // Must run before any field assignment, as Java requires; _localFieldCount passes through
        // unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.summaryLineItemTitleLayout = summaryLineItemTitleLayout;
        this.couponImageView = couponImageView;
        this.couponSelectImageView = couponSelectImageView;
        this.giftCardImageView = giftCardImageView;
        this.giftCardSelectImageView = giftCardSelectImageView;
        this.couponCodeLayout = couponCodeLayout;
        this.giftCardLayout = giftCardLayout;
        this.line1Divider = line1Divider;
        this.offersDividerView = offersDividerView;
        this.giftCardFlowLayout = giftCardFlowLayout;
        this.appliedCouponSuccessTextView = appliedCouponSuccessTextView;
        this.appliedCouponTitleTextView = appliedCouponTitleTextView;
        this.appliedCouponCodeTextView = appliedCouponCodeTextView;
        this.appliedCouponLayout = appliedCouponLayout;
        this.checkoutConfirmButton = checkoutConfirmButton;
        this.summaryDiscountLayout = summaryDiscountLayout;
        this.summaryDiscountTitleTextView = summaryDiscountTitleTextView;
        this.summaryLineItemRecyclerView = summaryLineItemRecyclerView;
        this.summaryLineItemLayout = summaryLineItemLayout;
        this.summaryLineItemTitleTextView = summaryLineItemTitleTextView;
        this.orderItemsLinearLayout = orderItemsLinearLayout;
        this.orderDetailsLayout = orderDetailsLayout;
        this.orderDetailsTitleLayout = orderDetailsTitleLayout;
        this.orderDetailsTitleTextView = orderDetailsTitleTextView;
        this.orderTotalLayout = orderTotalLayout;
        this.orderTotalTextView = orderTotalTextView;
        this.orderTotalValueTextView = orderTotalValueTextView;
        this.selectedAddressLayout = selectedAddressLayout;
        this.selectedAddressTextView = selectedAddressTextView;
        this.selectedAddressNameTextView = selectedAddressNameTextView;
        this.selectedAddressTitleLayout = selectedAddressTitleLayout;
        this.selectedAddressTitleTextView = selectedAddressTitleTextView;
        this.couponCodeTextView = couponCodeTextView;
        // Last of the 34 assignments, each storing its argument without a null check.
        this.giftCardTextView = giftCardTextView;
    }

}
