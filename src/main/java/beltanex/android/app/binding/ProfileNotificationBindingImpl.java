/*
 * Concrete binding for the notification preference row layout, with no variables or expressions.
 * It maps five ids to slots 1 to 5 and keeps the ConstraintLayout root from slot 0 in a private
 * field. The constructor clears the root's tag and starts the dirty-flag cycle: invalidateAll sets
 * bit 0 and requests a rebind, executeBindings zeroes it, and hasPendingBindings reports a
 * non-zero value.
 */
package beltanex.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;

public class ProfileNotificationBindingImpl extends ProfileNotificationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 1, the notification container, is a ConstraintLayout just like the root in slot 0.
        // Both are cast to that type below.
        sViewsWithIds.put(R.id.profile_35_notification_relativeLayout, 1);
        sViewsWithIds.put(R.id.profile_35_notification_imageView, 2);
        sViewsWithIds.put(R.id.profile_35_notification_title_textview, 3);
        sViewsWithIds.put(R.id.checkbox_notification, 4);
        sViewsWithIds.put(R.id.switch_notification, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ProfileNotificationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus the five ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ProfileNotificationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order must match ProfileNotificationBinding's constructor. For example, the CheckBox
        // from slot 4 is the first argument, and the Switch from slot 5 is the last.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Switch) bindings[5]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Cleared once mapBindings has finished reading tags.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to bit 0 and schedules a rebind, which only clears it again.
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
            // Non-zero means a rebind was requested but executeBindings has not yet run.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so zeroing the flag under the lock is the whole execution step.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
