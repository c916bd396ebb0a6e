/*
 * Concrete binding for one shopping cart item row. It locates twenty-six views, passes all of them
 * to ShoppingCartItemBaseBinding in that constructor's positional order, and then marks an initial
 * pass. The row declares no variables or expressions, so setVariable accepts any id and
 * executeBindings only clears the dirty flags; a binding pass never changes a view.
 */
package beltanex.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beltanex.android.app.R;

public class ShoppingCartItemBinding extends ShoppingCartItemBaseBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 1 to 25 are found by these ids; slot 0 has no entry and is found by its tag, as
        // the root.
        sViewsWithIds.put(R.id.layout_user_image, 1);
        sViewsWithIds.put(R.id.imgView_product_image, 2);
        sViewsWithIds.put(R.id.txt_qty, 3);
        sViewsWithIds.put(R.id.imgView_product_image_pb, 4);
        sViewsWithIds.put(R.id.txtview_product_name, 5);
        sViewsWithIds.put(R.id.linear_size_qty, 6);
        sViewsWithIds.put(R.id.txtview_name, 7);
        sViewsWithIds.put(R.id.txtview_no, 8);
        sViewsWithIds.put(R.id.txt_price_discounted_new, 9);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_1, 10);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_2, 11);
        sViewsWithIds.put(R.id.shopping_cart_item_variant_option_3, 12);
        sViewsWithIds.put(R.id.txt_item_qty_value, 13);
        sViewsWithIds.put(R.id.linear_layout_price, 14);
        sViewsWithIds.put(R.id.flow_layout_price, 15);
        sViewsWithIds.put(R.id.txt_price_discounted, 16);
        sViewsWithIds.put(R.id.txt_price_mrp, 17);
        sViewsWithIds.put(R.id.txt_discount_percent, 18);
        sViewsWithIds.put(R.id.tvSubscriptionString, 19);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_relative_layout, 20);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_name_textview, 21);
        sViewsWithIds.put(R.id.shipping_charges_shopping_cart_value_textview, 22);
        sViewsWithIds.put(R.id.item_availability_textview, 23);
        sViewsWithIds.put(R.id.item_discount_lable_textview, 24);
        sViewsWithIds.put(R.id.shopping_cart_border_view, 25);
    }

    public ShoppingCartItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 slots cover indexes 0 to 25.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private ShoppingCartItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Unlike the other row bindings here, slot 0 is passed into the base constructor instead
        // of being kept in a local field. Order is positional: the first argument is slot 15 and
        // the last is slot 5, and since most are TextViews a swap compiles silently.
        super(bindingComponent, root, 0
            , (privaza.android.baselib.customView.FlowLayout) bindings[15]
            , (android.widget.ImageView) bindings[2]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[4]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[21]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.view.View) bindings[25]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the mapping tag on this view after lookup.
        this.shoppingCartItemRootLayout.setTag(null);
        setRootTag(root);
        // Schedules the single pass, which only resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit in this class.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // True from construction until executeBindings runs.
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any id and drops the value, because the row has no variables, so a wrong
     * variable id goes unnoticed here.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so a field change never causes a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears the flags under the lock the flag setters use; with nothing to apply, no view is
        // touched.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
