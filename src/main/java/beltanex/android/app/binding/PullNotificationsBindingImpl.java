/*
 * Concrete binding for the pull notifications layout, with 8 slots and no variables or
 * expressions. Unlike the other bindings here, it keeps no private root field: slot 0 is passed to
 * PullNotificationsBinding as the public rootLayout. The constructor then clears that field's tag,
 * sets the root tag, and requests the initial rebind, which only clears the dirty flag.
 */
package beltanex.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public class PullNotificationsBindingImpl extends PullNotificationsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The ids fill slots 1 to 7. Slot 0 is reserved for the root, which needs no entry.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pull_notifications_recylerview, 1);
        sViewsWithIds.put(R.id.pull_notifications_main_progressBar, 2);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_main_layout, 3);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_imageView, 4);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_main_textView, 5);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_sub_textView, 6);
        sViewsWithIds.put(R.id.pull_notifications_error_screen_continue_shopping, 7);
    }

    public PullNotificationsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root and the seven mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PullNotificationsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the first argument because the superclass exposes the root. For example, slot
        // 3 becomes errorScreenLayout and slot 1 becomes notificationsRecyclerView.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        // Works on the inherited field because super has already assigned it from slot 0.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Comes after the tag changes so the first rebind sees a fully set-up binding.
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
            // Stays true from the constructor until the scheduled executeBindings runs.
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
        // Returns false because no observable fields exist; the local field count passed up is 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Zeroing the flag is the only effect; the views keep whatever state the caller gives
            // them.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
