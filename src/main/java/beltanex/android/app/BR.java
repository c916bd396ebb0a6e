/*
 * Fixed int ids for data binding properties and variables, which the binding classes and the app's
 * DataBinderMapperImpl compare as plain numbers. _all, 0, stands for every property at once, and
 * the mapper's InnerBrLookup turns each id here back into its field name.
 */
package beltanex.android.app;

/**
 * Bindable property and variable ids, as the data binding compiler would number them for the app.
 * The numbers are the ones the binding classes compare with: model 1 (CartLocalDeliveryBindingImpl),
 * integrationsModel 3 (CartHorizontalScrollProductsBinding), and the CartLocalDeliveryModel
 * properties 6 to 8 (onChangeModel); privaza.android.baselib.BR must use the same numbers.
 */
public class BR {
    public static final int _all = 0;
    public static final int model = 1;
    public static final int integrationsModel = 3;
    public static final int selected_date = 5;
    public static final int selected_display_date = 6;
    public static final int selected_time = 7;
    public static final int timeListArrayList = 8;
    public static final int url = 9;
}
