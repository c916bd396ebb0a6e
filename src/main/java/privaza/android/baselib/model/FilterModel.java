/*
 * Holds one filter with all its values and the subset the user chose. The copy constructor gives a
 * separate working copy. writeToParcel serializes the whole filter, including both value lists, so
 * the receiver works on new objects.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One product filter (for example "Colour" or a price slider) with its values and the values the
 * user has selected. It travels in bundles as a Parcelable that carries its serialized form.
 */
public class FilterModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    private ArrayList<FilterValueModel> values;
    private ArrayList<FilterValueModel> selectedValues;
    /**
     * Stays as set: nothing in this class recounts it from selectedValues.
     */
    private int values_selected_count;

    public FilterModel() {
    }

    /**
     * A snapshot of another filter: its values are copied, so their checked flags stay as they
     * are now, and the selection keeps the other filter's selected value objects.
     */
    public FilterModel(FilterModel other) {
        id = other.id;
        name = other.name;
        type = other.type;
        values_selected_count = other.values_selected_count;
        // A null list stays null in the copy rather than becoming empty, so readers of a copy
        // still need null checks.
        if (other.values != null) {
            values = new ArrayList<>();
            for (FilterValueModel value : other.values) {
                // Each value gets its own FilterValueModel, so toggling checked on the copy leaves
                // the original's values untouched. Their mapping tables are still shared.
                values.add(new FilterValueModel(value));
            }
        }
        if (other.selectedValues != null) {
            // New list with the same elements: adding or removing entries on one filter does not
            // affect the other. These entries are not the objects in the copy's own values list,
            // so matching them against values must compare fields, not references.
            selectedValues = new ArrayList<>(other.selectedValues);
        }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public ArrayList<FilterValueModel> getValues() { return values; }
    public void setValues(ArrayList<FilterValueModel> values) { this.values = values; }

    public ArrayList<FilterValueModel> getSelectedValues() { return selectedValues; }
    public void setSelectedValues(ArrayList<FilterValueModel> selectedValues) { this.selectedValues = selectedValues; }

    public int getValues_selected_count() { return values_selected_count; }
    public void setValues_selected_count(int values_selected_count) { this.values_selected_count = values_selected_count; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return (FilterModel) in.readSerializable();
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
