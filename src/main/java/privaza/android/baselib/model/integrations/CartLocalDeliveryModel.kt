/*
 * Holds the delivery choices for a cart (a list of time strings, a URL, the chosen date, its
 * display form and the chosen time) as a data-binding observable that can also be serialized. Each
 * setter first stores the new value and then fires notifyPropertyChanged with that property's BR
 * id, so bound views refresh.
 */
package privaza.android.baselib.model.integrations

import androidx.databinding.BaseObservable
import privaza.android.baselib.BR
import java.io.Serializable

class CartLocalDeliveryModel : BaseObservable(), Serializable {

    companion object {
        /**
         * Fixing the ID lets serialized instances keep matching this class, rather than relying on
         * a default ID derived from the class shape.
         */
        private const val serialVersionUID = -1488186317184287748L
    }

    var timeListArrayList: ArrayList<String>? = null
        set(timeListArrayList) {
            field = timeListArrayList
            // Notifying after the assignment means observers read the new list and not the old
            // one.
            notifyPropertyChanged(BR.timeListArrayList)
        }

    var url: String? = ""
        set(url_) {
            field = url_
            notifyPropertyChanged(BR.url)
        }

    var selected_date: String? = ""
        set(selected_date_) {
            field = selected_date_
            notifyPropertyChanged(BR.selected_date)
        }

    var selected_display_date: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.selected_display_date)
        }
    var selected_time: String? = ""
        set(selected_time_) {
            field = selected_time_
            notifyPropertyChanged(BR.selected_time)
        }
}
