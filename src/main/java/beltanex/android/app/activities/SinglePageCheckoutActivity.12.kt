package beltanex.android.app.activities

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.privaza.shopify.buy3.model.Checkout.DiscountAllocation
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.common.SDKUtility
import java.net.URLDecoder
import kotlin.math.roundToInt
import beltanex.android.app.R
import beltanex.android.app.helpers.CheckoutListener
import beltanex.android.app.helpers.StoreHelper
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.listeners.ShippingHostListener
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.PaymentOptionsModel

class SinglePageCheckoutActivity : BaseShopActivity(),CheckoutListener, ShippingHostListener {

    companion object {
    }
    private var shippingAddress: AddressModel?=null
    private var billingAddress: AddressModel?=null
    private var paymentOption: PaymentOptionsModel?=null
    private var couponCode2:String?=null
    private var hasCurrencyMatch= true
    private var isCouponApplied=false
    private var checkoutSynced=false
    private var cartSynced=false
    private var paymentSynced=false

    // Lists the checkout's line items with their prices and discounts.
    class CartAdapter(mContext: Context, productList: List<LineItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val context: Context = mContext
        private val items: List<LineItem> = productList
        private val viewType: Int = 1
        private var sdkUtility: SDKUtility? = SDKUtility.getInstance(mContext)
        private val functions:AnalyticsTracker
        private var itemWidth:Int

        init {
            functions= AnalyticsTracker.instance(mContext.applicationContext)
            // Half the screen width, computed once when the adapter is built.
            itemWidth=functions.getScreenWidth()/2
        }
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.shopping_cart_item_checkout_new, viewGroup, false)
            return  CartViewHolder(view)
        }


        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            // Every position reports the same type, so this check always passes.
            if (getItemViewType(i) === viewType) {
                val cartViewHolder: CartViewHolder = viewHolder as CartViewHolder
                cartViewHolder.bind(items.get(i),i, context)

            }
        }



        override fun getItemCount(): Int {
            return if (items.size > 0) items.size else 0
        }

        override fun getItemViewType(i: Int): Int {
            return viewType
        }

        // One line per discount: its title followed by the discounted amount.
        private fun getDiscountText(item : LineItem): String {
            var t=""
            // Allocations without applications add no title or amount, but still add a line break
            // when they are not last. Items with no allocations return an empty string.
            if (item.discountLineItem.size>0){
                for(i in 0 until item.discountLineItem.size){
                    val allocation=item.discountLineItem[i]
                    if(allocation.discountApplications != null && allocation.discountApplications.isNotEmpty()) {
                        // Passes the local discount code, or an empty string when either the
                        // utility or its discount is null. The title is URL-decoded before
                        // display.
                        t+= URLDecoder.decode(getDiscountTitle(allocation, sdkUtility?.localDiscount?.code ?: ""))
                        val price: String? = functions.formatAmount(allocation.amount, "product.compare_at_price")
                        t += " (-" + price + ")"
                    }
                    // Breaks go between lines only, never after the last one.
                    if (i<item.discountLineItem.size-1){
                        t+="\n"
                    }
                }
            }

            return t
        }

        private fun getDiscountTitle(allocation: DiscountAllocation, s: String?): String {
            // Takes the title of the first application only. The caller has already checked that
            // the list is non-empty.
            var title=allocation.discountApplications[0].title

            return title
        }

        inner class CartViewHolder(private val cartView: View) : RecyclerView.ViewHolder(cartView) {
            fun bind(cartItem: LineItem,i: Int, context: Context) {
                // Each card takes 70% of the screen width, rounded; a 1080-pixel screen gives 756.
                cartView.layoutParams.width = (functions.getScreenWidth() * 0.7).roundToInt()

                val imgInfo: ImageInfo? = cartItem.image
                // Image loading failures are only printed, so a bad source leaves the image slot
                // as the loader left it rather than crashing the bind.
                if (imgInfo != null && !TextUtils.isEmpty(imgInfo.src)) {
                    try {
                        StoreHelper.loadImageWithProgress(this@CartAdapter.context, cartView.findViewById(R.id.imgView_product_image) as ImageView
                                , imgInfo.src, (cartView.findViewById(R.id.imgView_product_image_pb) as DotProgressBar))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    cartView.findViewById<ImageView>(R.id.imgView_product_image).setBackgroundColor(this@CartAdapter.context.resources.getColor(R.color.image_background_gray))
                    cartView.findViewById<DotProgressBar>(R.id.imgView_product_image_pb).setVisibility(View.GONE)
                    cartView.findViewById<ImageView>(R.id.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)
                }

                if (!TextUtils.isEmpty(cartItem.title)) {
                    cartView.findViewById<TextView>(R.id.txtTitle).setText(Html.fromHtml(cartItem.title))
                } else {
                    cartView.findViewById<TextView>(R.id.txtTitle).setText("")
                }
                var price = cartItem.price.toFloat()
                var disc=0f
                // A zero or negative price skips all discount handling and shows the raw price
                // alone.
                if (price > 0) {
                    if(cartItem.discountLineItem!=null && cartItem.discountLineItem.size>0) {
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).visibility=View.VISIBLE
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).text =functions.formatPrice(price.toString())
                        // Adds the strike-through flag with a bitwise or, keeping the view's other
                        // paint flags. The flag is never removed, so a recycled view keeps it.
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).paintFlags=cartView.findViewById<TextView>(R.id.txt_price_mrp).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                        cartView.findViewById<TextView>(R.id.txtPrice).visibility=View.VISIBLE
                        // Sums every allocation's amount, so an item with 10.0 and 5.0 off a price
                        // of 100.0 shows 85.0. The price and the amounts are Floats, so the
                        // difference can carry float rounding before it is formatted.
                        for(d in cartItem.discountLineItem){
                            disc+=d.amount.toFloat()
                        }
                                cartView.findViewById<TextView>(R.id.txtPrice).text = functions.formatPrice((price-disc).toString())


                            // The caption depends on the first allocation having at least one
                            // application with a non-null title; otherwise it stays hidden.
                            if (cartItem.discountLineItem[0].discountApplications!=null &&cartItem.discountLineItem[0].discountApplications.size>0 && cartItem.discountLineItem[0].discountApplications[0].title!=null){
                                // Only allocations whose type names "Automatic" or "Script" get
                                // the discount caption, and only the first allocation's type is
                                // checked for the whole item.
                                if(cartItem.discountLineItem[0].discountType.contains("Automatic") || cartItem.discountLineItem[0].discountType.contains("Script")) {
                                    cartView.findViewById<TextView>(R.id.txtDiscountText).visibility = View.VISIBLE
                                    cartView.findViewById<TextView>(R.id.txtDiscountText).text = getDiscountText(cartItem)
                                }else{
                                    cartView.findViewById<TextView>(R.id.txtDiscountText).visibility=View.GONE

                                }
                            } else{
                                cartView.findViewById<TextView>(R.id.txtDiscountText).visibility=View.GONE
                            }



                    }else{
                        cartView.findViewById<TextView>(R.id.txtPrice).visibility = View.VISIBLE
                        cartView.findViewById<TextView>(R.id.txtPrice).text = functions.formatPrice(price.toString())
                    }
                    // Hides the struck-through original price when it matches the shown price,
                    // ignoring case. On a recycled view the original-price text can still hold an
                    // earlier item's value, since this line only ever sets it and never clears it.
                    if (cartView.findViewById<TextView>(R.id.txt_price_mrp).text.length>0 && cartView.findViewById<TextView>(R.id.txt_price_mrp).text.toString().equals(cartView.findViewById<TextView>(R.id.txtPrice).text.toString(),true)){
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).visibility=View.GONE
                    }else{
                        cartView.findViewById<TextView>(R.id.txt_price_mrp).visibility=View.VISIBLE
                    }

                }else{
                    cartView.findViewById<TextView>(R.id.txtPrice).visibility = View.VISIBLE
                    cartView.findViewById<TextView>(R.id.txtPrice).text = functions.formatPrice(price.toString())
                }
                val variant = cartItem.variantTitle
                // A variant equal to the default title string is treated as no variant and hidden.
                if (variant.isNotEmpty() && variant != context.getResources().getString(R.string.default_title_value)) {
                    cartView.findViewById<TextView>(R.id.txtVariant).visibility = View.VISIBLE
                    cartView.findViewById<TextView>(R.id.txtVariant).text = variant
                } else {
                    cartView.findViewById<TextView>(R.id.txtVariant).visibility = View.GONE
                }

            }

        }
    }
}
