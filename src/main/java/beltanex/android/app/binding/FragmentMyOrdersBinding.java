/*
 * Binds the my-orders screen through data binding's mapBindings. A static table of view ids to
 * slot numbers lets one walk of the view tree fill an array, and the private constructor reads
 * that array into typed fields. The included error screen is taken from its slot and wrapped in
 * ErrorScreenBinding. The layout declares no variables, so the rebind overrides have nothing to
 * set.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import beltanex.android.app.R;
import privaza.android.baselib.customView.DotProgressBar;

/**
 * Binds fragment_my_orders: the orders list, its progress bar and the included error screen.
 */
public class FragmentMyOrdersBinding extends ViewDataBinding {
    /**
     * Maps each id to its slot in the bindings array. Slot 0 is taken by the tagged root view, so
     * these entries start at 1.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.orders_recycler_view, 1);
        sViewsWithIds.put(R.id.progress_bar, 2);
        sViewsWithIds.put(R.id.error_layout, 3);
    }

    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    public final RecyclerView ordersRecyclerView;
    @NonNull
    public final DotProgressBar progressBar;
    @NonNull
    public final ErrorScreenBinding errorLayout;

    public FragmentMyOrdersBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the array size: the root plus the three ids in sViewsWithIds. The includes argument
        // is null because the error layout is reached through its id and wrapped by hand.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentMyOrdersBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        rootLayout = (RelativeLayout) bindings[0];
        ordersRecyclerView = (RecyclerView) bindings[1];
        progressBar = (DotProgressBar) bindings[2];
        // The included view's root must be its LinearLayout, or the cast in
        // ErrorScreenBinding.bind throws.
        errorLayout = ErrorScreenBinding.bind((View) bindings[3]);
        // The root's layout tag is cleared, and setRootTag then stores this binding on the root
        // view, so a later lookup of the binding from that view finds this instance.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * Reports every variable id as accepted, although the layout has no variables and nothing is
     * stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
