package beltanex.android.app.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import ecommerce.privaza.shopify.account.ApplyCouponTask
import ecommerce.privaza.shopify.account.DiscountSyncTask
import ecommerce.privaza.shopify.account.ListTask
import ecommerce.privaza.shopify.account.RemoveGiftCardTask
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.buy3.model.Payment
import ecommerce.privaza.shopify.common.SDKUtility
import beltanex.android.app.R
import beltanex.android.app.binding.ProductDetailFragmentBinding
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.CheckoutListener
import beltanex.android.app.view.ErrorSpan
import org.json.JSONObject
import privaza.android.baselib.callbacks.ShippingHostListener
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem

class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {

    companion object

    private var integrations: java.util.ArrayList<IntegrationsModel>? = null
    private var checkoutBehaviours: java.util.HashMap<String, String>? = null
    private lateinit var attributes: HashMap<String, String>
    private val taskId = 7
    private var sdkUtility: SDKUtility? = null
    private var isShippingDetailHandled = false
    private lateinit var selectedAddress: AddressModel
    private var paymentOption: PaymentOptionsModel? = null
    private var orderItems: ArrayList<OrderDetailsItemModel>? = null
    private var dataHelper: AppDetailsHelper? = null
    private var isGiftCardApplied: Boolean = false
    private lateinit var shopifyCheckout: com.shopify.buy3.CreditCard
    private lateinit var couponCode2: String
    private var hasCurrencyMatch = false
    private var isCouponApplied: Boolean = false
    var viewCache: MutableMap<Int, View>? = mutableMapOf<Int, View>()
    private var isFromBuyNow: Boolean = false
    private var buyNowHelper: ShoppingCartStore? = null
    val TAG: String = "checkoutProcess"
    private var cartSynced: Boolean = false
    private var checkoutLoaded: Boolean = false
    private var checkoutSynced: Boolean = false
    var binding: ProductDetailFragmentBinding? = null

