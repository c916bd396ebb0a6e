/*
 * Declares the callbacks that hosted pages and steps send up to their screen. Every method has an
 * empty default body, so a host overrides only the calls it acts on. A page may call any method on
 * whatever host it holds without first checking which kind of host it is, and a call the host does
 * not override simply returns. No method returns a value, so a host can answer a page only through
 * the page's own later calls.
 */
package beltanex.android.app.helpers;

import android.os.Bundle;

import privaza.android.baselib.model.ConfigModel;

/**
 * What the fragments and steps a screen hosts tell that screen (the main screens, the feature
 * container and the checkout screens). Each host answers the calls it handles under the name it
 * uses; the others are ignored.
 */
public interface CheckoutListener {

    default void hideProgress() {
    }

    default void onPageStatus(String pageId, String status) {
    }

    default void onFeatureResponse(String featureId, String message) {
    }

    default void onConfigLoaded(String id, String action, ConfigModel config) {
    }

    default void onHostConfig(String appFeatureId, String message, ConfigModel config) {
    }

    default void navigateTo(String id, Bundle args) {
    }

    default void onHostEvent(String id, Bundle bundle) {
    }

    default void handleUpdate(String id, Object value) {
    }

    default void refreshTotals() {
    }

    default void handleBackRequest() {
    }

    default void onHostStarted() {
    }

    default void onHostStopped() {
    }

    default void showFloatingChatWidget() {
    }

    default void setupToolbar() {
    }

    default void openSearch() {
    }

    /** A hosted page reports an action, e.g. ("checkout_complete_page", "payment_success"). */
    default void onFragmentAction(String page, String action) {
    }

    /** Asks the host to switch to the tab of this feature (feature_id). */
    default void changeTab(String featureId, String reason) {
    }

    /** Asks the host to open the feature with this app_feature_id. */
    default void openFeature(String appFeatureId, String source, ConfigModel config) {
    }
}
