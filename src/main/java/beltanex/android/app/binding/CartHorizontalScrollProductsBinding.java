/*
 * Binds a layout whose title TextView both shows and edits the label of an IntegrationsModel, and
 * hands the layout's other views to the superclass fields. The constructor maps the view tree into
 * eight slots, passes them to the superclass and marks a first full pass. setIntegrationsModel and
 * setVariable store the model and set a dirty bit. executeBindings then reads and clears the bits
 * under the object's lock and writes the label into the title view. Edits to the title go the
 * other way, through labelListener, into the model's label.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import beltanex.android.app.R;

import privaza.android.baselib.model.IntegrationsModel;

public class CartHorizontalScrollProductsBinding extends CartProductHorizontalScrollBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array; slots 0 and 1 have no entry here, so
     * mapBindings finds those two views by their tags instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cart_horizontal_scroll_products_relativeLayout, 2);
        sViewsWithIds.put(R.id.cart_horizontal_scroll_products_header_relativeLayout, 3);
        sViewsWithIds.put(R.id.cart_horizontal_scroll_products_imageView, 4);
        sViewsWithIds.put(R.id.cart_horizontal_scroll_products_recyclerView, 5);
        sViewsWithIds.put(R.id.cart_horizontal_scroll_products_progressbar_relativelayout, 6);
        sViewsWithIds.put(R.id.cart_horizontal_scroll_products_progressbar, 7);
    }
    // writes the edited title text back into integrationsModel.label
    private InverseBindingListener labelListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs when the title text changes once the watcher from executeBindings is attached;
            // it reads the current text as a String and copies it into the model, and with no
            // model set the edit is dropped.
            String label = TextViewBindingAdapter.getTextString(CartHorizontalScrollProductsBinding.this.titleTextView);
            IntegrationsModel integrationsModel = CartHorizontalScrollProductsBinding.this.integrationsModel;
            if (integrationsModel != null) {
                integrationsModel.setLabel(label);
            }
        }
    };

    public CartHorizontalScrollProductsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots cover indexes 0 to 7, the highest being the progress bar at 7; the filled
        // array goes to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private CartHorizontalScrollProductsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // Arguments are positional and must follow the superclass constructor's order; slot 1
        // becomes the title TextView and slot 0 the root RelativeLayout, the two slots found by
        // tag.
        super(bindingComponent, root, 0
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (privaza.android.baselib.customView.DotProgressBar) bindings[7]
        , (android.widget.RelativeLayout) bindings[6]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (android.widget.RelativeLayout) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.RelativeLayout) bindings[0]
        );
        // Clears the tags that let mapBindings find these two views.
        this.titleTextView.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves only the initial-pass bit set, so the first executeBindings both writes the label
        // and attaches the text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone is enough for a full pass, because both masks checked in
                // executeBindings (0x6 and 0x4) include it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts; right after construction the value is 0x4, so this returns true
            // until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setIntegrationsModel(@Nullable privaza.android.baselib.model.IntegrationsModel IntegrationsModel) {
        this.integrationsModel = IntegrationsModel;
        synchronized(this) {
            // Marks only the model bit; in executeBindings 0x2 & 0x6 is nonzero so the label is
            // written, but 0x2 & 0x4 is zero so the watcher is not attached again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the integrationsModel id is accepted; any other id returns false and changes
        // nothing, and a value of another type fails the cast with ClassCastException.
        if (beltanex.android.app.BR.integrationsModel == variableId) {
            setIntegrationsModel((privaza.android.baselib.model.IntegrationsModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a setter that runs during this pass sets
        // fresh bits and schedules its own rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String integrationsModelLabel = null;
        // Reads the model field once into a local, so both label steps work on the same instance.
        privaza.android.baselib.model.IntegrationsModel integrationsModel = this.integrationsModel;

        if ((dirtyFlags & 0x6L) != 0) {
                // With a null model the label stays null, and null is what gets written to the
                // title view.
                if (integrationsModel != null) {
                    // read integrationsModel.label
                    integrationsModelLabel = integrationsModel.getLabel();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleTextView, integrationsModelLabel);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Attaches labelListener as the after-change callback only on the initial pass; the
            // three null arguments add no before-change or on-change hooks.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.titleTextView, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, labelListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x2L: integrationsModel
        0x4L: initial binding (text watcher)
    flag mapping end*/
}
