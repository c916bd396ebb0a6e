/*
 * A callback that receives true when a network becomes available and false when it is lost.
 */
package beltanex.android.app.prefs.network

interface NetworkChangeListener {
    fun onNetworkChanged(isConnected: Boolean)
}
