/*
 * Carries one product review and lets Android pass it between components as a Parcel.
 * writeToParcel writes the nine fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. The CREATOR companion hands reading over to that constructor.
 */
package privaza.android.baselib.model.integrations

import android.os.Parcel
import android.os.Parcelable

data class ReviewlistModel(
        var id: String,
        var score: Int? = null,
        var votes_up: Int? = null,
        var votes_down: Int? = null,
        var content: String,
        var title: String,
        var created_at: String,
        var product_id: String,
        var display_name: String
) : Parcelable {
    /**
     * The read order must match the write order exactly. A null string read back becomes ""
     * because these properties are non-null, and a missing or non-Int value becomes null through
     * the safe cast.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "") {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // writeValue records the type along with the value, so a null score or vote count comes
        // back as null, not 0.
        parcel.writeValue(score)
        parcel.writeValue(votes_up)
        parcel.writeValue(votes_down)
        parcel.writeString(content)
        parcel.writeString(title)
        parcel.writeString(created_at)
        parcel.writeString(product_id)
        parcel.writeString(display_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through a static field named CREATOR, which is why the companion
     * carries that name.
     */
    companion object CREATOR : Parcelable.Creator<ReviewlistModel> {
        override fun createFromParcel(parcel: Parcel): ReviewlistModel {
            return ReviewlistModel(parcel)
        }

        override fun newArray(size: Int): Array<ReviewlistModel?> {
            return arrayOfNulls(size)
        }
    }


}
