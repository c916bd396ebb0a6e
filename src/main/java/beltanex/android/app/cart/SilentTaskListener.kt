/*
 * Provides a task callback that discards both the completed and the failed response.
 */
package beltanex.android.app.cart

import privaza.android.baselib.listeners.TaskCallback

// Callback that ignores both results.
class SilentTaskListener : TaskCallback {
    override fun onTaskCompleted(response: Any) {
    }

    override fun onTaskFailed(response: Any) {
    }
}
