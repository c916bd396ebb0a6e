/*
 * Implementers get a single call with no arguments and no result.
 */
package privaza.android.baselib.callback;

/**
 * Told when the user confirmed the message dialog.
 */
public interface LogoutCallback {

    void onSuccess();
}
