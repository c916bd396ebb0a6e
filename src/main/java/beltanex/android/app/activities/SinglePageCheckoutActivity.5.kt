package beltanex.android.app.activities

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.buy3.model.DiscountCode
import ecommerce.privaza.shopify.common.SDKUtility
import beltanex.android.app.R
import beltanex.android.app.databinding.ActivitySinglePageCheckoutBinding
import beltanex.android.app.fragments.OrderConfirmationFragment
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.CheckoutListener
import org.json.JSONObject
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.customView.FlowLayout
import privaza.android.baselib.interfaces.ShippingHostListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.GiftCard
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.PaymentOptionsModel

class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener,
    ShippingHostListener {

    companion object

    private var sdkUtility: SDKUtility? = null
    private lateinit var attributes: HashMap<String, String?>
    private var shippingAddress: AddressModel? = null
    private var creditCardJson: JSONObject? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var creditCardSaved = false
    private lateinit var email: String
    private var checkoutId: String? = null
    private var bottomSheetDialog: com.google.android.material.bottomsheet.BottomSheetDialog? = null
    private var graphClient: com.shopify.buy3.CreditCard? = null
    private var binding: ActivitySinglePageCheckoutBinding? = null
    private var isGiftCardApplied: Boolean = false
    private var couponCode: String? = null
    private var shippingRateHandle: String = ""
    private var hasCurrencyMatch: Boolean = false
    private var isAddressSelected: Boolean = false
    private var isShippingSelected: Boolean = false
    private var isPaymentSelected: Boolean = false
    private var isCheckoutCreated: Boolean = false
    private var isOrderPlaced: Boolean = false

    private fun displayOrderDetails() {
        updateItemCount()
        AnalyticsLogger.logEvent("SinglePageCheckoutActivitydisplayOrderDetails")

        val orderDetailsBundle = sdkUtility!!.orderDetailsFromCheckOut

        // An empty bundle leaves the current views untouched.
        if (orderDetailsBundle.isEmpty) {
            return
        }

        val orderDetailsModels = orderDetailsBundle.getParcelableArrayList<OrderDetailsItemModel>(resources.getString(R.string.cart_order_details))!!

        // This is read before the null check on checkoutNew below, so that check does not protect
        // this access.
        val discountAllocations = sdkUtility!!.checkoutNew.discountAllocations
        if (orderDetailsModels.size != 0) {
            var atLeastOneGiftCard = false
            if (sdkUtility!!.checkoutNew != null) {
                // A positive payment due requires payment info. A card JSON without "number" is
                // treated the same as no card at all.
                if (sdkUtility!!.checkoutNew.paymentDue.toDouble() > 0.0) {
                    binding!!.freeOrderLayout.visibility = View.GONE
                    if (creditCardJson != null) {
                        if (creditCardJson!!.has("number")) {
                            val cardNumber = creditCardJson!!.getString("number")
                            binding!!.paymentInfoTextview.text = Analytics.maskCard(cardNumber)
                        } else {
                            binding!!.savedCardLayout.visibility = View.GONE
                            binding!!.addPaymentLayout.visibility = View.VISIBLE
                            binding!!.paymentInfoTextview.text = getString(R.string.add_payment_info)
                        }
                    } else {
                        binding!!.savedCardLayout.visibility = View.GONE
                        binding!!.addPaymentLayout.visibility = View.VISIBLE
                        binding!!.paymentInfoTextview.text = getString(R.string.add_payment_info)
                    }
                } else {
                    // For a zero payment due with credit card chosen, the payment section is
                    // hidden, because no payment is needed. Other payment options show the
                    // free-order layout instead.
                    if (paymentOption != null) {
                        if (paymentOption!!.getId().equals(getString(R.string.credit_card), ignoreCase = true)) {
                            binding!!.paymentMethodLayout.visibility = View.GONE
                            binding!!.paymentMethodDivider.visibility = View.GONE
                            binding!!.savedCardLayout.visibility = View.GONE
                            binding!!.addPaymentLayout.visibility = View.GONE
                            binding!!.paymentInfoTextview.text =
                                getString(R.string.order_free_payment_not_required)
                        } else {
                            binding!!.freeOrderLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Both containers are cleared first so that repeated calls rebuild the rows rather
            // than stacking duplicates.
            binding!!.orderDetailsContainer.removeAllViews()
            binding!!.giftCardFlowLayout.removeAllViews()
            var total = 0.0f
            var discountCode: DiscountCode? = null
            val gson = Gson()
            for (orderDetailsItemModel in orderDetailsModels) {
                AppLog.d("OrderItemDetail", orderDetailsItemModel.name)
                var itemName: String? = null
                var itemValueString: String? = null
                var giftCard: Checkout.GiftCard2? = null

                val layoutInflater = layoutInflater
                val orderDetailsItemView = layoutInflater.inflate(R.layout.order_details_item, null)

                if (orderDetailsItemModel.id != null) {
                    if (orderDetailsItemModel.id == getString(R.string.tag_gift_card)) {
                        // For gift card rows, name holds the gift card JSON rather than display
                        // text.
                        giftCard = gson.fromJson(orderDetailsItemModel.name, Checkout.GiftCard2::class.java)
                        // for gift card
                        itemName = "${getString(R.string.msg_offer_title_gift)} : ****${giftCard.lastCharacters}"
                        atLeastOneGiftCard = true

                        // The static confirmation list grows on every call and is never cleared
                        // here. Each redisplay appends the gift cards again.
                        OrderConfirmationFragment.giftCardList.add(
                            GiftCard(
                                giftCard.amountUsed.toString(),
                                giftCard.balance.toString(),
                                giftCard.id,
                                giftCard.lastCharacters
                            )
                        )
                    } else if (orderDetailsItemModel.id.equals(getString(R.string.tag_discount_coupon), ignoreCase = true)) {
                        itemName = getString(R.string.discount)
                        // for coupon
                        discountCode = gson.fromJson(orderDetailsItemModel.name, DiscountCode::class.java)
                    } else if (orderDetailsItemModel.id.equals(getString(R.string.tag_shipping_rate), ignoreCase = true)) {
                        // for shipping cost
                        itemName = orderDetailsItemModel.name
                    }

                    // fall back to the locally stored discount, otherwise collect the line items' discount allocations
                    if (discountCode == null && sdkUtility!!.localDiscount != null) {
                        discountCode = sdkUtility!!.localDiscount
                    } else if (sdkUtility!!.checkoutNew.lineItems.size > 0) {
                        for (index in 0 until sdkUtility!!.checkoutNew.lineItems.size) {
                            OrderConfirmationFragment.discountAllocationList.addAll(
                                sdkUtility!!.checkoutNew.lineItems[index].discountAllocations!!
                            )
                        }
                    }
                } else if (TextUtils.isEmpty(orderDetailsItemModel.id)) {
                    // product order
                    itemName = orderDetailsItemModel.name
                }

                val orderDetailsItemNameTV = orderDetailsItemView.findViewById<View>(
                    R.id.order_details_item_name_textview
                ) as TextView
                val orderDetailsItemValueTV = orderDetailsItemView.findViewById<View>(
                    R.id.order_details_item_value_textview
                ) as TextView

                val amount = orderDetailsItemModel.amount

                orderDetailsItemNameTV.text = itemName


                // A zero-cost shipping row shows the free label instead of an amount.
                if (orderDetailsItemModel.id != null && (orderDetailsItemModel.id.equals(getString(R.string.tag_shipping_rate), true) && amount == 0f)) {
                    orderDetailsItemValueTV.text = getString(R.string.label_free)
                    orderDetailsItemValueTV.setTextColor(resources.getColor(R.color.green))
                } else {
                    itemValueString = Analytics.formatAmount(orderDetailsItemModel.amount.toString())

                    // for giftcard & discount code
                    if (!orderDetailsItemModel.isAdd) {
                        itemValueString = "- $itemValueString"
                        // set color green
                        orderDetailsItemValueTV.setTextColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.green
                            )
                        )
                    }

                    orderDetailsItemValueTV.text = itemValueString
                }

                // set total amount after calculation..

                var totalChanged = false
                // Only the shipping-rate row is reduced by a checkout-level discount, and only by
                // the first allocation's amount. Example: shipping 50.0 with a first allocation of
                // 50.0 gives 0.0, so the row shows the free label and adds 0 to the running total.
                if (discountAllocations != null && discountAllocations.isNotEmpty() && orderDetailsItemModel.id != null && orderDetailsItemModel.id == getString(R.string.tag_shipping_rate)) {
                    val amountAfterDiscount = orderDetailsItemModel.amount -
                            discountAllocations[0].amount.toFloat()
                    orderDetailsItemValueTV.text = Analytics.formatAmount(amountAfterDiscount.toString())

                    if (amountAfterDiscount <= 0.0f) {
                        orderDetailsItemValueTV.setTextColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.green
                            )
                        )
                        orderDetailsItemValueTV.text = getString(R.string.label_free)
                    }

                    total = if (orderDetailsItemModel.isAdd)
                        total + amountAfterDiscount
                    else
                        total - amountAfterDiscount
                    totalChanged = true
                }

                // Rows not adjusted above count at face value. isAdd rows (products, shipping) are
                // added, and the others (gift cards, coupons) are subtracted. Example: 400 + 50 −
                // 100 gives 350.
                if (!totalChanged) {
                    total = if (orderDetailsItemModel.isAdd)
                        total + orderDetailsItemModel.amount
                    else
                        total - orderDetailsItemModel.amount
                }

                if (giftCard != null) {
                    binding!!.giftCardFlowLayout.visibility = View.VISIBLE
                    val flowView = layoutInflater.inflate(
                        R.layout.payment_options_gift_card_item_flow_layout,
                        null
                    )
                    val tvNumberGift = flowView.findViewById<View>(
                        R.id.payment_options_gift_name
                    ) as TextView
                    val ivRemoveGift = flowView.findViewById<View>(
                        R.id.payment_options_gift_remove_iv
                    ) as ImageView
                    ivRemoveGift.setColorFilter(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.green
                        )
                    )

                    tvNumberGift.text = "****${giftCard.lastCharacters}"
                    val rlRemoveGift = flowView.findViewById<View>(
                        R.id.payment_options_gift_remove
                    ) as RelativeLayout
                    rlRemoveGift.setOnClickListener {
                        if (networkUtils.isNetworkAvailable()) {
                            // get gift code
                            val giftCardCode = orderDetailsItemModel.name
                            showRemoveGiftCardWarning(giftCardCode)
                        } else {
                            showMessage(getString(R.string.check_internet))
                        }
                    }

                    // add flowView to flow layout container
                    val layoutParams = FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.rightMargin = resources.getDimension(R.dimen.top_margin_10).toInt()
                    flowView.layoutParams = layoutParams
                    binding!!.giftCardFlowLayout.addView(flowView)
                }

                // discountCode persists across loop iterations. Once a coupon row or the local
                // discount is seen, every later row re-applies the applied-coupon UI. A missing or
                // zero amount shows the apply-coupon layout instead.
                if (discountCode != null && discountCode.amount.isNotEmpty() && discountCode.amount.toDouble() > 0) {
                    binding!!.applyCouponLayout.visibility = View.GONE
                    binding!!.appliedCouponLayout.visibility = View.VISIBLE
                    binding!!.removeCouponView.visibility = View.VISIBLE
                    couponCode = discountCode.code
                    val tag = preferences.getString(
                        getString(R.string.tag_mobile_discount),
                        ""
                    )!!
                    // The stored mobile-discount tag is stripped from the displayed code. An empty
                    // stored tag leaves the code unchanged.
                    if (!TextUtils.isEmpty(tag)) {
                        if (couponCode!!.contains(tag)) {
                            couponCode = couponCode!!.replace(tag, "")
                        }
                    }
                    val htmlString = "<font color=\"#0099cc\">$couponCode</font> " +
                            "${getString(R.string.msg_discount_applied)}</font>"
                    binding!!.couponAppliedTextview.text = Html.fromHtml(htmlString)
                    val discountValue = Analytics.formatAmount(discountCode.amount)
                    // If the message resource contains a format placeholder, the value is
                    // substituted into it. Otherwise the value is appended after a space.
                    if (getString(R.string.msg_coupon_code_applied_message).contains(
                            '%'
                        )) {
                        binding!!.couponAppliedMessageTextview.text = String.format(
                            getString(R.string.msg_coupon_code_applied_message, discountValue), *arrayOfNulls(
                                0
                            )
                        )
                    } else {
                        binding!!.couponAppliedMessageTextview.text = "${getString(R.string.msg_coupon_code_applied_message)} $discountValue"
                    }
                    binding!!.removeCouponView.tag = discountCode.code
                } else {
                    // A blank coupon code marks "no coupon applied". Later rows without a discount
                    // overwrite an earlier code with it.
                    couponCode = ""
                    binding!!.applyCouponLayout.visibility = View.VISIBLE
                    binding!!.appliedCouponLayout.visibility = View.GONE
                    binding!!.removeCouponView.visibility = View.GONE
                }
                // add the orderDetailsItemView in the container
                binding!!.orderDetailsContainer.addView(orderDetailsItemView)
            }

            // The add-gift-card chip is shown only when at least one gift card row exists, and it
            // is placed after the removable gift card chips. With none, the flow layout is hidden.
            if (!atLeastOneGiftCard) {
                binding!!.giftCardFlowLayout.visibility = View.GONE

            } else {
                val flowAddView = layoutInflater.inflate(
                    R.layout.payment_options_gift_card_add_sing,
                    null
                )
                flowAddView.setOnClickListener { showGiftCardDialog() }
                val height = resources.getDimension(R.dimen.top_margin_26).toInt()
                val layoutParams = FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    height
                )
                layoutParams.rightMargin = 1
                flowAddView.layoutParams = layoutParams
                binding!!.giftCardFlowLayout.addView(flowAddView)
            }


            // A total price supplied in the bundle always wins over the locally summed float
            // total. The summed value is only a fallback and can carry float rounding.
            if (orderDetailsBundle.containsKey(getString(R.string.total_price))) {
                binding!!.totalPriceTextview.text = Analytics.formatAmount(
                    orderDetailsBundle.getString(getString(R.string.total_price))
                )
            } else {
                binding!!.totalPriceTextview.text = Analytics.formatAmount(total.toString())
            }
        }
    }

}
