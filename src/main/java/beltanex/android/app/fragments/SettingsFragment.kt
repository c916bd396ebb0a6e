/*
 * Binds a switch to the notification preference. On creation it reads the stored value through
 * utils.isNotificationEnabled(false, false). Each toggle passes (true, isOn) to the same method
 * and reports the new state to PAEventLogger.
 */
package beltanex.android.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import ecommerce.privaza.shopify.common.PAEventLogger
import beltanex.android.app.R
import beltanex.android.app.binding.ProfileNotificationBinding
import beltanex.android.app.helpers.AnalyticsLogger

class SettingsFragment : BaseAppFragment() {

    companion object {
        private const val TAG_PREFIX = "Settings-"
    }

    private lateinit var binding: ProfileNotificationBinding

    override fun onCreateView(mInflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        AnalyticsLogger.log(TAG_PREFIX + "onCreateView")
        binding = DataBindingUtil.inflate(mInflater, R.layout.fragment_settings, group, false)

        val isEnabled = utils.isNotificationEnabled(false, false)
        // The stored state is applied before the listener is attached, so showing it does not
        // trigger a write or an event.
        binding.switchNotification.isChecked = isEnabled


        binding.switchNotification.setOnCheckedChangeListener { compoundButton, isOn ->
            onNotificationToggle(compoundButton, isOn)
        }
        utils.trackScreen(this.getString(R.string.settings), activity)
        return binding.root
    }


    /**
     * The CompoundButton parameter is unused; only the new checked state is passed on.
     */
    private fun onNotificationToggle(button: CompoundButton, isOn: Boolean) {
        utils.isNotificationEnabled(true, isOn)
        PAEventLogger.getInstance(fragmentActivity).setUsersNotification(fragmentActivity, isOn)
    }


    override fun onResume() {
        AnalyticsLogger.log(TAG_PREFIX + "onResume")
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
