/*
 * Supplies a task callback for callers that need one but act on neither success nor failure.
 */
package beltanex.android.app.cart

import privaza.android.baselib.listeners.TaskCallback

// Callback that ignores both results.
class IgnoringTaskListener : TaskCallback {
    override fun onTaskCompleted(response: Any) {
    }

    override fun onTaskFailed(response: Any) {
    }
}
