/*
 * Binds a two-view message layout, a container plus one text view, to the fields of
 * ShoppingCartFooterMessageBinding. mapBindings fills two slots, and the private constructor hands
 * both to the base before tagging the root and calling invalidateAll. The rebind methods only
 * manage dirtyFlags, because the layout has no variables.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public class ShoppingCartExtraMessageBinding extends ShoppingCartFooterMessageBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        // The single id takes slot 1. Slot 0 holds the root, which gives the count of 2 used
        // below.
        viewsWithIds.put(R.id.shopping_cart_extra_message_textview, 1);
    }

    private long dirtyFlags = -1L;

    public ShoppingCartExtraMessageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }
    private ShoppingCartExtraMessageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[0]
                , (TextView) bindings[1]
        );
        // messageLayout receives bindings[0], the root, through the base constructor. Its tag is
        // cleared here after mapBindings has used it to locate the view.
        this.messageLayout.setTag(null);
        setRootTag(root);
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
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No layout variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

}
