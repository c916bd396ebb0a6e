/*
 * Asks the backend to delete the signed-in customer and reports the outcome to the caller through
 * a Messenger. deleteCustomer posts the current customer's id to the customer-delete endpoint, and
 * the reply is handled on the main thread. On success it sends the server's message and then hands
 * off to ReplyDispatcher; every other outcome goes through sendError. Both paths use the same
 * messageWhat and the same bundle key.
 */
package ecommerce.plobalapps.shopify.account

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.AppResourceIds
import ecommerce.plobalapps.shopify.account.network.JsonPostRequest
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ErrorReportTask

class CustomerDeleteHandler(
    private val messageWhat: Int,
    private var replyMessenger: Messenger?,
    private var context: Context?,
    private val source_screen: String,
    private val versionCode: String
) {

    private val sdkUtility = SDKUtility.getInstance(context)

    fun deleteCustomer() {
        requestCustomerDeletion()
    }

    /**
     * Returns as soon as the chain is subscribed, and the result arrives later through
     * replyMessenger. Exceptions thrown while the request is being built are reported through
     * ErrorReportTask, and in that case the caller gets no message at all.
     */
    private fun requestCustomerDeletion() {
        try {
            val analyticsTracker = AnalyticsTracker.getInstance(context)
            val baseUrl = analyticsTracker.getBaseUrl(context)
            var url = baseUrl + "customer-delete"
            val jsonBody = JSONObject()
            jsonBody.put("customer_id", SDKUtility.getCustomer().id)
            val previewApp = url.contains("previewapp", true)

            val sendJSONPostRequest = JsonPostRequest(context, url, jsonBody, versionCode)
            // subscribeOn takes effect wherever it sits in the chain, so the request runs on the
            // io scheduler while observeOn delivers the callbacks below on the main thread.
            sendJSONPostRequest.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSuccess { jsonObject ->
                    if (jsonObject.optInt("error") != 1) {
                        // A reply counts as success only when error is not 1 and status is 200.
                        // optInt yields 0 for a missing key, so a body without status goes to
                        // sendError.
                        if (jsonObject.optInt("status") == 200) {
                            val message = Message.obtain(null, messageWhat)
                            val bundle = Bundle()
                            bundle.putString(context!!.resources.getString(AppResourceIds.StringIds.messageKey), jsonObject.optString("message"))
                            message.data = bundle
                            replyMessenger?.send(message)

                            // Sent after the plain message, so the receiver gets the server text
                            // before this second dispatch.
                            val replyDispatcher = ReplyDispatcher(
                                23,
                                replyMessenger, context, source_screen
                            )
                            replyDispatcher.dispatch()

                        } else {
                            sendError(jsonObject.optString("message"))
                        }
                    } else {
                        sendError(jsonObject.optString("message"))
                    }
                }
                .doOnError {
                    // Passes the throwable's message through a string template, which turns a
                    // missing message into the text "null".
                    sendError("${it.message}")
                }
                .subscribe()
        } catch (e: Exception) {
            ErrorReportTask(context,e, AppConfig.instance.app_id,"",this.javaClass.simpleName)
        }
    }

    /**
     * Shared failure path. A null replyMessenger makes the send a no-op, and a null context or a
     * failed send is reported through ErrorReportTask instead of being thrown.
     */
    fun sendError(errorMessage: String) {
        try {
            val message = Message.obtain(null, messageWhat)
            val bundle = Bundle()
            bundle.putString(context!!.resources.getString(AppResourceIds.StringIds.messageKey), errorMessage)
            message.data = bundle
            replyMessenger?.send(message)
        } catch (e: Exception) {
            ErrorReportTask(context,e,AppConfig.instance.app_id,"",this.javaClass.simpleName)
        }
    }
}
