package beltanex.android.app.activities

import android.content.Context
import android.graphics.Paint
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.URLDecoder
import kotlin.math.roundToInt
import beltanex.android.app.R
import beltanex.android.app.ViewIdHolder
import beltanex.android.app.helpers.CheckoutListener
import beltanex.android.app.helpers.StoreHelper
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.listeners.ShippingHostListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

class SinglePageCheckoutActivity : BaseShopActivity(), CheckoutListener, ShippingHostListener {

    private var listener: CheckoutListener? = null
    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel?  = null
    private var paymentOption: PaymentOptionsModel? = null
    private var hasCurrencyMatch = false
    private var isCouponApplied = false
    private var checkoutSynced = false

    private var billingSameAsShipping = true

    companion object

    // -------------------------------------------------------------------------
    // Adapter for the cart items shown on the checkout page
    // -------------------------------------------------------------------------
    class CartAdapter2(private val mContext: Context, mShoppingCartItems: ArrayList<ShoppingCartItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val cartItems: ArrayList<ShoppingCartItem>? = mShoppingCartItems
        private val viewType = 1; private val plobalFunctions: AnalyticsTracker
        private var halfScreenWidth = 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return CartItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.shopping_cart_item_checkout_new, parent, false)
            )
        }

        init {
            plobalFunctions = AnalyticsTracker.getInstance(mContext.applicationContext)
            halfScreenWidth = plobalFunctions.getScreenWidth() / 2
        }

        override fun onBindViewHolder(holders: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == viewType) {
                val viewholder = holders as CartItemViewHolder
                viewholder.bind(cartItems!![position], position, mContext)
            }
        }

        /**
         * A null or empty list gives zero rows, so the non-null assertion in onBindViewHolder is
         * only reached when the list has items.
         */
        override fun getItemCount() = if (cartItems != null && cartItems.size > 0) {
            cartItems.size
        } else 0

        override fun getItemViewType(position: Int): Int {
            return viewType
        }

        private fun buildDiscountText(shi: ShoppingCartItem): String {
            var discountDetails = ""
            val size = shi.cartLineDetailsModel.size
            for (i in 0 until size) {
                val cartLineDetailsModel = shi.cartLineDetailsModel[i]
                // Each discount line reads as "title (-amount)". The title is URL-decoded, and the
                // lines are separated by newlines with none after the last; for example, two
                // entries give "A (-x)\nB (-y)".
                discountDetails += URLDecoder.decode(cartLineDetailsModel.discountTile) + " (-" + plobalFunctions.formatPriceWithFormat(cartLineDetailsModel.discountedAmount.toString(), "product.compare_at_price") + ")"
                if (i < shi.cartLineDetailsModel.size - 1) discountDetails += "\n"
            }
            return discountDetails
        }

        inner class CartItemViewHolder(cartViewHolder: View) : RecyclerView.ViewHolder(cartViewHolder) {

            private val cartView: View = cartViewHolder

            fun bind(shi: ShoppingCartItem, position: Int, context: Context) {
                val params = cartView.layoutParams
                val factor = 0.70
                // Each cart card is sized to 70% of the full screen width, so on a 1080 px screen
                // it is 756 px wide; the width is recomputed on every bind because holders are
                // reused.
                params.width = (plobalFunctions.getScreenWidth() * factor).roundToInt()
                val variant_id = shi.variant_id
                val m_product = shi.product
                var product_image_src = ""; var tempImageInfo: ImageInfo? = null
                if (m_product.imageInfoList != null && m_product.imageInfoList.size > 0) {
                    if (m_product.variantList != null && m_product.variantList.size > 0) {
                        val variants = m_product.variantList; val variantLength = variants.size
                        for (x in 0 until variantLength) {
                            // The variant id match ignores case, and a variant is skipped when
                            // either id is empty. The loop does not break, so if several variants
                            // match, the image of the last match wins.
                            if (!TextUtils.isEmpty(variants[x].variants_Id) && !TextUtils.isEmpty(variant_id) && variant_id.equals(variants[x].variants_Id, ignoreCase = true)) {
                                if (variants[x].imageInfoArrayList != null && variants[x].imageInfoArrayList.size > 0) {
                                    val imagePghList = variants[x].imageInfoArrayList
                                    val imageListSize = imagePghList.size
                                    if (imageListSize > 0) {
                                        // tempImageInfo is kept even when the first variant image
                                        // has no id, so the file-name fallback below can still
                                        // find a product image for it.
                                        if (imagePghList[0].imageId != null) {
                                            product_image_src = imagePghList[0].imageId
                                        }
                                        tempImageInfo = imagePghList[0]
                                    }
                                }
                            }
                        }

                    }

                    var imagePgh: ImageInfo? = null
                    // With a variant image id, the product image must share that id. Without one,
                    // the first product image is used, so imagePgh can only be null here when an
                    // id was found but matched no product image.
                    if (!TextUtils.isEmpty(product_image_src)) {
                        val allImages = m_product.imageInfoList
                        for (k in 0 until allImages.size) {
                            val id = allImages[k].imageId

                            if (!TextUtils.isEmpty(id)) {
                                if (id.equals(product_image_src, true)) {
                                    imagePgh = m_product.imageInfoList[k]
                                    break
                                }
                            }

                        }

                    } else imagePgh = m_product.imageInfoList[0]

                    // No image with the variant's id: match the variant image by its file name
                    if (imagePgh == null && tempImageInfo != null) {

                        try {
                            val img_src = tempImageInfo.src
                            val allImages = m_product.imageInfoList
                            // Comparing only the last path segment lets the same file match even
                            // when the two URLs differ in host or query string. Parse failures
                            // fall through to the catch and leave imagePgh null, which shows the
                            // placeholder.
                            val path = Uri.parse(img_src).lastPathSegment

                            if (!TextUtils.isEmpty(path)) {
                                for (k in 0 until allImages.size) {
                                    val temp_img_src = allImages[k]

                                    var tempPath: String? = ""
                                    // Only product images whose type is null take part in the
                                    // file-name match; typed entries are never chosen here.
                                    if (temp_img_src.type == null) {
                                        tempPath = Uri.parse(temp_img_src.src).lastPathSegment

                                        if (path.equals(tempPath, ignoreCase = true)) {
                                            imagePgh = temp_img_src
                                            break
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                    // A matched image with an empty src is treated the same as no image: a gray
                    // background, the no-image icon, and the progress dots hidden so they do not
                    // spin forever.
                    if (imagePgh == null || TextUtils.isEmpty(imagePgh.src)) {
                        cartView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image).setBackgroundColor(mContext.resources.getColor(R.color.image_background_gray))
                        cartView.findViewById<DotProgressBar>(ViewIdHolder.Ids.imgView_product_image_pb).visibility = View.GONE
                        cartView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)
                    } else {

                        try {
                            // The image and progress views are looked up on itemView, which is the
                            // same view as cartView, so both paths update the same card.
                            StoreHelper.loadImageWithProgress(mContext, itemView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image), imagePgh.src, itemView.findViewById<DotProgressBar>(ViewIdHolder.Ids.imgView_product_image_pb))
                        } catch (e: Exception) {
                            try {
                                e.printStackTrace()

                            } catch (ignored: Exception) {
                                ignored.printStackTrace()
                            }
                        }
                    }
                } else {
                    cartView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image).setBackgroundColor(mContext.resources.getColor(R.color.image_background_gray))
                    cartView.findViewById<DotProgressBar>(ViewIdHolder.Ids.imgView_product_image_pb).visibility = View.GONE
                    cartView.findViewById<ImageView>(ViewIdHolder.Ids.imgView_product_image).setImageResource(R.drawable.icon_product_no_image)
                }

                var variant: Variant? = null; var priceV: Float
                if (m_product.variantList != null && m_product.variantList.size > 0) {
                    val variants = m_product.variantList
                    // Unlike the image lookup, this search runs even when the product has no
                    // images. As above, the last matching variant wins.
                    for (x in variants.indices) {
                        if (!TextUtils.isEmpty(variants[x].variants_Id) && !TextUtils.isEmpty(variant_id) && variant_id.equals(variants[x].variants_Id, ignoreCase = true)) {
                            variant = variants[x]
                        }
                    }
                }

                // original_price is the compare-at price, and a missing variant gives 0, which
                // hides the struck-through price further down.
                priceV = if (variant != null) variant.original_price else 0f
                var priceV1 = if (variant != null) variant.price else 0f; var discountDetails: String

                if (shi.cartLineDetailsModel != null && shi.cartLineDetailsModel.size > 0) {
                    discountDetails = buildDiscountText(shi)
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_discount_details).visibility = View.VISIBLE
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_discount_details).text = discountDetails

                } else cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_discount_details).visibility = View.GONE

                // Only the compare-at price is multiplied by quantity; priceV1 stays per unit. For
                // example, an original price of 100 with quantity 3 shows a struck price of 300
                // next to the unit price.
                if (shi.quantity > 1) {
                    priceV *= shi.quantity
                }

                var show_percentage_offer = false
                // The percentage badge shows only when the store config has a non-null "show"
                // flag. A flag that is not a boolean throws inside getBoolean and leaves the badge
                // off.
                if (AppConfig.storeConfig != null && AppConfig.storeConfig.percentageConfigJsonObject != null && !AppConfig.storeConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        show_percentage_offer = AppConfig.storeConfig.percentageConfigJsonObject.getBoolean("show")
                    } catch (e: Exception) {
                    }
                }

                cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_price).visibility = View.VISIBLE
                cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_price).text = plobalFunctions.formatPrice(priceV1.toString())
                val discount_amount = if (variant != null) variant.total_discount else 0.0f

                // The strike-through flag is OR-ed onto the existing paint flags, so it stays set
                // on recycled views. This is harmless because the view is hidden whenever there is
                // no compare price.
                if (priceV > 0) {
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).paintFlags = cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).text = plobalFunctions.formatPriceWithFormat(priceV.toString(), "product.compare_at_price")
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).visibility = View.VISIBLE
                } else cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).visibility = View.GONE

                // A positive discount with the percentage setting off leaves the badge at whatever
                // visibility the recycled view last had. With no discount, the compare price is
                // hidden even if priceV is positive, which overrides the branch above.
                if (discount_amount > 0) {
                    if (show_percentage_offer) {
                        val offer = plobalFunctions.formatPercentage(discount_amount.toString())
                        cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_percentage_off).visibility = View.VISIBLE
                        cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_percentage_off).text = String.format(context.resources.getString(R.string.msg_percentage_off), offer)
                    }
                } else {
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_compare_price).visibility = View.GONE
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_percentage_off).visibility = View.GONE
                }

                val title = if (!TextUtils.isEmpty(m_product.title)) Html.fromHtml(m_product.title) else ""
                cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_product_title).text = title
                val variant_title = if (variant != null) variant.title ?: "" else ""
                // Variant titles equal to the store's default title string are hidden, so
                // single-variant products show no subtitle.
                if (variant_title.isNotEmpty() && variant_title != context.resources.getString(R.string.default_title_value)) {
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_variant_title).visibility = View.VISIBLE
                    cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_variant_title).text = variant_title
                } else cartView.findViewById<TextView>(ViewIdHolder.Ids.txtView_variant_title).visibility = View.GONE
            }
        }
    }
}
