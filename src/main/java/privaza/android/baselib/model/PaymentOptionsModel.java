/*
 * Holds one checkout payment option as an id and a display name. writeToParcel serializes both
 * strings and CREATOR reads them back into a new object, so the receiver's object is separate from
 * the sender's.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A payment option of the checkout (id and display name). It travels in bundles as a Parcelable
 * that carries its serialized form.
 */
public class PaymentOptionsModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    /**
     * Leaves both fields null until the setters run.
     */
    public PaymentOptionsModel() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<PaymentOptionsModel> CREATOR = new Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel in) {
            // The cast holds because only this class's writeToParcel writes into its parcels.
            return (PaymentOptionsModel) in.readSerializable();
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
        }
    };
}
