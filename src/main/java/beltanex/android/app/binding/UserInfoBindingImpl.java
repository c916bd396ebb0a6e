/*
 * Concrete binding for the user-info form, with no layout variables or observed fields. The static
 * table maps 19 view ids to slots 1 to 19, and mapBindings fills a 20-slot array whose slot 0 is
 * the root. The private constructor casts each slot and passes it to UserInfoBinding. The dirty
 * flag only records that the initial pass is pending: invalidateAll sets it and executeBindings
 * clears it without touching any view.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import beltanex.android.app.R;

public class UserInfoBindingImpl extends UserInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cancel_action_button_textView, 1);
        sViewsWithIds.put(R.id.layout_title, 2);
        sViewsWithIds.put(R.id.title_textView, 3);
        sViewsWithIds.put(R.id.iv_close, 4);
        sViewsWithIds.put(R.id.new_border_view, 5);
        sViewsWithIds.put(R.id.firstname, 6);
        sViewsWithIds.put(R.id.txt_firstname, 7);
        sViewsWithIds.put(R.id.firstname_TextInputLayout, 8);
        sViewsWithIds.put(R.id.editText_firstname, 9);
        sViewsWithIds.put(R.id.lastname, 10);
        sViewsWithIds.put(R.id.txt_lastname, 11);
        sViewsWithIds.put(R.id.lastname_TextInputLayout, 12);
        sViewsWithIds.put(R.id.editText_lastname, 13);
        sViewsWithIds.put(R.id.email, 14);
        sViewsWithIds.put(R.id.txt_email, 15);
        sViewsWithIds.put(R.id.email_TextInputLayout, 16);
        sViewsWithIds.put(R.id.editText_email, 17);
        sViewsWithIds.put(R.id.btn_login, 18);
        sViewsWithIds.put(R.id.btn_cancel, 19);
    }

    private long mDirtyFlags = -1L;

    public UserInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 slots cover the root at index 0 plus the 19 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private UserInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each of the 20 slots is read exactly once. Casts run in argument order, so a view whose
        // type differs from its cast, such as slot 17 not being an EditText, stops construction
        // with a ClassCastException.
        super(bindingComponent, root, 0
                , (TextView) bindings[19]
                , (TextView) bindings[18]
                , (TextView) bindings[1]
                , (EditText) bindings[17]
                , (EditText) bindings[9]
                , (EditText) bindings[13]
                , (LinearLayout) bindings[14]
                , (TextInputLayout) bindings[16]
                , (LinearLayout) bindings[6]
                , (TextInputLayout) bindings[8]
                , (ImageView) bindings[4]
                , (LinearLayout) bindings[10]
                , (TextInputLayout) bindings[12]
                , (LinearLayout) bindings[0]
                , (LinearLayout) bindings[2]
                , (View) bindings[5]
                , (TextView) bindings[3]
                , (TextView) bindings[15]
                , (TextView) bindings[7]
                , (TextView) bindings[11]
        );
        // rootLayout was assigned by the UserInfoBinding constructor from slot 0, so it is already
        // set when its tag is cleared here.
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit used; it just marks the pending first pass.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any id although nothing is stored, so callers cannot tell an unknown
     * variable from a handled one.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since the constructor's local field count of 0 registers nothing to
        // observe.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing under the same lock as invalidateAll keeps hasPendingBindings consistent across
        // threads.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
