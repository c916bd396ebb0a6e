/*
 * Describes one line of an order summary. The direction of its effect on the total is carried by
 * isAdd, separately from amount. writeToParcel serializes the row so the receiving screen works on
 * its own copy.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One row of an order summary (subtotal, discount, tax, total ...): its name, amount, and whether
 * the amount adds to the total (isAdd) or is taken off it. It travels in bundles as a Parcelable
 * that carries its serialized form.
 */
public class OrderDetailsItemModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * A float keeps only about seven significant digits; for example, 12345.67 is held as
     * 12345.669921875.
     */
    private float amount;
    /**
     * Defaults to false, so a row whose flag was never set counts as taken off the total.
     */
    private boolean isAdd;

    public OrderDetailsItemModel() {
    }

    /** What the row stands for (a gift card, the coupon, the shipping rate); none for plain rows. */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }

    public boolean getIsAdd() { return isAdd; }
    public void setIsAdd(boolean isAdd) { this.isAdd = isAdd; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<OrderDetailsItemModel> CREATOR = new Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel in) {
            return (OrderDetailsItemModel) in.readSerializable();
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };
}
