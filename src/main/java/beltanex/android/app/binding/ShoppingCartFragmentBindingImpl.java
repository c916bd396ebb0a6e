/*
 * Concrete data binding for the shopping cart layout, with no variables or expressions. The
 * constructor lets mapBindings walk the view tree into a 17-slot array and casts each slot to the
 * type the parent constructor expects. It then clears the tags used for the mapping and schedules
 * a first, empty binding pass. mDirtyFlags, guarded by synchronizing on this, is the only mutable
 * state: it is set non-zero to request a pass and zeroed when the pass runs.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public class ShoppingCartFragmentBindingImpl extends ShoppingCartFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to array slots 2 to 16. Slots 0 and 1, the root and extraLayout, are not
        // in this table; they are the two views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.error_screen_cart, 2);
        sViewsWithIds.put(R.id.product_details_transparent_view, 3);
        sViewsWithIds.put(R.id.cart_progressBar, 4);
        sViewsWithIds.put(R.id.shopping_cart_top_integration_linearlayout, 5);
        sViewsWithIds.put(R.id.shopping_cart_top_integration_linearlayout_border_view, 6);
        sViewsWithIds.put(R.id.layout_item_rupees, 7);
        sViewsWithIds.put(R.id.txtview_item_count, 8);
        sViewsWithIds.put(R.id.txtview_total, 9);
        sViewsWithIds.put(R.id.shopping_cart_border_view, 10);
        sViewsWithIds.put(R.id.shopping_cart_extra_message, 11);
        sViewsWithIds.put(R.id.shopping_cart_extra_message_textview, 12);
        sViewsWithIds.put(R.id.shopping_cart_above_lineitem_integration_linearlayout, 13);
        sViewsWithIds.put(R.id.layout_shopping_cart_items, 14);
        sViewsWithIds.put(R.id.layout_place_order, 15);
        sViewsWithIds.put(R.id.btn_place_order, 16);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    public ShoppingCartFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 17 is the slot count, one more than the highest index used (16).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * Slot indexes must match the id table above. For example, slot 2 holds the view with id
     * error_screen_cart and becomes errorScreenBinding through ErrorScreenBinding.bind, or null if
     * mapBindings left the slot empty.
     */
    private ShoppingCartFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[16]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[4]
            , bindings[2] != null ? ErrorScreenBinding.bind((View) bindings[2]) : null
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , bindings[3] != null ? TransparentViewBinding.bind((View) bindings[3]) : null
            , (android.widget.LinearLayout) bindings[13]
            , (android.view.View) bindings[10]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        // Field initializers have already run right after super returned, so mDirtyFlags is all
        // ones at this point until invalidateAll below sets it to 0x2.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.extraLayout.setTag(null);
        // setRootTag stores this binding on the root view, so DataBindingUtil.getBinding can find
        // it from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * With nothing to bind, a pass only clears the flags, after which hasPendingBindings returns
     * false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
