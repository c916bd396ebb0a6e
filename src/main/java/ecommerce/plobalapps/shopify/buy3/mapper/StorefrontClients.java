/*
 * Built eagerly as one static instance with no fields, so the four accessors are interchangeable
 * and calling them costs nothing.
 */
package ecommerce.plobalapps.shopify.buy3.mapper;

import android.os.Handler;
import android.os.Looper;

/**
 * The one holder the Storefront callback calls share: it hands out the Handler their answers are
 * delivered on (the main thread). Reached as getInstance(), get(), getStorefront() or getClient().
 */
public final class StorefrontClients {
    private static final StorefrontClients INSTANCE = new StorefrontClients();

    private StorefrontClients() {
    }

    public static StorefrontClients getInstance() {
        return INSTANCE;
    }

    public static StorefrontClients get() {
        return INSTANCE;
    }

    public static StorefrontClients getStorefront() {
        return INSTANCE;
    }

    public static StorefrontClients getClient() {
        return INSTANCE;
    }

    /**
     * Returns a new Handler on the main looper for each call; callbacks enqueued with it run on
     * the main thread, so they may touch views directly.
     */
    public Handler getCallbackHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
