/*
 * Polls the checkout in the background after a payment and reports the outcome through its output
 * data and PendingDataHolder. startWork reads the order id, the web-checkout and buy-now flags,
 * and the stored payment-model JSON from the input. It bridges the callback-based checkout request
 * into a ListenableFuture with CallbackToFutureAdapter. A settled order from a web checkout logs
 * success analytics, clears the cart and signals checkout_order; other checkouts pass a
 * payment-model bundle on with a login signal. A missing order or a failed request retries a
 * bounded number of times before the work fails.
 */
package beltanex.android.app.workmanager

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.tasks.FetchCheckoutTask as ApiRequest
import ecommerce.privaza.shopify.checkout.CartResetter
import ecommerce.privaza.shopify.common.PAEventLogger
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import beltanex.android.app.R
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.PaymentOptionsModel

class PollingWorkManager(
    val appContext: Context,
    workerParams: WorkerParameters
) : ListenableWorker(appContext, workerParams) {

    private val TAG = "PollingWorkManager"
    /**
     * Looked up once per worker instance; the success path dereferences it with !!.
     */
    var eventLogger: PAEventLogger? = PAEventLogger.getInstance(appContext)

    override fun startWork(): ListenableFuture<Result> {
        val orderId = inputData.getString("order_id")
        val webViewCheckout = inputData.getBoolean("webViewCheckout", false)
        val isFromBuyNow = inputData.getBoolean("is_from_buy_now", false)
        val paymentModelJson = inputData.getString("checkout_payment_model")

        // The future completes only when completer.set is called from the request callback, and
        // each path through those callbacks sets a result.
        return CallbackToFutureAdapter.getFuture { completer ->
            sendPollingRequest(this, orderId, paymentModelJson, webViewCheckout, isFromBuyNow, completer)
        }
    }

    companion object {
        /** The poller's unique work: the latest payment followed replaces the one before. */
        const val NAME = "payment_polling"

        /**
         * A companion function that takes the worker explicitly and uses its context, run-attempt
         * count and line-item builder.
         */
        private fun sendPollingRequest(
            worker: PollingWorkManager,
            orderId: String?,
            paymentModelJson: String?,
            webViewCheckout: Boolean,
            isFromBuyNow: Boolean,
            completer: CallbackToFutureAdapter.Completer<Result>
        ) {
            val json = JSONObject()
            val apiRequest = ApiRequest(
                -1,
                null,
                worker.appContext,
                json,
                true,
                orderId,
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        if (response is JSONObject) {
                            try {
                                val checkout = SDKUtility.getInstance(worker.applicationContext).getCheckoutNew()

                                // A checkout with no order, or with no id, is treated as not ready
                                // yet and goes to the retry branch.
                                if (checkout != null && checkout.order != null && checkout.id != null) {
                                    // A PENDING financial status means the order exists but the
                                    // payment is not settled. The worker then succeeds with
                                    // CHECKOUT_DATA set to checkout, so the confirmation page,
                                    // which waits for checkout_order, does not act on it.
                                    if (checkout.order?.financialStatus == Storefront.OrderFinancialStatus.PENDING) {
                                        val outputData: Data =
                                            Data.Builder().putString("CHECKOUT_DATA", "checkout").build()
                                        PendingDataHolder.setPendingData(checkout)
                                        completer.set(Result.success(outputData))
                                    } else {
                                        // Builds the payment model for analytics: name and id come
                                        // from the stored JSON when present. A missing or empty
                                        // JSON falls back to Other and other, while malformed JSON
                                        // leaves both unset by this code.
                                        val model = PaymentOptionsModel()
                                        if (!TextUtils.isEmpty(paymentModelJson)) {
                                            try {
                                                val paymentOptionJSON = JSONObject(paymentModelJson!!)
                                                if (paymentOptionJSON.has("name")) {
                                                    model.name = paymentOptionJSON.getString("name")
                                                }
                                                if (paymentOptionJSON.has("id")) {
                                                    model.id = paymentOptionJSON.getString("id")
                                                }
                                            } catch (e: Exception) {
                                            }
                                        } else {
                                            model.name = "Other"
                                            model.id = "other"
                                        }

                                        // Only web-view checkouts record success and reset the
                                        // cart here.
                                        if (webViewCheckout) {
                                            worker.eventLogger!!.sendPaymentSuccessAnalytics(
                                                worker.applicationContext,
                                                response,
                                                model,
                                                worker.appContext.getString(R.string.action_payment_success),
                                                worker.buildLineItemBundles()
                                            )

                                            // This second success event passes null for line
                                            // items, unlike the first.
                                            worker.eventLogger!!.sendPaymentSuccessAnalytics(
                                                worker.applicationContext,
                                                response,
                                                model,
                                                worker.appContext.getString(R.string.payment_success_order_id),
                                                null
                                            )

                                            // The worker does not wait for the cart reset:
                                            // completer.set below runs right after subscribing.
                                            CartResetter(worker.applicationContext, isFromBuyNow).clearCheckout()
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(object : DisposableObserver<Any>() {
                                                    override fun onComplete() {}
                                                    override fun onError(e: Throwable) {}
                                                    override fun onNext(configModel: Any) {
                                                        handleAnalyticsResult(configModel as ConfigModel)
                                                    }

                                                    private fun handleAnalyticsResult(configModel: ConfigModel) {
                                                    }
                                                })

                                            val outputData: Data =
                                                Data.Builder().putString("CHECKOUT_DATA", "checkout_order").build()
                                            // The checkout is stored before the work completes, so
                                            // an observer that sees checkout_order can read it
                                            // from PendingDataHolder.currentData.
                                            PendingDataHolder.setPendingData(checkout)
                                            completer.set(Result.success(outputData))
                                        } else {
                                            // Non-web checkouts pass a Bundle, not a Checkout,
                                            // through PendingDataHolder. Its keys are the same
                                            // string resources the confirmation fragment reads
                                            // from its arguments. Readers must check for
                                            // LOGIN_OPTIONS before casting.
                                            val extras = Bundle()
                                            extras.putParcelable(worker.appContext.getString(R.string.tag_payment_model), model)
                                            extras.putBoolean(worker.appContext.getString(R.string.tag_is_from_buy_now), false)
                                            val loginData: Data =
                                                Data.Builder().putString("LOGIN_OPTIONS", "login").build()
                                            PendingDataHolder.setPendingData(extras)
                                            completer.set(Result.success(loginData))
                                        }
                                    }
                                } else if (10 >= worker.runAttemptCount) {
                                    completer.set(Result.retry())
                                } else {
                                    completer.set(Result.failure())
                                }
                            } catch (e: Exception) {
                                // Any exception while reading the checkout or logging ends the
                                // work as a failure, not a retry.
                                completer.set(Result.failure())
                            }
                        } else {
                            // A response that is not JSON is a final failure, with no retry.
                            completer.set(Result.failure())
                        }
                    }

                    // Request failures use the same retry limit as a checkout that has no order
                    // yet.
                    override fun onTaskFailed(response: Any) {
                        if (10 >= worker.runAttemptCount) {
                            completer.set(Result.retry())
                        } else {
                            completer.set(Result.failure())
                        }
                    }
                }
            )

            // The result arrives only through the callback above, which completes the future.
            apiRequest.sendRequest()
        }
    }

    private fun buildLineItemBundles(): LinkedHashMap<Int, Bundle>? {
        try {
            val sdkUtility = SDKUtility.getInstance(this.applicationContext)
            val bundles = LinkedHashMap<Int, Bundle>()

            if (sdkUtility.checkoutNew != null && sdkUtility.checkoutNew.lineItems.size > 0) {
                val list = sdkUtility.checkoutNew.lineItems
                val listSize = list.size
                for (i in 0 until listSize) {
                    val bundle = Bundle()
                    val lineItem0 = list[i]
                    var productId = lineItem0.productId

                    if (productId.contains("gid://shopify/Product/")) {
                        productId = productId.replace("gid://shopify/Product/", "")
                    }

                    bundle.putString(appContext.getString(R.string.tag_analytics_macro_product_id), productId)
                    bundle.putString(appContext.getString(R.string.tag_analytics_macro_product_title), lineItem0.title)
                    bundle.putFloat(appContext.getString(R.string.tag_analytics_macro_product_price), lineItem0.price.toFloat())

                    var variantId = lineItem0.variantId
                    if (variantId.contains("gid://shopify/ProductVariant/")) {
                        variantId = variantId.replace("gid://shopify/ProductVariant/", "")
                    }

                    bundle.putString(appContext.getString(R.string.tag_analytics_macro_variant_id), variantId)
                    bundle.putString(appContext.getString(R.string.tag_analytics_macro_variant_name), lineItem0.variantTitle)
                    bundle.putString(appContext.getString(R.string.tag_analytics_macro_quantity), lineItem0.quantity.toString() + ".0")

                    bundles[i] = bundle
                }
                return bundles
            }
        } catch (ex: Exception) {
        }

        return null
    }
}
