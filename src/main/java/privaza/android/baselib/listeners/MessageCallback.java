/*
 * Lets screens send messages of several kinds to their host activity. All methods have empty
 * defaults, so a host implements only the ones it needs.
 */
package privaza.android.baselib.listeners;

import android.os.Bundle;

import privaza.android.baselib.model.ConfigModel;

/**
 * Messages from the screens a host activity shows. A host overrides the messages it handles; the
 * others are ignored.
 */
public interface MessageCallback {

    default void onMessage(String dataString, Object data) {
    }

    default void onBundleMessage(String dataString, Bundle bundle) {
    }

    default void onConfigUpdated(String dataString, String key, ConfigModel data) {
    }

    /**
     * Passes a whole bundle on without a label string, unlike onBundleMessage.
     */
    default void forwardBundle(Bundle bundle) {
    }

    /** A cart line a screen's sheet (the variant chooser) has added: cart_item, product_position and the result message. */
    default void onCartItemAction(Bundle bundle) {
    }
}
