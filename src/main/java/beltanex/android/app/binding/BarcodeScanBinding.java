/*
 * Binds the views of one barcode-search layout to typed fields and keeps a one-bit dirty state
 * that the data binding library polls. The public constructor has mapBindings walk the inflated
 * tree and fill a 12-slot array. The private constructor casts those slots into the base class,
 * clears the tag on rootLayout, stores this binding on the root and forces a first pass through
 * invalidateAll. The layout has no variables or observed fields, so a rebind only resets
 * dirtyFlags.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import beltanex.android.app.R;
import beltanex.android.app.view.camera.CameraSourcePreview;
import beltanex.android.app.view.camera.GraphicOverlay;

public class BarcodeScanBinding extends BarcodeScanBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is kept for the
     * root, so the 11 ids take slots 1 to 11 and the array size passed below is 12.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.barcode_textsearch_relativeLayout, 1);
        viewsWithIds.put(R.id.barcode_backarrow_imageview, 2);
        viewsWithIds.put(R.id.barcode_search_textView, 3);
        viewsWithIds.put(R.id.barcode_searchbox_relativeLayout, 4);
        viewsWithIds.put(R.id.barcode_search_editText, 5);
        viewsWithIds.put(R.id.barcode_search_imageView, 6);
        viewsWithIds.put(R.id.barcode_or_textView, 7);
        viewsWithIds.put(R.id.barcode_overlay_imageView, 8);
        viewsWithIds.put(R.id.barcode_scan_textView, 9);
        viewsWithIds.put(R.id.barcode_preview, 10);
        viewsWithIds.put(R.id.barcode_graphicOverlay, 11);
    }

    /**
     * Starts at -1 so every bit reads dirty until the constructor's invalidateAll narrows it to
     * the single bit 0x1.
     */
    private long dirtyFlags = -1L;

    public BarcodeScanBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
    }
    private BarcodeScanBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order, not in slot order. For
        // example, slot 2 goes first and slot 0 goes last. Each cast must match the view class in
        // the layout, or construction throws ClassCastException. A slot whose id is absent from
        // the layout stays null.
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (GraphicOverlay) bindings[11]
                , (TextView) bindings[7]
                , (ImageView) bindings[8]
                , (CameraSourcePreview) bindings[10]
                , (TextView) bindings[9]
                , (TextView) bindings[5]
                , (ImageView) bindings[6]
                , (TextView) bindings[3]
                , (RelativeLayout) bindings[4]
                , (RelativeLayout) bindings[1]
                , (RelativeLayout) bindings[0]
        );
        this.rootLayout.setTag(null);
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
