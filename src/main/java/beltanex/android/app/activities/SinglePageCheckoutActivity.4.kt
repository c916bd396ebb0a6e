package beltanex.android.app.activities

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import ecommerce.privaza.shopify.buy3.model.CartModel
import beltanex.android.app.R
import beltanex.android.app.binding.ProductDetailFragmentBinding
import beltanex.android.app.helpers.CheckoutListener
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.listeners.ShippingHostListener
import privaza.android.baselib.model.OrderDetailsItemModel

// Checkout activity; builds the order summary, listing each
// order item with its price and showing the applied discount and the total.
class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {
    private var binding: ProductDetailFragmentBinding? = null
    private var couponCode: String? = null
    private var orderTotal = 0f
    private var checkoutSynced: Boolean = false
    private var hasShippingRates: Boolean = false

    private var orderItems: ArrayList<OrderDetailsItemModel>? = null

    companion object

    /**
     * Rebuilds the summary rows and the total from orderItems; does nothing when the list is null
     * or empty, so the previous rows and total stay on screen.
     */
    private fun refreshOrderSummary(){
        orderItems?.let { order ->
            var item: OrderDetailsItemModel? = null
            var view: View? = null
            if (order.size != 0){
                binding!!.let {
                    it.infoLayout.visibility = View.VISIBLE

                    // Rows are inflated again on every call, so old rows must be cleared and the
                    // total reset first, or both would pile up across refreshes.
                    it.actionsLayout.removeAllViews()
                    orderTotal = 0f
                    for (i in order.indices) {
                        item = order[i]
                        view = layoutInflater.inflate(R.layout.order_details_item, null)

                        val tv_name = view!!.findViewById(R.id.order_details_item_name_textview) as TextView
                        val tv_value = view!!.findViewById(R.id.order_details_item_value_textview) as TextView

                        val name = (item as OrderDetailsItemModel).name
                        val amount = (item as OrderDetailsItemModel).amount

                        tv_name.text = name

                        AppLog.debug ("RowName", name + "..." + amount)

                        // The shipping row is matched by its label, ignoring case; a zero amount
                        // shows the free label in green instead of a price.
                        if (name.equals(getString(R.string.shipping_charges), true)) {
                            if (amount == 0f) {
                                tv_value.text = getString(R.string.label_free)
                                tv_value.setTextColor(resources.getColor(R.color.green))
                            } else
                                tv_value.text = Analytics.formatPrice((item as OrderDetailsItemModel).amount.toString())
                        } else
                            tv_value.text = Analytics.formatPrice((item as OrderDetailsItemModel).amount.toString())

                        // isAdd decides the sign: items 500 and 120 with a 50 item not added give
                        // a total of 570.
                        if ((item as OrderDetailsItemModel).isAdd)
                            orderTotal += (item as OrderDetailsItemModel).amount
                        else
                            orderTotal -= (item as OrderDetailsItemModel).amount

                        it.actionsLayout.addView(view)
                    }


                    // The coupon block shows only when the cart discount is applicable, has a
                    // non-empty code and an amount above zero; otherwise the else branch hides it
                    // and clears couponCode.
                    if(CartModel.discount != null && CartModel.discount?.applicable!! && CartModel.discount?.code!!.isNotEmpty() && CartModel.discount?.amount!!.toDouble()>0.0) {
                        it.contentBottomLayout!!.visibility = View.VISIBLE
                        it.returnText.visibility = View.GONE
                        it.ratingBarLayout.visibility = View.VISIBLE
                        it.thumbnailOne.visibility = View.VISIBLE
                        couponCode = CartModel.discount?.code!!
                        // The stored mobile discount tag is stripped from the shown code, so a
                        // code carrying that tag is displayed without it; the full code stays on
                        // thumbnailOne's tag.
                        val tagMobileDiscount = PreferenceStore.getString(getString(R.string.tag_mobile_discount), "")!!
                        if (!TextUtils.isEmpty(tagMobileDiscount) && couponCode!!.contains(tagMobileDiscount))
                            couponCode = couponCode!!.replace(tagMobileDiscount, "")
                        val text = Html.fromHtml("<font color=\"#0099cc\">" + couponCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>")
                        it.ratingText.text = text

                        val amount = Analytics.formatPrice(CartModel.discount?.amount!!)
                        // A message with a format placeholder gets the amount filled in; otherwise
                        // the amount is appended after a space.
                        if (getString(R.string.msg_coupon_code_applied_message).contains("%")) {
                            val string = String.format(getString(R.string.msg_coupon_code_applied_message, amount))
                            it.relatedText.text = string
                        } else
                            it.relatedText.text = getString(R.string.msg_coupon_code_applied_message) + " " + amount
                        it.thumbnailOne.tag = CartModel.discount?.code


                    }else{
                        couponCode = ""
                        it.contentBottomLayout!!.visibility = View.GONE
                        it.returnText.visibility = View.VISIBLE
                        it.ratingBarLayout.visibility = View.GONE
                        it.thumbnailOne.visibility = View.GONE
                    }
                    AppLog.debug("OrderItemTotal",orderTotal.toString() + "...")
                    // Both fields show the same total built from the rows above; the discount
                    // amount is not subtracted here.
                    it.deliveryDateText.text = Analytics.formatPrice(orderTotal.toString())
                    it.reviewTitleText.text = Analytics.formatPrice(orderTotal.toString())
                }
            }
        }
    }
}
