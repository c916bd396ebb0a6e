/*
 * Integer ids naming bindable properties for data binding change notifications; each name maps to
 * one fixed id.
 */
package privaza.android.baselib;

/** Bindable property ids, as the data binding compiler would number them for the app. */
public class BR {
    public static final int _all = 0;
    public static final int selected_date = 5;
    public static final int selected_display_date = 6;
    public static final int selected_time = 7;
    public static final int timeListArrayList = 8;
    public static final int url = 9;
}
