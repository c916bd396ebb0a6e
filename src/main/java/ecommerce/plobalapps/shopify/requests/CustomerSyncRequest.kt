/*
 * A thin wrapper turning SocialLoginRequest's result into an Observable.
 */
package ecommerce.plobalapps.shopify.requests

import android.content.Context
import ecommerce.plobalapps.shopify.account.SocialLoginRequest
import ecommerce.privaza.shopify.buy3.model.Customer
import io.reactivex.Observable
import org.json.JSONObject

/**
 * Keeps a social-login customer in step with the app maker's social-login record: "GET" finds the
 * record (the maker makes one on first sight) and emits the customer with the shop password it
 * holds; "UPDATE" stores the customer's new password in it. The work is SocialLoginRequest's.
 */
class CustomerSyncRequest(
    private val context: Context,
    private val appDetails: JSONObject,
    private val customer: Customer,
    private val method: String
) {
    /**
     * A new SocialLoginRequest is made on every observe call; method is passed through as given.
     */
    fun observe(): Observable<Customer> = SocialLoginRequest(context, appDetails, customer, method).login().toObservable()
}
