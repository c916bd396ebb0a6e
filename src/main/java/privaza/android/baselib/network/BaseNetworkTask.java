package privaza.android.baselib.network;

/**
 * Common base of the one-shot network requests.
 */
public abstract class BaseNetworkTask {
}
