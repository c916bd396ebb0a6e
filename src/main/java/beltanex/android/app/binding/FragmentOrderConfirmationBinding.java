/*
 * Gives the confirmation screens typed access to every view of the shared confirmation layout. The
 * views are found by id once in the constructor rather than through data binding's slot mapping.
 * inflate goes through DataBindingUtil, and its result is taken as this type, so the layout's
 * registered binding must be this class. The layout has no variables or observed fields, so after
 * construction the rebind overrides change nothing and the fields are the whole interface.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import beltanex.android.app.R;

/**
 * Binding of the order confirmation layout (fragment_order_confirmation). The confirmation page
 * and the confirmation sheet name its views differently, so each view is here under the name its
 * id gives it; the layout holds the views of both.
 */
public class FragmentOrderConfirmationBinding extends ViewDataBinding {
    /**
     * The view passed to the constructor, kept as a public field alongside what ViewDataBinding's
     * getRoot returns.
     */
    @NonNull
    public final View root;
    @NonNull
    public final LinearLayout layoutPageContent;
    @NonNull
    public final LinearLayout layoutContent;
    @NonNull
    public final TextView txtThankYou;
    @NonNull
    public final TextView tvThankYou;
    @NonNull
    public final TextView txtOrderNumber;
    @NonNull
    public final TextView tvOrderNumber;
    @NonNull
    public final TextView txtEmail;
    @NonNull
    public final TextView tvEmail;
    @NonNull
    public final LinearLayout layoutCustomerName;
    @NonNull
    public final LinearLayout layoutInfo;
    @NonNull
    public final LinearLayout layoutOrderHistory;
    @NonNull
    public final TextView txtOrderHistory;
    @NonNull
    public final TextView tvOrderHistory;
    @NonNull
    public final ImageView imgOrderHistoryArrow;
    @NonNull
    public final ImageView ivOrderHistoryArrow;
    @NonNull
    public final LinearLayout layoutOrderSummary;
    @NonNull
    public final RecyclerView recyclerLineItems;
    @NonNull
    public final RecyclerView rvLineItems;
    @NonNull
    public final LinearLayout layoutItemTotal;
    @NonNull
    public final TextView txtItemTotal;
    @NonNull
    public final LinearLayout layoutSubtotal;
    @NonNull
    public final TextView txtSubtotal;
    @NonNull
    public final TextView tvSubtotal;
    @NonNull
    public final LinearLayout layoutDiscount;
    @NonNull
    public final TextView txtDiscount;
    @NonNull
    public final TextView tvDiscount;
    @NonNull
    public final LinearLayout layoutShipping;
    @NonNull
    public final TextView txtShippingPrice;
    @NonNull
    public final TextView tvShippingAmount;
    @NonNull
    public final LinearLayout layoutTax;
    @NonNull
    public final TextView txtTax;
    @NonNull
    public final TextView tvTax;
    @NonNull
    public final TextView tvTaxAmount;
    @NonNull
    public final LinearLayout layoutGiftCards;
    @NonNull
    public final LinearLayout layoutTotal;
    @NonNull
    public final TextView txtTotal;
    @NonNull
    public final TextView tvTotal;
    @NonNull
    public final TextView txtCartTotal;
    @NonNull
    public final TextView tvCartTotal;
    @NonNull
    public final LinearLayout layoutPaid;
    @NonNull
    public final TextView txtPaidAmount;
    @NonNull
    public final TextView tvPayableAmount;
    @NonNull
    public final LinearLayout layoutPayment;
    @NonNull
    public final TextView txtPaymentTitle;
    @NonNull
    public final LinearLayout layoutCard;
    @NonNull
    public final TextView tvCardLabel;
    @NonNull
    public final TextView txtCardEnding;
    @NonNull
    public final TextView tvCardEnding;
    @NonNull
    public final TextView tvCardAmount;
    @NonNull
    public final LinearLayout layoutShippingAddress;
    @NonNull
    public final TextView txtShippingAddressLabel;
    @NonNull
    public final TextView txtShippingAddress;
    @NonNull
    public final TextView tvShippingAddress;
    @NonNull
    public final LinearLayout layoutShippingMethod;
    @NonNull
    public final TextView txtShippingMethodLabel;
    @NonNull
    public final TextView txtShippingMethod;
    @NonNull
    public final TextView tvShippingMethod;
    @NonNull
    public final LinearLayout layoutBillingAddress;
    @NonNull
    public final TextView txtBillingLabel;
    @NonNull
    public final TextView txtBillingAddress;
    @NonNull
    public final TextView tvBillingAddress;
    @NonNull
    public final LinearLayout lnrRecommendation;
    @NonNull
    public final Button btnViewOrder;
    @NonNull
    public final Button btnOrderDetails;
    @NonNull
    public final Button btnContinueShopping;
    @NonNull
    public final Button btnContactUs;

