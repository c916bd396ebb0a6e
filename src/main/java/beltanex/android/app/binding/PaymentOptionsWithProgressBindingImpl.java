/*
 * Concrete binding for the payment options layout variant that adds a DotProgressBar beside the
 * item list. It maps five view ids to slots 1 to 5, passes the typed views to
 * PaymentOptionsWithProgressBinding, and clears the root's tag. It then follows the same
 * dirty-flag cycle as the other bindings here: invalidateAll sets bit 0 and requests a rebind,
 * executeBindings clears it, and hasPendingBindings checks it.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public class PaymentOptionsWithProgressBindingImpl extends PaymentOptionsWithProgressBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers here must match the bindings indexes used in the constructor below. For
        // example, the progress bar id maps to slot 5, which is cast to DotProgressBar.
        sViewsWithIds.put(R.id.payment_options_relativeLayout, 1);
        sViewsWithIds.put(R.id.payment_options_title_relative, 2);
        sViewsWithIds.put(R.id.payment_options_title_textview, 3);
        sViewsWithIds.put(R.id.payment_options_item_recyclerview, 4);
        sViewsWithIds.put(R.id.payment_options_item_recyclerview_progressBar, 5);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    public PaymentOptionsWithProgressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots are needed: slot 0 for the root and slots 1 to 5 for the ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PaymentOptionsWithProgressBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the superclass constructor. The progress bar at slot 5 is the
        // second argument, right after the RecyclerView at slot 4.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The root is kept in a private field here, so its tag is cleared on that local reference.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, so the rebind request goes out only after every view field is assigned.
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
            // Reports true from construction until the first executeBindings, since the flag
            // starts non-zero.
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
        // No observable fields are registered (the field count passed up is 0), so there is never
        // a change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the dirty flag under the same lock used by invalidateAll and
            // hasPendingBindings.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
