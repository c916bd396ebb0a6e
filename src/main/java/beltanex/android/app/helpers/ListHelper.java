package beltanex.android.app.helpers;

/**
 * The product list's helper field (ProductActivity.listHelper); the list screen calls nothing on it.
 */
public class ListHelper {
}
