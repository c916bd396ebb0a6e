package beltanex.android.app.prefs.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

/**
 * Only one listener is held; each register call replaces the previous one.
 */
object NetworkMonitor {

    lateinit var networkChangeListener: NetworkChangeListener

    private var isRegistered = false

    // NetworkCallback for tracking network changes
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Callbacks can arrive before register has set a listener, so they are dropped until
            // then.
            if (::networkChangeListener.isInitialized) {
                networkChangeListener.onNetworkChanged(true)
            }
        }

        override fun onLost(network: Network) {
            if (::networkChangeListener.isInitialized) {
                networkChangeListener.onNetworkChanged(false)
            }
        }
    }

    // Register the NetworkCallback to start monitoring network changes
    fun register(context: Context, networkChangeListener: NetworkChangeListener) {
        this.networkChangeListener = networkChangeListener
        if (isRegistered) return
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // API 24 and later track only the default network; older versions get a callback for every
        // network with internet capability, so several networks can each report available or lost.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For Android 7.0+ (API level 24 and above), register default network callback
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            // For older versions, register network callback for networks with internet capability
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        }
        isRegistered = true
    }
}
