/*
 * Signs the customer out on this device and tells the app about it. Local login data, the SDK's
 * customer and access token, and any Facebook session are cleared, and a local broadcast lets open
 * screens refresh. The requesting screen then receives a success message tagged with its name.
 * Every step needs a context; without one, nothing happens.
 */
package ecommerce.plobalapps.shopify.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.common.SDKUtility

/**
 * Follows a deleted account up on this device: the customer is signed out (stored details and
 * session cleared, and Facebook's session too, which would outlive the app's), the screens hear
 * "user_update_broadcast", and the screen that asked gets message `what` with REQUEST_STATUS
 * true and TAG = the screen it came from.
 */
class ReplyDispatcher(
    private val what: Int,
    private val replyMessenger: Messenger?,
    private val context: Context?,
    private val sourceScreen: String
) {
    fun dispatch() {
        val context = context ?: return
        Utility.getInstance(context).logoutLocally()
        SDKUtility.setCustomer(null)
        SDKUtility.setCustomerAccessToken(null)
        if (FacebookSdk.isInitialized()) LoginManager.getInstance().logOut()
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("user_update_broadcast"))
        // The message's what lets the receiver match the reply to its request; with no reply
        // messenger, only the local sign-out takes place.
        val message = Message.obtain(null, what)
        val bundle = Bundle()
        bundle.putBoolean("REQUEST_STATUS", true)
        bundle.putString("TAG", sourceScreen)
        message.data = bundle
        try {
            replyMessenger?.send(message)
        } catch (e: Exception) {
        }
    }
}
