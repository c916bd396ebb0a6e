/*
 * Formats an epoch-millisecond time as weekday, month, day with an English ordinal suffix, then
 * 12-hour time, in the default locale and time zone.
 */
package beltanex.android.app.helpers

import com.google.android.gms.common.internal.Preconditions
import java.text.SimpleDateFormat

object OrdinalDateFormatter {

    fun formatDate(milliSeconds: Long): String? {
        val givenDateString = SimpleDateFormat("d").format(milliSeconds)
        val suffix = ordinalSuffix(givenDateString.toInt())
        return  SimpleDateFormat("EEEE MMM, d'${suffix}' hh:mm a").format(milliSeconds)
    }

    private fun ordinalSuffix(n: Int): String {
        Preconditions.checkArgument(1 <= n && n < 32, "illegal day of month: $n")
        // Days 11 to 13 take "th" before the last-digit rule, so 12 gives "12th", not "12nd".
        return if (11 <= n && n < 14) {
            "th"
        } else when (n % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }


}
