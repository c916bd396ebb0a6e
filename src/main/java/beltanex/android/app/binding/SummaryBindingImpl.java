/*
 * Concrete binding for the order summary layout, with 35 slots and no variables or expressions.
 * The static table assigns each view id a slot from 1 to 34; mapBindings fills the array, and the
 * private constructor casts each slot to the type SummaryBinding expects, in that class's
 * parameter order rather than slot order. Afterwards the root's tag is cleared and the dirty-flag
 * cycle starts: invalidateAll sets bit 0 and requests a rebind, and executeBindings zeroes the
 * flag.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public class SummaryBindingImpl extends SummaryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers follow the order of the entries, not the order of the constructor
        // arguments. For example, R.id.line_1 maps to slot 30, which later reaches line1Divider as
        // a RelativeLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.summary_discount_relativeLayout, 1);
        sViewsWithIds.put(R.id.summary_discount_title_textview, 2);
        sViewsWithIds.put(R.id.layout_coupon_code, 3);
        sViewsWithIds.put(R.id.img_coupancode, 4);
        sViewsWithIds.put(R.id.txtview_couponcode, 5);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 6);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 7);
        sViewsWithIds.put(R.id.img_coupon_select, 8);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 9);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 10);
        sViewsWithIds.put(R.id.offers_divider, 11);
        sViewsWithIds.put(R.id.layout_gift_card, 12);
        sViewsWithIds.put(R.id.img_giftcard, 13);
        sViewsWithIds.put(R.id.txtview_giftcard, 14);
        sViewsWithIds.put(R.id.img_giftcard_select, 15);
        sViewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 16);
        sViewsWithIds.put(R.id.summary_line_item_relativeLayout, 17);
        sViewsWithIds.put(R.id.asummary_line_item_title_relative, 18);
        sViewsWithIds.put(R.id.summary_line_item_title_textview, 19);
        sViewsWithIds.put(R.id.summary_line_item_recyclerview, 20);
        sViewsWithIds.put(R.id.summary_selected_address_relativeLayout, 21);
        sViewsWithIds.put(R.id.summary_selected_address_title_relative, 22);
        sViewsWithIds.put(R.id.summary_selected_address_title_textview, 23);
        sViewsWithIds.put(R.id.summary_selected_address_textview_name, 24);
        sViewsWithIds.put(R.id.summary_selected_address_textview, 25);
        sViewsWithIds.put(R.id.summary_order_details_relativeLayout, 26);
        sViewsWithIds.put(R.id.summary_order_details_title_relative, 27);
        sViewsWithIds.put(R.id.summary_order_details_title_textview, 28);
        sViewsWithIds.put(R.id.summary_order_details_items_LinearLayout, 29);
        sViewsWithIds.put(R.id.line_1, 30);
        sViewsWithIds.put(R.id.summary_order_details_total_relativeLayout, 31);
        sViewsWithIds.put(R.id.summary_order_details_total_TextView, 32);
        sViewsWithIds.put(R.id.summary_order_details_total_value_TextView, 33);
        // Highest slot is 34, so the array needs 35 entries once slot 0 for the root is counted.
        sViewsWithIds.put(R.id.summary_checkout_confirm_button, 34);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    public SummaryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 35 must stay one more than the largest slot in the table, or index 34 would fall outside
        // the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private SummaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow SummaryBinding's parameter order. The first is slot 18, the title
        // layout of the line-item block, and the last is slot 14, the gift card text. Slot 11 is
        // cast to TextView because offersDividerView is declared as one. A slot holding a
        // different view type throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.TextView) bindings[11]
            , (privaza.android.baselib.customView.FlowLayout) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.Button) bindings[34]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[20]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[19]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[14]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The root is kept privately and its tag cleared only after mapping has read it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag with bit 0 and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // True until the scheduled executeBindings clears the flag.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observable field was registered with the superclass.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The views are left as they are; only the pending-binding state is reset.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
