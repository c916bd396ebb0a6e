/*
 * Holds the state of one checkout payment, with nextActionUrl also stored as webUrl, and moves
 * between Android components by Java-serializing itself into a Parcel.
 */
package ecommerce.privaza.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A checkout payment. webUrl is the page the buyer must visit to finish it (3-D Secure), which
 * the Storefront API calls nextActionUrl.
 */
public final class Payment implements Parcelable, Serializable {
    public final String id;
    public final String nextActionUrl;
    public final String webUrl;
    public final boolean ready;
    public final String idempotencyKey;
    public final String completedAt;
    /**
     * Stored as given; the constructor does not tie errorMessage to ready or completedAt.
     */
    public final String errorMessage;

    public Payment(String id, String nextActionUrl, boolean ready, String idempotencyKey, String completedAt, String errorMessage) {
        this.id = id;
        this.nextActionUrl = nextActionUrl;
        this.webUrl = nextActionUrl;
        this.ready = ready;
        this.idempotencyKey = idempotencyKey;
        this.completedAt = completedAt;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Leaves out idempotencyKey and webUrl; webUrl repeats nextActionUrl.
        return "Payment{id=" + id + ", ready=" + ready + ", nextActionUrl=" + nextActionUrl + ", completedAt=" + completedAt
                + ", errorMessage=" + errorMessage + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole object; every field is a String or a boolean, so nothing here
        // blocks serialization, and the flags are ignored.
        dest.writeSerializable(this);
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel source) {
            // Returns a new deserialized Payment, not the instance that was written.
            return (Payment) source.readSerializable();
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
}
