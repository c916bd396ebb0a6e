/*
 * Shows a bottom sheet with a single action button. Tapping the button may give haptic
 * confirmation, tells one DismissCallback that a dismiss was requested, and then dismisses the
 * sheet. onCreateView inflates the view through a generated binding and sets a custom window
 * animation. onViewCreated runs after onCreateView, so binding is already set when the click is
 * wired.
 */
package beltanex.android.app.fragments

import android.os.Build
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import beltanex.android.app.R
import beltanex.android.app.activities.BaseActivity
import beltanex.android.app.binding.BottomDialogBinding

class BottomDialogFragment : BaseBottomSheetFragment() {
    private lateinit var binding: BottomDialogBinding

    companion object {
        fun newInstance(): BottomDialogFragment {
            return BottomDialogFragment()
        }

        /**
         * Casts the host activity to BaseActivity, so the sheet must be shown from a BaseActivity
         * or a tap throws ClassCastException. Only one callback is notified even when both the
         * activity and the parent fragment implement DismissCallback. The sheet is dismissed in
         * every case, including when neither implements it.
         */
        private fun handleClick(fragment: BottomDialogFragment, rootView: View, it: View?) {
            val baseShopActivity = fragment.activity as BaseActivity
            if (baseShopActivity.isHapticEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // Haptic confirmation fires only on API level R or newer, and only when the
                // activity has haptics enabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    rootView.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
                }
            }
            // The hosting activity takes precedence over the parent fragment as callback target
            val parentActivity = fragment.activity
            val serviceFragment: DismissCallback? = (parentActivity as? DismissCallback)
            var serviceFragment1: DismissCallback? = null
            val parentFragment = fragment.parentFragment
            if (parentFragment != null) {
                serviceFragment1 = parentFragment as? DismissCallback
            }
            if (serviceFragment != null) {
                serviceFragment.onDismissRequested()
            } else if (serviceFragment1 != null) {
                serviceFragment1.onDismissRequested()
            }
            fragment.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomDialogBinding.inflate(inflater, container, false)
        val rootView = binding.root
        // dialog is null when the fragment is not shown as a dialog; in that case no window
        // animation is set.
        dialog?.window?.setWindowAnimations(R.style.bottom_dialog_animation)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionButton.setOnClickListener {
            handleClick(this, view, it)
        }
    }

    interface DismissCallback {
        fun onDismissRequested()
    }
}
