/*
 * Pushes a CartLocalDeliveryModel's display date, selected time and time list onto the date and
 * time fields. setModel, or a change to an observed model property, sets bits in mDirtyFlags and
 * requests a rebind. executeBindings later snapshots and clears those bits under the object lock
 * and recomputes only the view properties whose inputs changed. Bit 0x1 stands for the whole
 * model, 0x2 for the display date, 0x4 for the time list, 0x8 for the selected time and 0x10 for
 * invalidateAll. Bits 0x20 to 0x400 are local markers that executeBindings adds for the branch
 * each conditional took.
 */
package beltanex.android.app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import beltanex.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class CartLocalDeliveryBindingImpl extends CartLocalDeliveryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only slots 3 to 5 are mapped from view ids here; slot 0 (the root) and slots 1 and 2
        // (the date and time edit texts) are not listed, though the private constructor reads all
        // six.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ui_datepicker_textinput, 3);
        sViewsWithIds.put(R.id.ui_timePicker_textinput, 4);
        sViewsWithIds.put(R.id.ui_timepicker_btn_progress, 5);
    }

    // views
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Starts with every bit set; the constructor's call to invalidateAll replaces it with 0x10
     * before any bind runs.
     */
    private long mDirtyFlags = -1L;

    public CartLocalDeliveryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six array slots cover indices 0 to 5, which the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private CartLocalDeliveryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves one observable slot, index 0, which setModel fills
        // with the model.
        super(bindingComponent, root, 1
                , (EditText) bindings[1]
                , (TextInputLayout) bindings[3]
                , (TextInputLayout) bindings[4]
                , (EditText) bindings[2]
                , (DotProgressBar) bindings[5]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.dateEditText.setTag(null);
        this.timeEditText.setTag(null);

        setRootTag(root);
        // Schedules the first bind, so both fields show their placeholder strings and the time
        // field starts disabled even before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 falls inside each of the masks 0x19, 0x13 and 0x15, so the next executeBindings
            // recomputes the date text, the time text and the time field's enabled state together.
            mDirtyFlags = 0x10L;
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

    @Override
    public void setModel(@Nullable CartLocalDeliveryModel Model) {
        // Moves the change listener at local field 0 from the previous model to this one, so later
        // property changes on it arrive through onFieldChange.
        updateRegistration(0, Model);
        this.model = Model;
        synchronized (this) {
            // Bit 0x1 is in all three masks, so swapping the model refreshes every bound view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id returns false, so the caller can tell it was not handled here.
        if (beltanex.android.app.BR.model == variableId) {
            setModel((CartLocalDeliveryModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((CartLocalDeliveryModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModel(CartLocalDeliveryModel Model, int fieldId) {
        // Field id 0 is handled like a whole new model and sets the same bit as setModel.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 6) {
            // selected_display_date
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 8) {
            // timeListArrayList
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 7) {
            // selected_time
            synchronized (this) {
                    // Each property sets its own bit so that executeBindings redoes only its
                    // outputs. For example, a selected-time change sets 0x8, which only mask 0x19
                    // contains, so just the time text is reset.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Other property ids leave the flags alone and return false, so no rebind follows from
        // them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared in one locked step, so a change that arrives while
            // views are being updated sets fresh bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelSelectedTime = null;
        boolean timeTextEmptyJavaLangStringFalse = false;
        boolean timePickerEnabled = false;
        int modelTimeListArrayListSizeInt0 = 0;
        boolean modelTimeListArrayListSizeInt0Int0 = false;
        java.lang.String modelSelected_testbtn = null;
        java.lang.String modelSelected_display_date = null;
        boolean modelTimeListArrayListJavaLangObjectNull = false;
        boolean dateTextEmptyJavaLangStringFalse = false;
        java.util.ArrayList<java.lang.String> modelTimeListArrayList = null;
        java.lang.String modelSelectedTimeJavaLangStringEmpty = null;

        CartLocalDeliveryModel model = this.model;
        // 0x1f is the union of the five input bits 0x1 through 0x10.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (model != null) {
                        // read model.selected_time
                        modelSelectedTime = model.getSelected_time();
                    }


                    // read !TextUtils.isEmpty(model.selected_time)
                    timeTextEmptyJavaLangStringFalse = !android.text.TextUtils.isEmpty(modelSelectedTime);
                // Records the chosen branch in local bit 0x40 (time present) or 0x20 (time empty);
                // only the local copy changes, never mDirtyFlags.
                if((dirtyFlags & 0x19L) != 0) {
                    if(timeTextEmptyJavaLangStringFalse) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                    if (timeTextEmptyJavaLangStringFalse) {
                        modelSelectedTimeJavaLangStringEmpty = modelSelectedTime;
                    }
                    else {
                        // A null model, a null time and an empty string all reach this branch and
                        // show the select_time_text resource; a non-empty time such as 10:30 is
                        // shown as is.
                        modelSelectedTimeJavaLangStringEmpty = timeEditText.getResources().getString(R.string.select_time_text);
                    }
            }
            // 0x13 combines the whole-model, display-date and invalidateAll bits.
            if ((dirtyFlags & 0x13L) != 0) {

                    if (model != null) {
                        // read model.selected_display_date
                        modelSelected_display_date = model.getSelected_display_date();
                    }


                    // read !TextUtils.isEmpty(model.selected_display_date)
                    dateTextEmptyJavaLangStringFalse = !android.text.TextUtils.isEmpty(modelSelected_display_date);
                if((dirtyFlags & 0x13L) != 0) {
                    if(dateTextEmptyJavaLangStringFalse) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                    if (dateTextEmptyJavaLangStringFalse) {
                        modelSelected_testbtn = modelSelected_display_date;
                    }
                    else {
                        // Same fallback as the time field: a missing or empty display date shows
                        // select_date_text instead.
                        modelSelected_testbtn = dateEditText.getResources().getString(R.string.select_date_text);
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (model != null) {
                        // read model.timeListArrayList
                        modelTimeListArrayList = model.getTimeListArrayList();
                    }


                    // read (model.timeListArrayList) != (null)
                    modelTimeListArrayListJavaLangObjectNull = (modelTimeListArrayList) != (null);
                if((dirtyFlags & 0x15L) != 0) {
                    if(modelTimeListArrayListJavaLangObjectNull) {
                            // Bit 0x100 marks a non-null list and is what allows its size to be
                            // read below; a null list sets 0x80 instead.
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
            }
        }

        // The size is read only when the list exists, so a null list leaves the count at 0 without
        // being dereferenced.
        if (((dirtyFlags & 0x100L) != 0)) {

                if (modelTimeListArrayList != null) {
                    // read model.timeListArrayList.size()
                    modelTimeListArrayListSizeInt0 = modelTimeListArrayList.size();
                }


                // read (model.timeListArrayList.size()) > (0)
                modelTimeListArrayListSizeInt0Int0 = (modelTimeListArrayListSizeInt0) > (0);
        }

        if ((dirtyFlags & 0x13L) != 0) {

            // TextViewBindingAdapter.setText leaves the view untouched when the new text matches
            // what it already shows.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateEditText, modelSelected_testbtn);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            if(modelTimeListArrayListJavaLangObjectNull) {
                // The time field is enabled only for a non-null list with at least one entry. A
                // null list or an empty list leaves it false, while a list of three times turns it
                // on.
                timePickerEnabled = modelTimeListArrayListSizeInt0Int0;
            }
            this.timeEditText.setEnabled(timePickerEnabled);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeEditText, modelSelectedTimeJavaLangStringEmpty);
        }
    }
}
