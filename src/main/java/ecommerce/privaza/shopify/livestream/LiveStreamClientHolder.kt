/*
 * Backing slot for the lazily created shared LiveStreamClient, marked volatile for cross-thread
 * visibility.
 */
package ecommerce.privaza.shopify.livestream

internal object LiveStreamClientHolder {

    @Volatile
    @JvmStatic
    var instance: LiveStreamClient? = null
}
