/*
 * Turns a numeric push timestamp into text in the device's medium date format and time format,
 * joined by a comma; any input it cannot parse gives an empty string.
 */
package privaza.android.baselib.cart;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats a push date (epoch seconds or milliseconds) as the device's date and time.
 */
public class DateHelper {
    private static final DateHelper instance = new DateHelper();

    public static DateHelper getInstance() {
        return instance;
    }

    public String getFormattedDate(Context context, String timestamp) {
        try {
            long time = Long.parseLong(timestamp.trim());
            // Values below this bound are taken as seconds: 1,500,000,000 is below it and becomes
            // 1,500,000,000,000 ms, while a millisecond value is already above it and is kept.
            if (time < 100000000000L) {
                time *= 1000;
            }
            Date date = new Date(time);
            return DateFormat.getMediumDateFormat(context).format(date) + ", " + DateFormat.getTimeFormat(context).format(date);
        } catch (Exception e) {
            return "";
        }
    }
}
