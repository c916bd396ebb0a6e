package privaza.android.baselib.callbacks;

/**
 * The checkout host listener under this package's name; see
 * privaza.android.baselib.listeners.ShippingHostListener.
 */
public interface ShippingHostListener extends privaza.android.baselib.listeners.ShippingHostListener {
}
