package privaza.android.baselib.model;

/**
 * An image the customer attached; the main screen keeps a list of them.
 */
public class CustomerImageModel {
}
