package privaza.android.baselib.callback;

/**
 * The task callback under this package's name; see privaza.android.baselib.callbacks.TaskCallback.
 */
public interface TaskCallback extends privaza.android.baselib.callbacks.TaskCallback {
}
