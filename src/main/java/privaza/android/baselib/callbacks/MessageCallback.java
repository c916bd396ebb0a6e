package privaza.android.baselib.callbacks;

/**
 * The message callback under this package's name; see
 * privaza.android.baselib.listeners.MessageCallback.
 */
public interface MessageCallback extends privaza.android.baselib.listeners.MessageCallback {
}
