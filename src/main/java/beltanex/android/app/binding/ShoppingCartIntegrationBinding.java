/*
 * Binds an integration-panel layout: three containers and one text view go to
 * ShoppingCartIntegrationsBinding, and the root is kept in a field of this class. mapBindings
 * fills five slots, the private constructor casts them, clears the root's tag, stores this binding
 * on the root and calls invalidateAll. Rebinding only clears dirtyFlags because the layout has no
 * variables.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public class ShoppingCartIntegrationBinding extends ShoppingCartIntegrationsBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        // Ids take slots 1 to 4, and slot 0 is the root, hence the count of 5.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.shopping_cart_integration_main_relative, 1);
        viewsWithIds.put(R.id.shopping_cart_integration_details_relative, 2);
        viewsWithIds.put(R.id.shopping_cart_integration_details_textview, 3);
        viewsWithIds.put(R.id.shopping_cart_integration_linearlayout, 4);
    }

    private long dirtyFlags = -1L;
    /**
     * Holds the root, bindings[0], because the base constructor takes no parameter for it.
     */
    private final RelativeLayout mboundView0;

    public ShoppingCartIntegrationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }
    private ShoppingCartIntegrationBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[2]
                , (TextView) bindings[3]
                , (LinearLayout) bindings[4]
                , (RelativeLayout) bindings[1]
        );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the tag that mapBindings relied on to find the root.
        this.mboundView0.setTag(null);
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
