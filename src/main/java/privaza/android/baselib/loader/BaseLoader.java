package privaza.android.baselib.loader;

/**
 * Common base of the loaders that fetch lists for the screens.
 */
public abstract class BaseLoader {
}
