/*
 * Binds the one-page checkout screen, which has no layout variables. The static table maps 88 view
 * ids to slots, and mapBindings fills an array with the matching views. The private constructor
 * then casts each slot to its widget type and hands it to the ProductDetailFragmentBinding
 * constructor, except slot 1, which is wrapped in a ToolbarBinding first. Nothing is observed, so
 * the dirty flag only tracks the initial pass: invalidateAll sets it, hasPendingBindings reports
 * it, and executeBindings clears it without touching any view.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import beltanex.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

public class CheckoutBinding extends ProductDetailFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Keys are view resource ids and values are slots in the bindings array. Slot 0 is kept
        // for the root layout, so numbering starts at 1 and ends at 88.
        sViewsWithIds = new SparseIntArray();
        // The view in slot 1 is not passed on directly; the constructor hands it to
        // ToolbarBinding.bind, which throws if any of its expected child views is not found.
        sViewsWithIds.put(R.id.toolbar_onepage, 1);
        sViewsWithIds.put(R.id.checkout_header_divider, 2);
        sViewsWithIds.put(R.id.single_page_checkout_statusbar_price_relativeLayout, 3);
        sViewsWithIds.put(R.id.single_checkout_statusbar_item_count_textview, 4);
        sViewsWithIds.put(R.id.single_checkout_statusbar_total_textview, 5);
        sViewsWithIds.put(R.id.btn_myprofile_login, 6);
        // Slot 7 is passed twice as a TextView, once after slot 74 and again as the final
        // constructor argument.
        sViewsWithIds.put(R.id.textViewProfile_login, 7);
        sViewsWithIds.put(R.id.layout_shopping_cart_RelativeLayout, 8);
        sViewsWithIds.put(R.id.address_shipping_selected_address_relativeLayout, 9);
        sViewsWithIds.put(R.id.layout_address, 10);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_relative, 11);
        sViewsWithIds.put(R.id.place_imageView, 12);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_textview, 13);
        sViewsWithIds.put(R.id.address_shipping_selected_address_edit_imageView, 14);
        sViewsWithIds.put(R.id.address_shipping_selected_address_add_imageView, 15);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview_name, 16);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview, 17);
        sViewsWithIds.put(R.id.divder_payment, 18);
        sViewsWithIds.put(R.id.layout_payment_view, 19);
        sViewsWithIds.put(R.id.payment_title_relative, 20);
        sViewsWithIds.put(R.id.card_imageView, 21);
        sViewsWithIds.put(R.id.payment_title_textview, 22);
        sViewsWithIds.put(R.id.payment_card_edit_imageView, 23);
        sViewsWithIds.put(R.id.payment_add_imageView, 24);
        sViewsWithIds.put(R.id.payment_textview_name, 25);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_RelativeLayout, 26);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_TextView, 27);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_image, 28);
        sViewsWithIds.put(R.id.billing_address, 29);
        sViewsWithIds.put(R.id.address_billing_selected_address_title_relative, 30);
        sViewsWithIds.put(R.id.icon_address_selected, 31);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview_name, 32);
        sViewsWithIds.put(R.id.address_billing_selected_address_edit_imageView, 33);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview, 34);
        sViewsWithIds.put(R.id.free_order_rate_relativeLayout, 35);
        sViewsWithIds.put(R.id.free_order_rate_txtview, 36);
        sViewsWithIds.put(R.id.layout_order_summary, 37);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_relativeLayout, 38);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_relative, 39);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_textview, 40);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_edit_imageView, 41);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_textview, 42);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_value_textview, 43);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_progressBar, 44);
        sViewsWithIds.put(R.id.layout_shipping_rate, 45);
        // Slots 46 and 66 are cast to RecyclerView, so these ids must name RecyclerViews.
        sViewsWithIds.put(R.id.shipping_rates_list_recylerView, 46);
        // Slot 47 is cast to LinearLayout and also passed again as a plain View, so this id must
        // name a LinearLayout.
        sViewsWithIds.put(R.id.view_empty, 47);
        sViewsWithIds.put(R.id.summary_discount_relativeLayout, 48);
        sViewsWithIds.put(R.id.summary_discount_title_textview, 49);
        sViewsWithIds.put(R.id.layout_coupon_code, 50);
        sViewsWithIds.put(R.id.img_coupancode, 51);
        sViewsWithIds.put(R.id.txtview_couponcode, 52);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 53);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 54);
        sViewsWithIds.put(R.id.img_coupon_select, 55);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 56);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 57);
        sViewsWithIds.put(R.id.offers_divider, 58);
        sViewsWithIds.put(R.id.layout_gift_card, 59);
        sViewsWithIds.put(R.id.img_giftcard, 60);
        sViewsWithIds.put(R.id.txtview_giftcard, 61);
        sViewsWithIds.put(R.id.img_giftcard_select, 62);
        // Slot 63 is cast to the imported FlowLayout type, so the view with this id must be that
        // class or a subclass.
        sViewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 63);
        sViewsWithIds.put(R.id.summary_line_item_relativeLayout, 64);
        sViewsWithIds.put(R.id.summary_line_item_title_textview, 65);
        sViewsWithIds.put(R.id.summary_line_item_recyclerview, 66);
        sViewsWithIds.put(R.id.summary_order_details_relativeLayout, 67);
        sViewsWithIds.put(R.id.summary_order_details_title_relative, 68);
        sViewsWithIds.put(R.id.summary_order_details_title_textview, 69);
        sViewsWithIds.put(R.id.summary_order_details_items_LinearLayout, 70);
        sViewsWithIds.put(R.id.line_1, 71);
        sViewsWithIds.put(R.id.summary_order_details_total_relativeLayout, 72);
        sViewsWithIds.put(R.id.summary_order_details_total_TextView, 73);
        sViewsWithIds.put(R.id.summary_order_details_total_value_TextView, 74);
        // Slot 75 is cast to Button in the constructor, so a view of another type with this id
        // ends construction with a ClassCastException.
        sViewsWithIds.put(R.id.checkout_confirm_button, 75);
        // Slots 76 and 77 are each passed to three constructor parameters, once with a specific
        // type and twice as a plain View.
        sViewsWithIds.put(R.id.checkout_confirm_button_progrssBar, 76);
        sViewsWithIds.put(R.id.progressBar_main, 77);
        // Slots 78 to 88 appear only as plain View or TextView arguments near the end of the
        // constructor's argument list.
        sViewsWithIds.put(R.id.address_loading_layout, 78);
        sViewsWithIds.put(R.id.billing_rates_view, 79);
        sViewsWithIds.put(R.id.saved_card_number_textview, 80);
        sViewsWithIds.put(R.id.checkout_bottom_bar, 81);
        sViewsWithIds.put(R.id.rates_section_layout, 82);
        sViewsWithIds.put(R.id.rates_separator, 83);
        sViewsWithIds.put(R.id.rates_title_textview, 84);
        sViewsWithIds.put(R.id.saved_card_layout, 85);
        sViewsWithIds.put(R.id.shipping_message_textview, 86);
        sViewsWithIds.put(R.id.shipping_placeholder_textview, 87);
        sViewsWithIds.put(R.id.shipping_rates_view, 88);
    }

    // views
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Begins with every bit set; the constructor's invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;


    public CheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 89 must be one more than the largest slot in sViewsWithIds (88). Otherwise
        // mapBindings would write past the end of the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 89, sIncludes, sViewsWithIds));
    }

    /**
     * Casts run in argument order, so the first slot whose view has an incompatible type stops
     * construction with a ClassCastException. A slot that mapBindings left null is passed on as
     * null.
     */
    private CheckoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument list repeats several slots, for example 24, 29, 34 and 76, at different
        // positions. Renumbering a view in the table therefore means updating every position that
        // reads its slot. A local field count of 0 reserves no observable slots, which matches
        // onFieldChange never handling any.
        super(bindingComponent, root, 0
                , (ImageView) bindings[33]
                , (TextView) bindings[34]
                , (TextView) bindings[32]
                , (RelativeLayout) bindings[30]
                , (ImageView) bindings[15]
                , (ImageView) bindings[14]
                , (RelativeLayout) bindings[9]
                , (TextView) bindings[17]
                , (TextView) bindings[16]
                , (RelativeLayout) bindings[11]
                , (TextView) bindings[13]
                , (ImageView) bindings[41]
                , (DotProgressBar) bindings[44]
                , (RelativeLayout) bindings[38]
                , (TextView) bindings[42]
                , (RelativeLayout) bindings[39]
                , (TextView) bindings[40]
                , (TextView) bindings[43]
                , (LinearLayout) bindings[29]
                , (TextView) bindings[6]
                , (ImageView) bindings[21]
                , (Button) bindings[75]
                , (DotProgressBar) bindings[76]
                , (View) bindings[2]
                , (ImageView) bindings[28]
                , (RelativeLayout) bindings[26]
                , (TextView) bindings[27]
                , (TextView) bindings[18]
                , (RelativeLayout) bindings[35]
                , (TextView) bindings[36]
                , (ImageView) bindings[31]
                , (ImageView) bindings[51]
                , (ImageView) bindings[55]
                , (ImageView) bindings[60]
                , (ImageView) bindings[62]
                , (LinearLayout) bindings[10]
                , (RelativeLayout) bindings[50]
                , (RelativeLayout) bindings[59]
                , (RelativeLayout) bindings[37]
                , (LinearLayout) bindings[19]
                , (RelativeLayout) bindings[45]
                , (RelativeLayout) bindings[8]
                , (RelativeLayout) bindings[71]
                , (TextView) bindings[58]
                , (ImageView) bindings[24]
                , (ImageView) bindings[23]
                , (FlowLayout) bindings[63]
                , (TextView) bindings[25]
                , (RelativeLayout) bindings[20]
                , (TextView) bindings[22]
                , (ImageView) bindings[12]
                , (RelativeLayout) bindings[77]
                , (RecyclerView) bindings[46]
                , (TextView) bindings[56]
                , (TextView) bindings[57]
                , (TextView) bindings[54]
                , (RelativeLayout) bindings[53]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (ConstraintLayout) bindings[3]
                , (RelativeLayout) bindings[48]
                , (TextView) bindings[49]
                , (RecyclerView) bindings[66]
                , (RelativeLayout) bindings[64]
                , (TextView) bindings[65]
                , (LinearLayout) bindings[70]
                , (RelativeLayout) bindings[67]
                , (RelativeLayout) bindings[68]
                , (TextView) bindings[69]
                , (RelativeLayout) bindings[72]
                , (TextView) bindings[73]
                , (TextView) bindings[74]
                , (TextView) bindings[7]
                , bindings[1] != null ? ToolbarBinding.bind((View) bindings[1]) : null
                , (TextView) bindings[52]
                , (TextView) bindings[61]
                , (LinearLayout) bindings[47]
                , (View) bindings[24]
                , (View) bindings[78]
                , (View) bindings[29]
                , (TextView) bindings[34]
                , (TextView) bindings[32]
                , (View) bindings[79]
                , (View) bindings[26]
                , (TextView) bindings[80]
                , (View) bindings[33]
                , (View) bindings[81]
                , (View) bindings[76]
                , (View) bindings[77]
                , (View) bindings[75]
                , (View) bindings[76]
                , (View) bindings[77]
                , (View) bindings[82]
                , (View) bindings[83]
                , (View) bindings[84]
                , (View) bindings[85]
                , (TextView) bindings[17]
                , (TextView) bindings[43]
                , (View) bindings[38]
                , (View) bindings[45]
                , (View) bindings[39]
                , (TextView) bindings[86]
                , (TextView) bindings[16]
                , (View) bindings[47]
                , (View) bindings[87]
                , (View) bindings[44]
                , (View) bindings[88]
                , (TextView) bindings[42]
                , (TextView) bindings[7]
        );
        // Slot 0 is the layout root, which must be a RelativeLayout for this cast to succeed.
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag once the views are mapped; setRootTag below then associates this
        // binding with the root view.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Requests the single initial pass; with no expressions, that pass only clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit this binding uses; any non-zero value just means a pass is
            // pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and again after each
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every id, so callers are told a variable was accepted even though nothing
     * is stored or bound.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are registered for observation, so no change can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing under the lock keeps this in step with invalidateAll and hasPendingBindings,
        // which use the same monitor.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
