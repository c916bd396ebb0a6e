package privaza.android.baselib.listeners;

/**
 * The task callback under this package's name; see privaza.android.baselib.callbacks.TaskCallback.
 */
public interface TaskCallback extends privaza.android.baselib.callbacks.TaskCallback {
}
