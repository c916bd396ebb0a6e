/*
 * Carries one layout block's identity into the product list screen. The three fields have getters
 * only, and writeToParcel serializes them so the receiving screen reads its own copy.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A home-screen layout block that opened a product list: its id, type (for example "limespot")
 * and extra_details (the source or list type the block asks for). It travels in bundles as a
 * Parcelable that carries its serialized form.
 */
public class LayoutModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    /**
     * Free text whose meaning depends on type; this class never interprets it.
     */
    private String extra_details;

    public LayoutModel() {
    }

    public String getId() { return id; }

    public String getType() { return type; }

    public String getExtra_details() { return extra_details; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<LayoutModel> CREATOR = new Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel in) {
            // Returns a new object whose fields equal those of the one sent. The cast holds
            // because writeToParcel writes only this class.
            return (LayoutModel) in.readSerializable();
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };
}