    // Validates the entered code and applies it when the device is online.
    private fun applyCoupon(tv_coupon: EditText, tl_coupon: TextInputLayout, activity: SinglePageCheckoutActivity,
                            circular_progress: DotProgressBar, tv_invalid_coupon: TextView,
                            tv_proceed_button: View
    ) {
        AnalyticsLogger.log("SinglePageCheckoutActivity" + "showGiftCouponDialog" + "-" + "tv_proceed_button")
        val code = tv_coupon.text.toString().trim()
        // The code is trimmed first, so input made only of spaces counts as empty and shows the
        // empty-code error.
        if (code.isEmpty()) {
            tl_coupon.setErrorEnabled(true)
            val error_msg = SpannableString(getString(R.string.offer_empty_gift))
            error_msg.setSpan(ErrorSpan(AppConfig.errorSpanStyle), 0, error_msg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tl_coupon.setError(error_msg)
        } else {
            // With an empty code the offline check never runs, so the empty-code message is shown
            // even without a network.
            if (networkChecker.isConnected()) {
                tl_coupon.setErrorEnabled(false)
                tl_coupon.setError("")
                circular_progress.setVisibility(View.VISIBLE)
                tv_invalid_coupon.setVisibility(View.INVISIBLE)
                // The field stays disabled while the task runs; re-enabling it is left to
                // ValidationCallback, which receives the field.
                tv_coupon.setEnabled(false)
                val data = Bundle()
                // The "TAG" entry selects the apply operation, and the code travels under the
                // tag_code key; ApplyCouponTask reads both from this bundle.
                data.putSerializable("TAG", getString(R.string.tag_apply))
                data.putString(getString(R.string.tag_code), code)
                val mTask = ApplyCouponTask(taskId, null, applicationContext,
                    data, ValidationCallback(activity, tl_coupon, circular_progress,
                        tv_invalid_coupon, tv_coupon))
                mTask.execute()
            } else {
                tl_coupon.setErrorEnabled(true)
                val error_msg = SpannableString(getString(R.string.internet_unavailble))
                error_msg.setSpan(ErrorSpan(AppConfig.errorSpanStyle), 0, error_msg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tl_coupon.setError(error_msg)
            }

        }
    }

    private fun showRemoveCouponWarning(couponCode: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivity" + "showRemoveCouponWarningPopup")
            val activity = this
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_update_cart_alert))
                .setMessage(getString(R.string.msg_are_you_sure_coupon))
                .setPositiveButton(
                    android.R.string.yes
                ) { dialog, which ->
                    onConfirmRemoveCoupon(activity, couponCode, dialog, which)
                }
                .setNegativeButton(
                    android.R.string.no
                ) { dialog, which ->
                    onDialogCancel(dialog, which)
                }
                .show()
        } catch (e: Exception) {
        }
    }

    private fun onConfirmRemoveCoupon(activity: SinglePageCheckoutActivity, couponCode: String, dialog: DialogInterface, which: Int) {
        activity.removeCoupon(couponCode)
    }

    private fun removeCoupon(couponCode: String) {
        try {
            // The !! throws if sdkUtility is unset, and the outer catch then swallows it, so the
            // removal silently does nothing.
            val checkoutTemp = sdkUtility!!.checkoutNew
            if (checkoutTemp != null) {
                val data = Bundle()
                // The flag is set before the task starts, so it stays true even when the removal
                // fails.
                isGiftCardApplied = true
                data.putSerializable("TAG", getString(R.string.remove))
                data.putString(getString(R.string.tag_code), couponCode)
                DiscountSyncTask(taskId, null, applicationContext, data, object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        setCouponCode(this@SinglePageCheckoutActivity, "")
                        CartModel.reset()
                        binding!!.returnText.visibility = View.VISIBLE
                        binding!!.ratingBarLayout.visibility = View.GONE
                        binding!!.thumbnailOne.visibility = View.GONE
                        // The checkout is fetched again inside the callback, because the discount
                        // sync may have replaced the one read before the task started.
                        val checkoutTemp = getSdkUtility(this@SinglePageCheckoutActivity)!!.checkoutNew
                        val cartObject = checkoutTemp.shippingLine
                        // Only a checkout that needs shipping reloads its list through ListTask;
                        // otherwise the payment and offers sheets open right away and the flag is
                        // cleared.
                        if (checkoutTemp.requiresShipping) {
                            val mTask = ListTask(getInvalidIndex(this@SinglePageCheckoutActivity), null, applicationContext,
                                getString(R.string.list),
                                data, DiscountCodeCallback(cartObject, this@SinglePageCheckoutActivity))
                            mTask.execute()
                        } else {
                            openPaymentSheet(this@SinglePageCheckoutActivity)
                            openOffers(this@SinglePageCheckoutActivity)
                            getBottomSheetDialog(this@SinglePageCheckoutActivity)?.dismiss()
                            setGiftCardApplied(false)
                        }
                    }

                    override fun onTaskFailed(response: Any) {
                        getListener(this@SinglePageCheckoutActivity)!!.hideProgress()
                        // A non-empty failure message is only shown as a toast and the bottom
                        // sheet stays open; with an empty message the sheet is dismissed and the
                        // flag is cleared.
                        if (!TextUtils.isEmpty(response.toString())) {
                            val errorMsg = response.toString()
                            if (!TextUtils.isEmpty(errorMsg))
                                showToast(errorMsg)
                        } else {
                            getBottomSheetDialog(this@SinglePageCheckoutActivity)?.dismiss()
                            setGiftCardApplied(false)
                        }
                    }
                }).execute()
                // This runs right after execute(), so the local discount code is removed before
                // the server result arrives, whatever that result is.
                removeDiscountCode()
            } else {
                // Without a checkout the order items are rebuilt locally.
                CartModel.reset()
                // The summary is refreshed only when the rebuilt list holds at least one item; an
                // empty or null list leaves the old summary shown.
                orderItems = buildOrderItems(isFromBuyNow, this)
                if (orderItems != null && orderItems!!.size > 0) {
                    refreshOrderSummary()
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun openCheckoutWeb(paymentOption: PaymentOptionsModel) {
        try {
            AppConfig.isBuyNow = isFromBuyNow
            // The payment option is stored under the current checkout id, so a checkout screen
            // opened later can find it by that id.
            themeManager.savePaymentOption(sdkUtility!!.checkoutNew.id, paymentOption)
            AnalyticsLogger.log("SinglePageCheckoutActivity" + "callWebCheckOut")
            val plan_feature = JSONObject()
            plan_feature.put("feature_name", getString(R.string.title_checkout))
            plan_feature.put("container_id", "1")
            var intent = Intent(applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", plan_feature.toString())
            // The amount is passed as 0 and the order id as "0"; the container screen receives no
            // real total from here.
            intent.putExtra("payment_amount", 0)
            intent.putExtra(getString(R.string.tag_payment_model), paymentOption)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            // Request code 301 is shared with the 3-D Secure flow, so a returned result cannot
            // tell which of the two screens started it.
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
        }
    }

    private fun open3dSecure(response: Payment) {
        try {
            val plan_feature = JSONObject()
            plan_feature.put("feature_name", getString(R.string.title_checkout))
            plan_feature.put("container_id", "1")

            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            val element_json = JSONObject()
            // The container screen loads the payment's webUrl; the Payment itself also travels,
            // inside the "TAG" bundle, under "extra_details".
            element_json.put("webview_url", response.webUrl)
            plan_feature.put("elements_json", element_json)
            intent.putExtra("feature_details", plan_feature.toString())
            intent.putExtra("payment_amount", 0)
            // This uses the paymentOption field, not a parameter, so it is null unless a payment
            // option was stored earlier.
            intent.putExtra(getString(R.string.tag_payment_model), paymentOption)
            val data = Bundle()
            data.putString("TYPE", "3d-secure")
            data.putParcelable("extra_details", response)
            intent.putExtra("TAG", data)
            intent.putExtra("orderId", "0")
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow)
            startActivityForResult(intent, 301)
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

        } catch (e: Exception) {
        }
    }

    private fun showRemoveGiftCardWarning(cardDetail: String) {
        try {
            AnalyticsLogger.log("SinglePageCheckoutActivity" + "showRemoveGiftCardWarningPopup")
            val activity = this
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_update_cart_alert))
                .setMessage(getString(R.string.msg_are_you_sure_gift))
                .setPositiveButton(
                    android.R.string.yes
                ) { dialog, which ->
                    onConfirmRemoveGiftCard(activity, cardDetail, dialog, which)
                }
                .setNegativeButton(
                    android.R.string.no
                ) { dialog, which ->
                    onDialogCancel(dialog, which)
                }
                .show()
        } catch (e: Exception) {
        }
    }

    private fun onConfirmRemoveGiftCard(activity: SinglePageCheckoutActivity, cardDetail: String, dialog: DialogInterface, which: Int) {
        try {
            val data = Bundle()
            data.putSerializable("TAG", getString(R.string.remove))
            data.putString(getString(R.string.tag_model_json), cardDetail)
            // The dialog goes to DismissCallback, which closes it once the task ends.
            RemoveGiftCardTask(taskId, null, applicationContext, data, DismissCallback(activity, dialog)).execute()
        } catch (e: Exception) {
        }
    }

    fun showMessage(message: String) {
        val activity = this
        // The dialog cannot be cancelled, so the only way out is the OK button, and that always
        // runs the shipping-rate step.
        val shippingRateDialog = AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(getString(R.string.Ok)) { dialog, which ->
                onShippingRateConfirmed(activity, dialog, which)
            }.create()
        shippingRateDialog.show()
    }

    // Applies a shipping rate when rates are ready, otherwise reloads them, then refreshes the order details.
    private fun onShippingRateConfirmed(activity: SinglePageCheckoutActivity, dialog: DialogInterface, which: Int) {
        val hasRates = sdkUtility!!.checkoutNew.availableShippingRates.ready
        val rates = sdkUtility!!.checkoutNew.availableShippingRates.shippingRates
        // A rate is applied only when the rate list is ready and not empty; otherwise the rates
        // are requested again and checkoutLoaded stays unchanged.
        if (hasRates && rates.size > 0) {
            activity.applyShippingCharge(activity.selectShippingRate(rates))
            activity.checkoutLoaded = true
        } else {
            activity.loadShippingRates()
        }
        // Order details are redrawn in both branches, even before reloaded rates arrive.
        displayOrderDetails()
    }

    override fun resetPaymentFlag() {
        sdkUtility = SDKUtility.getInstance(applicationContext)
        // Nothing is redrawn when the singleton has no checkout yet.
        if (sdkUtility!!.checkoutNew != null) {
            displayLineItems()
            displayOrderDetails()
            refreshOrderSummary2()
        }
    }

    private fun displayLineItems() {
        var lineItemsTemp = sdkUtility!!.checkoutNew.lineItems
        // The plural string is used only for more than one item, so zero items use the singular
        // text, for example "0 item".
        if (lineItemsTemp.size > 1) {
            binding!!.quantityText.text =  String.format(getString(R.string.msg_items_count_normal), lineItemsTemp.size)
        } else {
            binding!!.quantityText.text =  String.format(getString(R.string.msg_item_count_normal), lineItemsTemp.size)
        }
        if (themeManager.shouldFetchProductDetails()) {
            val prodModel = ArrayList<ProductModel>()
            for (kk in lineItemsTemp) {
                val pm = ProductModel()
                // The cast throws ClassCastException if a line item is not a LineItem.
                pm.product_id = (kk as LineItem).productId
                prodModel.add(pm)
            }
            if (prodModel.size > 0) {
                saveCheckoutProducts(prodModel)
                // Products are always saved, but recommendations are fetched only after the
                // checkout has synced.
                if (checkoutSynced) {
                    loadRecommendations(prodModel)
                }
            }
        } else {
            binding!!.reviewRecycler.visibility = View.VISIBLE
            binding!!.reviewRecycler.adapter = CartAdapter(applicationContext, lineItemsTemp)
        }
    }

    private fun loadRecommendations(prodModels: ArrayList<ProductModel>) {
        val lineItemsFinal = sdkUtility!!.checkoutNew.lineItems
        // The line items are read before the request starts; both callbacks show that same list,
        // so the list appears whether the fetch succeeds or fails.
        dataHelper!!.fetchProductDetails(this, prodModels, "checkout", null, true,
            true, object : TaskCallback {
                override fun onTaskCompleted(response: Any?) {
                    binding!!.reviewRecycler.visibility = View.VISIBLE
                    binding!!.reviewRecycler.adapter = CartAdapter(applicationContext, lineItemsFinal)
                    binding!!.reviewRecycler.getAdapter()!!.notifyDataSetChanged()
                }

                override fun onTaskFailed(response: Any?) {
                    binding!!.reviewRecycler.visibility = View.VISIBLE
                    binding!!.reviewRecycler.adapter = CartAdapter(applicationContext, lineItemsFinal)
                    binding!!.reviewRecycler.getAdapter()!!.notifyDataSetChanged()
                }
            })
    }

    private fun displayBuyNowItems() {
        val cartItems = ArrayList<ShoppingCartItem>()
        if (isFromBuyNow) {
            // Buy-now shows only the single buy-now item; the cart is not counted.
            cartItems.add(buyNowHelper!!.getBuyNowItem())
        } else
            countCartItems(cartItems)
        // An empty cart leaves the list view's visibility as it was, yet the count text still
        // updates, to "0 item".
        if (cartItems.size > 0) {
            binding!!.reviewRecycler.visibility = View.VISIBLE
            binding!!.reviewRecycler.adapter = CartAdapter2(applicationContext, cartItems)
        }
        // The same wording as in displayLineItems is kept, so zero and one item both use the
        // singular string.
        if (cartItems.size > 1) {
            binding!!.quantityText.text = String.format(getString(R.string.msg_items_count_normal), cartItems.size)
        } else {
            binding!!.quantityText.text = String.format(getString(R.string.msg_item_count_normal), cartItems.size)
        }

    }

}
