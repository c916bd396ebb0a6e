/*
 * Concrete binding for the one-page checkout layout. It locates 25 views and keeps the root layout
 * itself. It passes 23 views plus a toolbar binding built from one more slot to
 * OnePageCheckoutBaseBinding, in the order that constructor expects. The layout declares no
 * variables, so setVariable accepts anything and executeBindings only clears the dirty flags.
 * invalidateAll sets the one flag bit and requests a rebind, and hasPendingBindings reports
 * whether that bit is still set.
 */
package beltanex.android.app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beltanex.android.app.R;

public class OnePageCheckoutBinding extends OnePageCheckoutBaseBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 1 to 24 are found by these ids; slot 0, the root, has no entry and is found by its
        // tag.
        sViewsWithIds.put(R.id.toolbar_onepage, 1);
        sViewsWithIds.put(R.id.checkout_header_divider, 2);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_price_relativeLayout, 3);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_item_count_textview, 4);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_total_textview, 5);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_relativeLayout, 6);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_1_textView, 7);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_1_completed_relativeLayout, 8);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_1_completed_checkbox, 9);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_1_name_textView, 10);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_1_progress_relativeLayout, 11);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_1_progress, 12);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_2_textView, 13);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_2_completed_relativeLayout, 14);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_2_completed_checkbox, 15);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_2_name_textView, 16);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_2_progress_relativeLayout, 17);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_2_progress, 18);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_3_textView, 19);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_3_completed_relativeLayout, 20);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_3_completed_checkbox, 21);
        sViewsWithIds.put(R.id.one_page_checkout__iv_payment_failed, 22);
        sViewsWithIds.put(R.id.one_page_checkout_statusbar_3_name_textView, 23);
        sViewsWithIds.put(R.id.one_page_checkout_container, 24);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public OnePageCheckoutBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 slots cover indexes 0 to 24.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private OnePageCheckoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go to the base constructor by position. For example, slot 2 becomes headerDivider
        // and slot 24 onePageCheckoutContainer. Slot 1 is not passed as a view: it is wrapped by
        // ToolbarBinding.bind, or null is passed when no view filled it.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (android.widget.FrameLayout) bindings[24]
            , (android.widget.ImageView) bindings[22]
            , (cn.refactor.library.SmoothCheckBox) bindings[9]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ProgressBar) bindings[12]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (cn.refactor.library.SmoothCheckBox) bindings[15]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ProgressBar) bindings[18]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[13]
            , (cn.refactor.library.SmoothCheckBox) bindings[21]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (bindings[1] != null) ? ToolbarBinding.bind((android.view.View) bindings[1]) : null
            );
        // The root is kept in this class rather than the base class, and its mapping tag is
        // cleared.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the single pass; with no variables it only resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit this class uses, set for the initial pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the queued pass clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any id, including ones this layout does not declare, and ignores the value.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clears the flags under the same lock the flag setters use; no views are written because
        // the layout binds no expressions.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
