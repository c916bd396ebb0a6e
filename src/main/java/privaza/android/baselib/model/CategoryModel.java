/*
 * Describes one shop collection and its tree of sub-collections. writeToParcel serializes the
 * whole tree, including every nested CategoryModel and tag list, and CREATOR rebuilds it as new
 * objects, so changes made by the receiver stay local. sortOrder, the tags and the sub-collections
 * have getters but no setters here.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A collection of the shop: id, handle and name, its default sort order, the tags that narrow it
 * and its sub-collections. It travels in bundles as a Parcelable that carries its serialized form.
 */
public class CategoryModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String category_id;
    private String category_name;
    private String handle;
    private String sortOrder;
    private ArrayList<String> tagsForCategory;
    /**
     * Recursive: each sub-collection is itself a CategoryModel, so serialization walks the tree to
     * its full depth. The field stays null when no sub-collections were set.
     */
    private ArrayList<CategoryModel> subCategories;

    public CategoryModel() {
    }

    public String getCategory_id() { return category_id; }
    public void setCategory_id(String category_id) { this.category_id = category_id; }

    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }

    public String getHandle() { return handle; }
    public void setHandle(String handle) { this.handle = handle; }

    public String getSortOrder() { return sortOrder; }

    public ArrayList<String> getTagsForCategory() { return tagsForCategory; }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change this model
     * and its next serialized form.
     */
    public ArrayList<CategoryModel> getSubCategories() { return subCategories; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return (CategoryModel) in.readSerializable();
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
