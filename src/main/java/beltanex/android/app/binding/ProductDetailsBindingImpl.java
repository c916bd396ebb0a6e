/*
 * Concrete binding for the product details layout, with 21 view slots and no layout variables or
 * expressions. Slots 3 to 20 come from the id table; slot 0 is the root RelativeLayout; slots 1
 * and 2, which are absent from the table, are filled by mapBindings from the views' binding tags.
 * Slot 1 is passed to ProductDetailsBinding with the other views. Slot 2, when present, is wrapped
 * as a PurchaseOptionBinding. After clearing tags, the constructor requests a rebind, and
 * executeBindings later only resets the dirty flag.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public class ProductDetailsBindingImpl extends ProductDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only slots 3 to 20 appear here. Slots 0, 1 and 2 are assigned through layout tags, so
        // adding a view to this table needs a slot number of 21 or more and a matching larger
        // count in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.variant_chooser_product_details_layout, 3);
        sViewsWithIds.put(R.id.imgView_product_image, 4);
        sViewsWithIds.put(R.id.product_grid_item_image_progressBar, 5);
        sViewsWithIds.put(R.id.imageView_video_play, 6);
        sViewsWithIds.put(R.id.layout_out_of_stock, 7);
        sViewsWithIds.put(R.id.out_of_stock, 8);
        sViewsWithIds.put(R.id.txtView_product_name, 9);
        sViewsWithIds.put(R.id.txtView_product_view, 10);
        sViewsWithIds.put(R.id.variant_chooser_variant_option_1, 11);
        sViewsWithIds.put(R.id.linear_layout_price, 12);
        sViewsWithIds.put(R.id.flow_layout_price, 13);
        sViewsWithIds.put(R.id.txt_price_discounted, 14);
        sViewsWithIds.put(R.id.txt_price_mrp, 15);
        sViewsWithIds.put(R.id.txt_discount_percent, 16);
        sViewsWithIds.put(R.id.action_product_details_option_1_line, 17);
        sViewsWithIds.put(R.id.fragment_product_options_LinearLayout, 18);
        sViewsWithIds.put(R.id.layout_add_to_cart, 19);
        sViewsWithIds.put(R.id.btn_add_to_cart, 20);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    @Nullable
    private final PurchaseOptionBinding variantOptionsBinding;

    public ProductDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots: the root, two tagged views and eighteen ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ProductDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is cast to the type the superclass expects. Slot 1 goes up as a
        // LinearLayout, while slot 2 is not passed and is handled below.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[17]
            , (android.widget.Button) bindings[20]
            , (privaza.android.baselib.customView.FlowLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[11]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // If slot 2 was not found, the field stays null. Otherwise bind attaches a binding to the
        // existing view instead of inflating a new one.
        this.variantOptionsBinding = bindings[2] != null ? PurchaseOptionBinding.bind((android.view.View) bindings[2]) : null;
        // Like the root, the inherited productDetailsLayout has its tag cleared after mapBindings
        // has used it.
        this.productDetailsLayout.setTag(null);
        setRootTag(root);
        // The all-ones initial flag becomes bit 0, and the first executeBindings is scheduled.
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
            // True from construction or any invalidateAll until executeBindings next runs.
            if (mDirtyFlags != 0) {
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
        // Always false, because no field is observed; the constructor passes 0 local fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The included PurchaseOptionBinding is not re-executed here; only this binding's flag
            // is reset.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
