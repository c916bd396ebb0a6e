/*
 * Connects a cart summary layout's coupon, gift-card, discount and price-detail views to typed
 * fields of a base binding. Construction runs in two steps: the public constructor lets
 * mapBindings fill a 32-slot array from the root, then the private one casts each slot into the
 * base constructor, tags the root with this binding and calls invalidateAll. invalidateAll,
 * hasPendingBindings and executeBindings share dirtyFlags under the same lock, and each pass only
 * clears that state because nothing here is bound to an expression.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

import privaza.android.baselib.customView.FlowLayout;

public class ShoppingCartBinding extends ShoppingCartFooterBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        // Ids take slots 1 to 31 and slot 0 is the root, which is why mapBindings below is given
        // 32. Adding an id needs a new slot number, a larger count and a matching argument in the
        // super call.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.shopping_cart_faviorite_view, 1);
        viewsWithIds.put(R.id.shopping_cart_addmore_imageview, 2);
        viewsWithIds.put(R.id.shopping_arrow_imageview, 3);
        viewsWithIds.put(R.id.shopping_cart_middle_integration_linearlayout, 4);
        viewsWithIds.put(R.id.summary_discount_relativeLayout, 5);
        viewsWithIds.put(R.id.summary_discount_title_textview, 6);
        viewsWithIds.put(R.id.layout_coupon_code, 7);
        viewsWithIds.put(R.id.img_coupancode, 8);
        viewsWithIds.put(R.id.txtview_couponcode, 9);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 10);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 11);
        viewsWithIds.put(R.id.img_coupon_select, 12);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 13);
        viewsWithIds.put(R.id.shopping_cart_applied_final_checkout_status_tv, 14);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 15);
        viewsWithIds.put(R.id.offers_divider, 16);
        viewsWithIds.put(R.id.layout_gift_card, 17);
        viewsWithIds.put(R.id.img_giftcard, 18);
        viewsWithIds.put(R.id.txtview_giftcard, 19);
        viewsWithIds.put(R.id.img_giftcard_select, 20);
        viewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 21);
        viewsWithIds.put(R.id.layout_price_details, 22);
        viewsWithIds.put(R.id.shopping_cart_price_details_relative, 23);
        viewsWithIds.put(R.id.shopping_cart_price_details_textview, 24);
        viewsWithIds.put(R.id.shopping_cat_order_details_items_LinearLayout, 25);
        viewsWithIds.put(R.id.txt_tax_will_calculate, 26);
        viewsWithIds.put(R.id.line_1, 27);
        viewsWithIds.put(R.id.layout_price_detail_total, 28);
        viewsWithIds.put(R.id.txt_edit_total, 29);
        viewsWithIds.put(R.id.txt_edit_total_value, 30);
        viewsWithIds.put(R.id.shopping_cart_footer_integration_linearlayout, 31);
    }

    /**
     * -1 marks every bit dirty before the first invalidateAll sets exactly 0x1.
     */
    private long dirtyFlags = -1L;

    public ShoppingCartBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, includes, viewsWithIds));
    }
    private ShoppingCartBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, so slot numbers jump around.
        // For example, bindings[27] for line_1 is cast to RelativeLayout and bindings[16] for
        // offers_divider to TextView. The layout must declare those classes, or construction
        // throws ClassCastException.
        super(bindingComponent, root, 0
                , (ImageView) bindings[8]
                , (ImageView) bindings[12]
                , (ImageView) bindings[18]
                , (ImageView) bindings[20]
                , (RelativeLayout) bindings[7]
                , (RelativeLayout) bindings[17]
                , (RelativeLayout) bindings[28]
                , (RelativeLayout) bindings[22]
                , (RelativeLayout) bindings[0]
                , (RelativeLayout) bindings[27]
                , (TextView) bindings[16]
                , (FlowLayout) bindings[21]
                , (ImageView) bindings[3]
                , (ImageView) bindings[2]
                , (TextView) bindings[13]
                , (TextView) bindings[15]
                , (TextView) bindings[11]
                , (RelativeLayout) bindings[10]
                , (TextView) bindings[14]
                , (RelativeLayout) bindings[1]
                , (LinearLayout) bindings[31]
                , (LinearLayout) bindings[4]
                , (RelativeLayout) bindings[23]
                , (TextView) bindings[24]
                , (LinearLayout) bindings[25]
                , (RelativeLayout) bindings[5]
                , (TextView) bindings[6]
                , (TextView) bindings[29]
                , (TextView) bindings[30]
                , (TextView) bindings[26]
                , (TextView) bindings[9]
                , (TextView) bindings[19]
        );
        this.relativeLayout5.setTag(null);
        // Stores this binding on the root view so the library can look the binding up again from
        // that view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass, so hasPendingBindings reports true
        // until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write and the clearing in executeBindings from interleaving when
        // they run on different threads.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        // Called after the lock is released, so scheduling never happens while this object is
        // held.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts. Both -1 and 0x1 report pending work.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // No expressions to evaluate, so resetting the flags to 0 is the whole pass.
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }

    /**
     * Accepts every id and stores nothing, since the layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No layout variables.
        return true;
    }

    /**
     * No fields are observed, so a change notification never makes this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

}