    public FragmentOrderConfirmationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A local field count of 0 means no observable fields are watched, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.root = root;
        // Each lookup searches the whole tree below root, independently of the others, so their
        // order doesn't matter. If an id occurs twice in the layout, the first view found in the
        // depth-first search is the one bound.
        layoutPageContent = root.findViewById(R.id.layout_page_content);
        layoutContent = root.findViewById(R.id.layout_content);
        txtThankYou = root.findViewById(R.id.txt_thank_you);
        // txt_thank_you and tv_thank_you are separate ids, as are most txt/tv pairs below. Setting
        // text on one leaves its partner untouched, so code for either screen must use the field
        // of its own id.
        tvThankYou = root.findViewById(R.id.tv_thank_you);
        txtOrderNumber = root.findViewById(R.id.txt_order_number);
        tvOrderNumber = root.findViewById(R.id.tv_order_number);
        txtEmail = root.findViewById(R.id.txt_email);
        tvEmail = root.findViewById(R.id.tv_email);
        layoutCustomerName = root.findViewById(R.id.layout_customer_name);
        layoutInfo = root.findViewById(R.id.layout_info);
        layoutOrderHistory = root.findViewById(R.id.layout_order_history);
        txtOrderHistory = root.findViewById(R.id.txt_order_history);
        tvOrderHistory = root.findViewById(R.id.tv_order_history);
        imgOrderHistoryArrow = root.findViewById(R.id.img_order_history_arrow);
        ivOrderHistoryArrow = root.findViewById(R.id.iv_order_history_arrow);
        layoutOrderSummary = root.findViewById(R.id.layout_order_summary);
        // Two separate lists for the line items. A RecyclerView shows nothing until it has a
        // layout manager and an adapter, so whichever of these a screen uses must be set up by
        // that screen.
        recyclerLineItems = root.findViewById(R.id.recycler_line_items);
        rvLineItems = root.findViewById(R.id.rv_line_items);
        layoutItemTotal = root.findViewById(R.id.layout_item_total);
        txtItemTotal = root.findViewById(R.id.txt_item_total);
        layoutSubtotal = root.findViewById(R.id.layout_subtotal);
        txtSubtotal = root.findViewById(R.id.txt_subtotal);
        tvSubtotal = root.findViewById(R.id.tv_subtotal);
        layoutDiscount = root.findViewById(R.id.layout_discount);
        txtDiscount = root.findViewById(R.id.txt_discount);
        tvDiscount = root.findViewById(R.id.tv_discount);
        layoutShipping = root.findViewById(R.id.layout_shipping);
        // In the shipping row the names don't pair up the way the other rows do:
        // txt_shipping_price sits beside tv_shipping_amount, not a tv_shipping_price.
        txtShippingPrice = root.findViewById(R.id.txt_shipping_price);
        tvShippingAmount = root.findViewById(R.id.tv_shipping_amount);
        layoutTax = root.findViewById(R.id.layout_tax);
        txtTax = root.findViewById(R.id.txt_tax);
        // There are three tax views: txt_tax, tv_tax and tvTaxAmount. The last id is camelCase, so
        // it must be referenced as R.id.tvTaxAmount, spelled exactly as the layout declares it.
        tvTax = root.findViewById(R.id.tv_tax);
        tvTaxAmount = root.findViewById(R.id.tvTaxAmount);
        // Only the gift card container is bound; none of its children have fields here, so
        // anything inside it is built or found by the screen using it.
        layoutGiftCards = root.findViewById(R.id.layout_gift_cards);
        layoutTotal = root.findViewById(R.id.layout_total);
        txtTotal = root.findViewById(R.id.txt_total);
        tvTotal = root.findViewById(R.id.tv_total);
        txtCartTotal = root.findViewById(R.id.txt_cart_total);
        tvCartTotal = root.findViewById(R.id.tv_cart_total);
        // The paid row pairs txt_paid_amount with tv_payable_amount, so the two field names differ
        // in more than their prefix.
        layoutPaid = root.findViewById(R.id.layout_paid);
        txtPaidAmount = root.findViewById(R.id.txt_paid_amount);
        tvPayableAmount = root.findViewById(R.id.tv_payable_amount);
        layoutPayment = root.findViewById(R.id.layout_payment);
        txtPaymentTitle = root.findViewById(R.id.txt_payment_title);
        // The card row exposes a label, two card-ending views and an amount, each under its own
        // id.
        layoutCard = root.findViewById(R.id.layout_card);
        tvCardLabel = root.findViewById(R.id.tv_card_label);
        txtCardEnding = root.findViewById(R.id.txt_card_ending);
        tvCardEnding = root.findViewById(R.id.tv_card_ending);
        tvCardAmount = root.findViewById(R.id.tv_card_amount);
        layoutShippingAddress = root.findViewById(R.id.layout_shipping_address);
        txtShippingAddressLabel = root.findViewById(R.id.txt_shipping_address_label);
        txtShippingAddress = root.findViewById(R.id.txt_shipping_address);
        tvShippingAddress = root.findViewById(R.id.tv_shipping_address);
        layoutShippingMethod = root.findViewById(R.id.layout_shipping_method);
        txtShippingMethodLabel = root.findViewById(R.id.txt_shipping_method_label);
        txtShippingMethod = root.findViewById(R.id.txt_shipping_method);
        tvShippingMethod = root.findViewById(R.id.tv_shipping_method);
        layoutBillingAddress = root.findViewById(R.id.layout_billing_address);
        txtBillingLabel = root.findViewById(R.id.txt_billing_label);
        txtBillingAddress = root.findViewById(R.id.txt_billing_address);
        tvBillingAddress = root.findViewById(R.id.tv_billing_address);
        lnrRecommendation = root.findViewById(R.id.lnr_recommendation);
        // Four buttons with distinct ids. No listener is wired here, so each screen attaches its
        // own click handlers to the buttons it shows.
        btnViewOrder = root.findViewById(R.id.btn_view_order);
        btnOrderDetails = root.findViewById(R.id.btn_order_details);
        btnContinueShopping = root.findViewById(R.id.btn_continue_shopping);
        btnContactUs = root.findViewById(R.id.btn_contact_us);
        // The tag on the root is cleared, and setRootTag then stores this binding on it, so
        // looking up the binding from the root later returns this instance.
        root.setTag(null);
        setRootTag(root);
    }

    @NonNull
    public static FragmentOrderConfirmationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil picks the binding registered for fragment_order_confirmation. The result
        // is inferred as this class, so a different registered type would fail with
        // ClassCastException at the call site.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_order_confirmation, root, attachToRoot);
    }

    @Override
    public void invalidateAll() {
        // Only schedules a rebind. executeBindings is empty, so the rebind touches no view.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because no variable or observed field ever feeds data into the views.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as accepted, even though none exists and nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
