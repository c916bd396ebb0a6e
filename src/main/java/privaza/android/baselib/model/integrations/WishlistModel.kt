/*
 * Carries a customer's regid and sessionid through Parcels. writeToParcel writes regid and then
 * sessionid, and the nested Creator reads them back in that order. CREATOR exposes the Creator as
 * a static field.
 */
package privaza.android.baselib.model.integrations

import android.os.Parcel
import android.os.Parcelable

/**
 * Wishlist Model : gives wishlist information of customer on store .
 *
 * */

data class WishlistModel(var regid: String, val sessionid: String) :
        Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(regid)
        out.writeString(sessionid)
    }

    class Creator : Parcelable.Creator<WishlistModel> {
        override fun createFromParcel(parcel: Parcel): WishlistModel {
            // The !! throws if either string was parceled as null.
            return WishlistModel(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<WishlistModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WishlistModel> = Creator()
    }

}
