/*
 * Builds and shows an indefinite Snackbar whose content is a custom layout given by viewId, on a
 * transparent background. Tapping the snackbar or the layout's main_layout dismisses it. The
 * action button runs the caller's listener and then dismisses. The in-app update layout wires
 * btn_update; any other layout must contain btn_install.
 */
package beltanex.android.app.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar
import beltanex.android.app.R

class SnackbarNotifier(
    private val activity: Activity,
    private val viewId: Int,
    private val parent: View,
    private val callback: View.OnClickListener
) {

    fun show() {
        val snackbar = buildSnackbar()
        snackbar.show()
    }

    private fun buildSnackbar(): Snackbar {
        val snackbar = Snackbar.make(parent, "", Snackbar.LENGTH_INDEFINITE)
        val infInflater = activity.layoutInflater
        val snackView = infInflater.inflate(viewId, null)

        val layout = snackbar.view as Snackbar.SnackbarLayout
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)

        // Padding values are raw pixels, not density-independent units, so the gap differs between
        // screen densities.
        layout.setPadding(16, 0, 16, 150)
        snackbar.view.setOnClickListener { dismissOnLayoutTap(snackbar, it) }
        snackView.findViewById<View>(R.id.main_layout).setOnClickListener { dismissOnMainTap(snackbar, it) }

        if (viewId == R.layout.dialog_inappupdate) {
            snackView.findViewById<View>(R.id.btn_update).setOnClickListener {
                invokeCallbackAndDismissUpdate(this, snackbar, it)
            }
        } else {
            // findViewById returns null when the layout has no btn_install, so any layout other
            // than the update dialog must contain it or buildSnackbar throws.
            snackView.findViewById<View>(R.id.btn_install).setOnClickListener {
                invokeCallbackAndDismissInstall(this, snackbar, it)
            }
        }

        // Index 0 puts the custom view before the snackbar's own text and action views inside its
        // layout.
        layout.addView(snackView, 0)
        return snackbar
    }

    companion object {
        private fun dismissOnLayoutTap(snackbar: Snackbar, v: View) {
            snackbar.dismiss()
        }

        private fun dismissOnMainTap(snackbar: Snackbar, v: View) {
            snackbar.dismiss()
        }

        private fun invokeCallbackAndDismissUpdate(
            notifier: SnackbarNotifier,
            snackbar: Snackbar,
            v: View
        ) {
            notifier.callback.onClick(v)
            snackbar.dismiss()
        }

        private fun invokeCallbackAndDismissInstall(
            notifier: SnackbarNotifier,
            snackbar: Snackbar,
            v: View
        ) {
            notifier.callback.onClick(v)
            snackbar.dismiss()
        }
    }
}
