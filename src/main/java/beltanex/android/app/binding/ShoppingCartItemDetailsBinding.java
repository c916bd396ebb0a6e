/*
 * Binds a cart-row layout's 30 id-bearing views to ShoppingCartItemBinding2 and keeps the root in
 * a field of this class. The public constructor lets mapBindings fill 31 slots. The private
 * constructor casts them into the base, clears the root tag, stores this binding on the root and
 * calls invalidateAll. executeBindings only resets dirtyFlags, because the layout declares no
 * variables and no observed fields.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

public class ShoppingCartItemDetailsBinding extends ShoppingCartItemBinding2 {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        // Slot numbers follow the views' order in the layout, from 1 to 30, and slot 0 is the
        // root. Together they give the count of 31 used below.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.layout_user_image, 1);
        viewsWithIds.put(R.id.imgView_product_image, 2);
        viewsWithIds.put(R.id.imgView_product_image_pb, 3);
        viewsWithIds.put(R.id.txtview_product_name, 4);
        viewsWithIds.put(R.id.linear_size_qty, 5);
        viewsWithIds.put(R.id.shopping_cart_item_variant_option_1, 6);
        viewsWithIds.put(R.id.shopping_cart_item_variant_option_2, 7);
        viewsWithIds.put(R.id.shopping_cart_item_variant_option_3, 8);
        viewsWithIds.put(R.id.txt_item_qty_value, 9);
        viewsWithIds.put(R.id.linear_layout_price, 10);
        viewsWithIds.put(R.id.flow_layout_price, 11);
        viewsWithIds.put(R.id.txt_price_discounted, 12);
        viewsWithIds.put(R.id.txt_price_mrp, 13);
        viewsWithIds.put(R.id.txt_discount_percent, 14);
        viewsWithIds.put(R.id.tvSubscriptionString, 15);
        viewsWithIds.put(R.id.shipping_charges_shopping_cart_relative_layout, 16);
        viewsWithIds.put(R.id.shipping_charges_shopping_cart_name_textview, 17);
        viewsWithIds.put(R.id.shipping_charges_shopping_cart_value_textview, 18);
        viewsWithIds.put(R.id.item_availability_textview, 19);
        viewsWithIds.put(R.id.item_discount_lable_textview, 20);
        viewsWithIds.put(R.id.product_item_addtocart_RelativeLayout, 21);
        viewsWithIds.put(R.id.product_item_addtocart_minus, 22);
        viewsWithIds.put(R.id.product_action_item_divider, 23);
        viewsWithIds.put(R.id.product_item_addtocart_total_quantity, 24);
        viewsWithIds.put(R.id.product_action_item_divider_1, 25);
        viewsWithIds.put(R.id.product_item_addtocart_plus, 26);
        viewsWithIds.put(R.id.shopping_cart_item_sold_out_RelativeLayout, 27);
        viewsWithIds.put(R.id.shopping_cart_item_sold_out_fav_TextView, 28);
        viewsWithIds.put(R.id.shopping_cart_item_sold_out_remove_TextView, 29);
        viewsWithIds.put(R.id.shopping_cart_border_view, 30);
    }

    private long dirtyFlags = -1L;
    /**
     * The base class has no parameter for the root, so it is kept here as bindings[0].
     */
    private final RelativeLayout mboundView0;

    public ShoppingCartItemDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Changing the id table means updating this count to one more than the highest slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, includes, viewsWithIds));
    }
    private ShoppingCartItemDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are mapped to the base's alphabetical parameters. For example,
        // R.id.flow_layout_price is slot 11 and fills the first parameter, flowLayoutPrice, and
        // txtview_product_name is slot 4 and fills the last. shoppingCartBorderView is cast to
        // plain View, so any view class fits there. The other casts throw ClassCastException if
        // the layout uses a different class.
        super(bindingComponent, root, 0
                , (FlowLayout) bindings[11]
                , (ImageView) bindings[2]
                , (DotProgressBar) bindings[3]
                , (TextView) bindings[19]
                , (TextView) bindings[20]
                , (RelativeLayout) bindings[1]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[5]
                , (TextView) bindings[23]
                , (TextView) bindings[25]
                , (ImageView) bindings[22]
                , (ImageView) bindings[26]
                , (RelativeLayout) bindings[21]
                , (EditText) bindings[24]
                , (TextView) bindings[17]
                , (RelativeLayout) bindings[16]
                , (TextView) bindings[18]
                , (View) bindings[30]
                , (TextView) bindings[28]
                , (RelativeLayout) bindings[27]
                , (TextView) bindings[29]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[15]
                , (TextView) bindings[14]
                , (TextView) bindings[9]
                , (TextView) bindings[12]
                , (TextView) bindings[13]
                , (TextView) bindings[4]
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The root's tag only served mapBindings, so it is cleared once the root has been found.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves dirtyFlags at 0x1, so hasPendingBindings is true until the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // With nothing bound, clearing the flag under the lock is the complete pass.
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }

    /**
     * Returns true for every id and keeps nothing, because the layout has no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No layout variables.
        return true;
    }

    /**
     * Always false: no observed field exists to make the binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

}
