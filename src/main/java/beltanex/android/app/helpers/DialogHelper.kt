/*
 * Builds the login screens' progress dialog by handing off to StoreHelper. It also reads the
 * stored customer profile through Utility's key-value pairs to tell whether that profile is
 * complete.
 */
package beltanex.android.app.helpers

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.text.TextUtils
import ecommerce.plobalapps.shopify.common.Utility

/**
 * Dialogs of the login screens.
 */
object DialogHelper {

    fun createProgressDialog(activity: Activity, message: String, inflater: LayoutInflater): AlertDialog =
        StoreHelper.createProgressDialog(activity, message, inflater)

    /** Whether the signed-in customer has a first name, a last name and an email on record. */
    fun isProfileComplete(activity: Activity): Boolean {
        val utility = Utility.getInstance(activity)
        // All three stored values must be non-empty; one missing or empty value makes the result
        // false.
        return !TextUtils.isEmpty(utility.getKeyValuePair("FIRSTNAME")) &&
                !TextUtils.isEmpty(utility.getKeyValuePair("LASTNAME")) &&
                !TextUtils.isEmpty(utility.getKeyValuePair("EMAIL"))
    }
}
