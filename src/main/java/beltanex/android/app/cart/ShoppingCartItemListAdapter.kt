/*
 * Drives a RecyclerView that shows a shopping cart: one row per cart item, then a
 * totals-and-coupon row, an integrations row and, when a footer message is set, a message row. Row
 * types are worked out from the position counted back from the end, using the headerCount value
 * that getItemCount last stored. Product rows come in two layouts, picked by comparing layoutId
 * with the layout_id_cart_2 string. Each layout has its own bind path for the title, variant
 * options, custom attributes, prices, stock status and a Picasso image. Quantity changes,
 * removals, coupon taps and integration binding are handed to the ShoppingCartListener, with a
 * network check in front of cart changes. Coupon and price display read shared state from
 * AppConfig, CartModel and the app's private SharedPreferences.
 */
package beltanex.android.app.cart

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.SDKUtility
import beltanex.android.app.R
import beltanex.android.app.activities.ProductDetailsActivity
import beltanex.android.app.binding.OrderDetailsItemBinding
import beltanex.android.app.binding.ShoppingCartEditItemBinding
import beltanex.android.app.binding.ShoppingCartFooterBinding
import beltanex.android.app.binding.ShoppingCartFooterMessageBinding
import beltanex.android.app.binding.ShoppingCartIntegrationsBinding
import beltanex.android.app.binding.ShoppingCartItemBinding2
import beltanex.android.app.binding.ShoppingCartItemBinding3
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.StoreHelper
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.ImageRequestFactory
import privaza.android.baselib.ProductImageTransformation
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.customView.PicassoImageLoadedCallback
import privaza.android.baselib.network.NetworkStatusChecker
import privaza.android.baselib.model.CartLineDetailsModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel
import java.net.URLDecoder

/**
 * The footer and integration bindings are inflated by the caller and passed in, so those rows
 * reuse one fixed view each; only product and footer-message rows are inflated here. A null or
 * empty cartItems list produces no rows at all, trailing rows included. The list is only read and
 * indexed by position here; additions and removals go through the listener. The context must be an
 * Activity, because init casts it.
 */
class ShoppingCartItemListAdapter(
    private var cartItems: ArrayList<ShoppingCartItem>?,
    private var footerMessage: String?,
    private var footerMessageColor: String?,
    private val shoppingCartItemListener: ShoppingCartListener,
    private var variantMessages: HashMap<String, String>?,
    private var showComparePrice: Boolean,
    private var showDiscountPercent: Boolean,
    private var showFooterSection: Boolean,
    private val mContext: Context,
    private val sdkUtility: SDKUtility,
    private var secondaryIntegrations: ArrayList<IntegrationsModel>?,
    private var footerIntegrationList: ArrayList<IntegrationsModel>?,
    private var integrationList: ArrayList<IntegrationsModel>?,
    private val integrationTitle: String,
    private val viewFooterBinding: ShoppingCartFooterBinding,
    private val integrationViewBinding: ShoppingCartIntegrationsBinding,
    private val layoutId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Counts the non-product rows that follow the products: 2 without a footer message, 3 with
     * one. getItemCount rewrites it on each call and getItemViewType reads it, so the two stay
     * consistent only when the count is taken first.
     */
    private var headerCount = 2
    /**
     * A single loader, built in init, serves every product image load and every retry in this
     * adapter.
     */
    private var picasso: Picasso
    /**
     * Read once at construction; a later change in AppConfig.storeDetails does not resize rows
     * this adapter creates afterwards.
     */
    private var imageConfig: ImageConfigModel? = null
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder and onBindViewHolder; the four
     * values must stay distinct, or a row would get a holder of the wrong class and fail its cast.
     */
    private val VIEW_PRODUCT: Int = 1
    private val VIEW_COLLECTION_LINK: Int = 2
    private val VIEW_INTEGRATION: Int = 3
    private val VIEW_FOOTER_MESSAGE = 4
    private lateinit var storeFunctions: AnalyticsTracker
    /**
     * Nullable only in type: init assigns it before anything reads it, and every read goes through
     * requirePreferences.
     */
    private var preferences: SharedPreferences? = null
    private lateinit var preferencesEditor: SharedPreferences.Editor
    private lateinit var networkChecker: NetworkStatusChecker
    private lateinit var appConfigHelper: ShoppingCartStore
    private lateinit var conditionEvaluator: AppDetailsHelper
    private lateinit var cartService: CartService
    /**
     * Set in init from mContext; used to start the product page, to build the quantity dialog and
     * to find the focused view when hiding the keyboard.
     */
    private lateinit var activity: Activity

    /**
     * Order matters here: preferences must be assigned before requirePreferences().edit() runs, or
     * the unwrap would throw. storeFunctions is assigned twice, and the application-context
     * instance from the second assignment is the one kept.
     */
    init {
        this.picasso = ImageRequestFactory.with(mContext)
        this.imageConfig = AppConfig.storeDetails.imageConfigModel
        this.storeFunctions =
            AnalyticsTracker.getInstance(mContext)
        this.preferences = mContext.getSharedPreferences(
            mContext.packageName, Context.MODE_PRIVATE
        )
        this.preferencesEditor = requirePreferences().edit()
        this.storeFunctions =
            AnalyticsTracker.getInstance(mContext.applicationContext)
        this.networkChecker =
            NetworkStatusChecker.getInstance(
                mContext.applicationContext
            )
        this.appConfigHelper =
            ShoppingCartStore.getInstance(mContext)
        this.conditionEvaluator = AppDetailsHelper.getInstance()
        this.cartService = CartService(mContext)
        // A context that is not an Activity makes this cast throw ClassCastException, so the
        // adapter cannot be built from an application context.
        activity = mContext as Activity
    }

    /**
     * Throws NullPointerException if preferences is null; since init always sets it, this holds
     * only during construction before that assignment.
     */
    private fun requirePreferences(): SharedPreferences = preferences!!

    fun getContext(): Context = mContext

    /**
     * Returns the loader built in init, the same instance used for every row image here.
     */
    fun getPicasso(): Picasso = picasso

    /**
     * Positions are matched against the end of the list. Example without a footer message: 3 items
     * give itemCount 5, so position 4 is the integration row, 3 the totals row and 0–2 products.
     * With a footer message and headerCount 3, 3 items give 6: position 5 is the message, 4
     * integrations, 3 totals. When cartItems is null, itemCount is 0 and every position falls to
     * VIEW_PRODUCT.
     */
    override fun getItemViewType(position: Int): Int {
        val itemCount: Int = if (cartItems != null)
            cartItems!!.size + headerCount
        else
            0

        // An empty or null footer message takes the two-trailing-row layout; any other text moves
        // integrations and totals up one slot to make room for the message row.
        return if (TextUtils.isEmpty(footerMessage)) {
            when (position) {

                itemCount - 1 -> {
                    VIEW_INTEGRATION
                }
                itemCount - 2 -> {
                    VIEW_COLLECTION_LINK
                }
                else -> VIEW_PRODUCT
            }
        } else
            when (position) {
                itemCount - 1 -> {
                    VIEW_FOOTER_MESSAGE
                }
                itemCount - 2 -> {
                    VIEW_INTEGRATION
                }
                itemCount - 3 -> {
                    VIEW_COLLECTION_LINK

                }
                else -> VIEW_PRODUCT
            }
    }

    /**
     * Besides returning the count, this stores headerCount for getItemViewType. An empty list
     * returns 0 instead of just the trailing rows, so an empty cart shows neither totals nor
     * integrations.
     */
    override fun getItemCount(): Int {
        return if (cartItems != null) {
            if (cartItems!!.size > 0) {
                headerCount = if (TextUtils.isEmpty(footerMessage)) {
                    2
                } else {
                    3
                }
                cartItems!!.size + headerCount
            } else
                0
        } else
            0
    }

    /**
     * Product rows get a fresh binding per holder, and footer-message rows also inflate their own
     * view. The totals and integration holders wrap the bindings passed to the constructor.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // -1 in both means the holder leaves the image's layout size as the XML sets it; only the
        // image configuration below replaces them.
        var width = -1
        var height = -1
        val view: RecyclerView.ViewHolder
        if (viewType == VIEW_PRODUCT) {
            if (imageConfig != null) {
                // The width comes from the product_listitem_width dimension. For "square", height
                // equals width; for "vertical", height is 1.5 times width, so a 100px width gives
                // 150px. Any other image_view_type, or a null config, keeps -1.
                val imageViewType = imageConfig!!.image_view_type
                if (imageViewType == "square") {
                    width = mContext.resources.getDimension(R.dimen.product_listitem_width).toInt()
                    height = width
                } else if (imageViewType == "vertical") {
                    width = mContext.resources.getDimension(R.dimen.product_listitem_width).toInt()
                    height = (width * 1.5).toInt()

                }
            }

            if (layoutId == mContext.getString(R.string.layout_id_cart_2)) {
                view = ListItemRecyclerHolder(
                    ShoppingCartItemBinding2.inflate(
                        LayoutInflater.from(viewGroup.context),
                        viewGroup,
                        false
                    ), width, height, mContext
                )
            } else {
                view = ListItem29RecyclerHolder(
                    ShoppingCartItemBinding3.inflate(
                        LayoutInflater.from(viewGroup.context),
                        viewGroup,
                        false
                    ), width, height, mContext
                )
            }
        } else if (viewType == VIEW_COLLECTION_LINK) {
            // Every holder of this type wraps the same viewFooterBinding root supplied by the
            // caller, rather than a newly inflated view.
            view = FooterRecyclerHolder(viewFooterBinding)

        } else if (viewType == VIEW_INTEGRATION) {
            // Like the totals row, this wraps the caller's integrationViewBinding;
            // validateIntegrations later reads the children of that same binding's layout.
            view = IntegrationRecyclerHolder(integrationViewBinding)

        }  else if (viewType == VIEW_FOOTER_MESSAGE) {

            val layoutBinding = ShoppingCartFooterMessageBinding.inflate(
                LayoutInflater.from(viewGroup.context),
                viewGroup,
                false
            )
            view = FooterMessageRecyclerHolder(layoutBinding)
        } else {
            // Any view type outside the four constants ends here with an exception, because
            // getItemViewType never returns other values.
            throw NullPointerException("Expression 'view' must not be null")
        }

        return view
    }

    /**
     * Holds the inflated message row; onBindViewHolder writes footerMessage and its optional color
     * into messageText.
     */
    inner class FooterMessageRecyclerHolder(val footerMessageBinding: ShoppingCartFooterMessageBinding) : RecyclerView.ViewHolder(footerMessageBinding.root)


    /**
     * Wraps the caller's footer binding, which carries the order totals, coupon section and footer
     * integration area.
     */
    inner class FooterRecyclerHolder(val footerBinding: ShoppingCartFooterBinding) : RecyclerView.ViewHolder(footerBinding.root)


    /**
     * Binding switches on the holder's view type, not on position. Product rows are wrapped in
     * try/catch, so an exception from bad item data is printed and leaves that row partly bound.
     * The other row types run uncaught or under their own handlers.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        when (viewHolder.itemViewType) {
            VIEW_PRODUCT -> {
                try {
                    if (layoutId == mContext.getString(R.string.layout_id_cart_2)) {
                        this.bindListItem(viewHolder, position)
                    } else {
                        this.bindListItem29(viewHolder, position)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            VIEW_COLLECTION_LINK -> {
                val footerRecyclerHolder = viewHolder as FooterRecyclerHolder

                // The total is computed at bind time and captured by the click listener below. A
                // tap reports the value from the last bind, not a fresh sum.
                val totalAmount =
                    renderOrderTotals(footerRecyclerHolder.footerBinding, cartItems)
                footerRecyclerHolder.footerBinding.orderTotalLayout.setOnClickListener { view ->
                    shoppingCartItemListener.performHapticFeedbackOnView(view)
                    shoppingCartItemListener.onTotalClicked(totalAmount)
                }
                // Coupon visibility and the coupon tap handlers are set up only for the
                // layout_id_cart_2 layout; the other layout shows totals only.
                if (layoutId == mContext.getString(R.string.layout_id_cart_2)) {
                    bindFooterVisibility(footerRecyclerHolder.footerBinding)
                    // The coupon dialog opens only while no applied coupon is shown.
                    // bindCouponSection makes appliedCouponLayout visible once a code is applied,
                    // so taps then do nothing.
                    footerRecyclerHolder.footerBinding.couponLayout.setOnClickListener { view ->
                        if (footerRecyclerHolder.footerBinding.appliedCouponLayout.visibility == View.GONE) {
                            shoppingCartItemListener.performHapticFeedbackOnView(view)
                            shoppingCartItemListener.openCouponDialog()
                        }
                    }
                    // secondImage is the remove-coupon control; bindCouponSection makes it visible
                    // only alongside an applied coupon. The listener asks for confirmation with
                    // the msg_are_you_sure_coupon text.
                    footerRecyclerHolder.footerBinding.secondImage.setOnClickListener { view ->
                        shoppingCartItemListener.performHapticFeedbackOnView(view)
                        shoppingCartItemListener.confirmRemoveCoupon(mContext.getString(R.string.msg_are_you_sure_coupon))
                    }
                }
                // The footer integration area is shown only for a non-null, non-empty
                // footerIntegrationList; its contents are not filled here.
                if (footerIntegrationList != null && footerIntegrationList!!.size > 0) {
                    footerRecyclerHolder.footerBinding.footerIntegrationLayout.visibility = View.VISIBLE
                } else {
                    footerRecyclerHolder.footerBinding.footerIntegrationLayout.visibility = View.GONE
                }


            }

            VIEW_INTEGRATION -> {
                try {
                    val integrationRecyclerHolder = viewHolder as IntegrationRecyclerHolder
                    // With integrations present, the optional title is set and the listener fills
                    // integrationLinearLayout through bindIntegrations. With none, the whole
                    // layout is hidden; the title view is changed only when integrationTitle is
                    // non-empty.
                    if (integrationList != null && integrationList!!.size > 0) {
                        if (integrationTitle.isNotEmpty()) {
                            integrationRecyclerHolder.integrationViewBinding.detailsTextView.text =
                                integrationTitle
                            integrationRecyclerHolder.integrationViewBinding.detailsTextView.visibility =
                                View.VISIBLE
                        }
                        integrationRecyclerHolder.integrationViewBinding.integrationLinearLayout.visibility =
                            View.VISIBLE
                        shoppingCartItemListener.bindIntegrations(integrationRecyclerHolder.integrationViewBinding)
                    } else {
                        integrationRecyclerHolder.integrationViewBinding.integrationLinearLayout.visibility =
                            View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }



            VIEW_FOOTER_MESSAGE -> {
                val holder = viewHolder as FooterMessageRecyclerHolder
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and this branch has no try/catch, so footerMessageColor must be a valid color
                // string when set.
                if (!TextUtils.isEmpty(footerMessage)) {
                    if (!TextUtils.isEmpty(footerMessageColor)) {
                        val color = Color.parseColor(footerMessageColor)
                        holder.footerMessageBinding.messageText.setTextColor(color)
                    }
                    holder.footerMessageBinding.messageText.setText(footerMessage)
                } else {
                    // Clearing the text keeps a recycled holder from showing a previous message;
                    // the color is not reset.
                    holder.footerMessageBinding.messageText.setText("")
                }
            }
        }
    }

    /**
     * Binds a layout_id_cart_2 product row. The order of calls matters: bindQuantityStatus and its
     * editor set addToCartLayout and soldOutLayout first. bindSubscriptionStatus runs next and can
     * override them for subscription items. bindLineItemCta runs last and can hide or show the
     * stepper again. Any exception thrown here is caught in onBindViewHolder.
     */
    private fun bindListItem(holder: RecyclerView.ViewHolder, pos: Int) {
        val listItemRecyclerHolder =
            holder as ListItemRecyclerHolder

        // pos indexes cartItems directly, which works because product rows occupy positions 0 to
        // size-1, ahead of every trailing row.
        val item = cartItems!![pos]
        val productModel = item.product
        val gson = Gson()
        // The product's jsonObject string is filled with a Gson serialization of the product when
        // it is null or empty; a non-empty value is kept as is. The model is changed in place, so
        // this happens once per product object.
        if (productModel.jsonObject != null) {
            if (productModel.jsonObject.length == 0) {
                val json = gson.toJson(productModel)
                productModel.jsonObject = json
            }
        } else {
            val json = gson.toJson(productModel)
            productModel.jsonObject = json
        }

        // The returned flag is the "show" value from the subscription preference JSON;
        // bindSubscriptionStatus uses it to decide whether selling-plan items are blocked.
        val hideSubscriptionText =
            bindSubscriptionText(item, listItemRecyclerHolder.itemBinding)

        val variants =
            productModel.variantList
        val variantId = item.variant_id
        // Null when the product has no variants or none matches the item's variant id;
        // bindVariantDetails then only hides the shipping section and leaves the other variant
        // views as they were.
        val variant =
            if (productModel.variantList != null && productModel.variantList.size > 0)
                findVariant(variants, variantId)
            else
                null

        if (!TextUtils.isEmpty(productModel.title)) {
            // Titles can hold HTML markup or entities, so they go through Html.fromHtml: the
            // flagged overload on API 24 and up, and the single-argument form before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                listItemRecyclerHolder.itemBinding.productNameTextView.text =
                    Html.fromHtml(productModel.title, Html.FROM_HTML_MODE_LEGACY)
            else
                @Suppress("DEPRECATION")
                listItemRecyclerHolder.itemBinding.productNameTextView.text =
                    Html.fromHtml(productModel.title)
        } else {
            listItemRecyclerHolder.itemBinding.productNameTextView.text = ""
        }

        // Runs after the title text is set, and receives both the title view and the first option
        // view along with the matched variant, which may be null.
        this.storeFunctions.bindTitleAndVariant(
            productModel,
            listItemRecyclerHolder.itemBinding.productNameTextView,
            variant,
            listItemRecyclerHolder.itemBinding.variantOption1TextView
        )
        // Variant details include line discounts and prices, so they must run before the stock and
        // editor state is decided below.
        bindVariantDetails(variant, item, listItemRecyclerHolder)
        bindQuantityStatus(item, listItemRecyclerHolder, pos)
        this.bindSubscriptionStatus(listItemRecyclerHolder, hideSubscriptionText, item)

        bindProductImage(productModel, listItemRecyclerHolder.itemBinding, variantId)
        // The CTA rule is evaluated only for items that are on sale and synced (isSync 1). For
        // every other item, the stepper visibility left by the quantity and subscription binding
        // stays in place.
        if (item.isAvailableForSale && item.isSync == 1) {
            bindLineItemCta(productModel, listItemRecyclerHolder.itemBinding)
        }

        // Tapping the image opens the product page for this item's product and variant.
        listItemRecyclerHolder.itemBinding.productImageView.setOnClickListener { openProductDetails(item, productModel) }


    }

    /**
     * The ShoppingCartItemBinding3 counterpart of bindListItem. It shows no subscription text,
     * line discounts or CTA rule. Stock and edit state are bound before the image and variant
     * details, and both remove and edit go through bindStepperButtons.
     */
    private fun bindListItem29(holder: RecyclerView.ViewHolder, pos: Int) {
        val listItemRecyclerHolder =
            holder as ListItem29RecyclerHolder

        val item = cartItems!![pos]
        val product = item.product
        val gson = Gson()
        // Same in-place caching of the product's JSON string as in bindListItem; the model object
        // is shared, so whichever bind runs first fills it.
        if (product.jsonObject != null) {
            if (product.jsonObject.length == 0) {
                val json = gson.toJson(product)
                product.jsonObject = json
            }
        } else {
            val json = gson.toJson(product)
            product.jsonObject = json
        }


        val variantId = item.variant_id
        val variant =
            if (product.variantList != null && product.variantList.size > 0)
                findVariant(product.variantList, variantId)
            else
                null

        if (!TextUtils.isEmpty(product.title)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                listItemRecyclerHolder.itemBinding.productNameText.text =
                    Html.fromHtml(product.title, Html.FROM_HTML_MODE_LEGACY)
            else
                @Suppress("DEPRECATION")
                listItemRecyclerHolder.itemBinding.productNameText.text =
                    Html.fromHtml(product.title)
        } else {
            listItemRecyclerHolder.itemBinding.productNameText.text = ""
        }

        this.storeFunctions.bindTitleAndVariant(
            product,
            listItemRecyclerHolder.itemBinding.productNameText,
            variant,
            listItemRecyclerHolder.itemBinding.variantOption1Text
        )
        bindQuantityStatus29(item, listItemRecyclerHolder, pos)
        bindProductImage29(product, listItemRecyclerHolder.itemBinding, variantId)
        bindVariantDetails29(variant, item, listItemRecyclerHolder)
        listItemRecyclerHolder.itemBinding.productImage.setOnClickListener { openProductDetails(item, product) }




    }

    /**
     * A linear scan that compares ids ignoring case and does not stop at a match, so the last
     * matching entry wins. For example, ids "A1" and "a1" with variantId "A1" return the second
     * one. An empty variantId or empty variant ids never match, and the result is then null.
     */
    private fun findVariant(
        listItemModels: ArrayList<Variant>,
        variantId: String
    ): Variant? {
        var variant: Variant? = null
        for (i in 0 until listItemModels.size) {
            if (!TextUtils.isEmpty(listItemModels[i].variants_Id) && !TextUtils.isEmpty(
                    variantId
                )
            ) {
                if (variantId.equals(listItemModels[i].variants_Id, true)) {
                    variant = listItemModels[i]
                }
            }
        }


        return variant
    }

    /**
     * Fills option names, custom attributes, the per-variant message, prices, discount percent and
     * shipping for a layout_id_cart_2 row. With a null variant only the shipping section is
     * hidden, so recycled rows may keep earlier option, price and message views.
     */
    private fun bindVariantDetails(
        variant: Variant?,
        item: ShoppingCartItem,
        viewHolder: ListItemRecyclerHolder
    ) {
        val binding = viewHolder.itemBinding
        if (variant != null) {


            // Option names containing the default_title_value string, compared case-sensitively,
            // are skipped. A " / " separator follows each kept name unless it is the last option
            // in the list, so "Red" and "Large" give "Red / Large".
            val optionList = variant.optionList
            var optionText = ""
            var attributeText = ""
            if (optionList != null) {

                for (i in 0 until optionList.size) {
                    val option = optionList[i]
                    val name = option.name
                    if (!name
                            .contains(mContext.resources.getString(R.string.default_title_value)
                                , false
                            )
                    ) {
                        optionText += name

                        if (i < optionList.size - 1) {
                            optionText += " / "
                        }
                    }
                }
            }

            // When no option name survives, the variant title is used instead, unless it equals
            // the default title ignoring case; a default-title variant with no options therefore
            // shows no option line.
            if (optionText.isEmpty() && !variant.title.equals(mContext.resources.getString(R.string.default_title_value), true)) {
                optionText = variant.title
            }


            if (item.tempCustomAttributes != null && item.tempCustomAttributes.size > 0) {
                val tempCustomAttr = item.tempCustomAttributes

                val hidden = ArrayList<String>()
                // hide_from_display holds a JSON array string of attribute keys to leave out. A
                // value that is not a JSON array makes JSONArray throw, and the exception reaches
                // the catch in onBindViewHolder, leaving the rest of the row unbound.
                if (tempCustomAttr.containsKey("hide_from_display")) {
                    val `val` = tempCustomAttr["hide_from_display"]
                    val arr = JSONArray(`val`)
                    for (i in 0 until arr.length()) {
                        hidden.add(arr.getString(i))
                    }
                }

                // Keys starting with "_", pa_linked_products, hide_from_display itself and every
                // key in the hidden list are dropped. Each remaining key becomes a bold black "key
                // : " line followed by its value. For example, {"Engraving":"Hello","_ref":"x"}
                // shows only Engraving.
                for ((key, v) in tempCustomAttr) {
                    if (!key.startsWith("_") && key != "pa_linked_products" && key != "hide_from_display" && !hidden.contains(
                            key
                        )
                    ) {
                        attributeText += "<font color='#000000'><strong>" + key + " : </strong></font>" + "<br/>" + v + "<br/>"
                    }
                }

            }

            // The line is hidden only when both parts are empty. Otherwise option text and
            // attributes are joined with "<br/>", so attributes without options start after a
            // blank first line.
            if ((TextUtils.isEmpty(optionText))
                && TextUtils.isEmpty(attributeText)
            ) {
                binding.variantOption1TextView.visibility = View.GONE
            } else {
                binding.variantOption1TextView.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    binding.variantOption1TextView.setText(
                        Html.fromHtml(
                            optionText + "<br/>" + attributeText, Html.FROM_HTML_MODE_LEGACY
                        )
                    )
                else {
                    @Suppress("DEPRECATION")
                    binding.variantOption1TextView.setText(
                        Html.fromHtml(optionText + "<br/>" + attributeText)
                    )
                }
            }


            if (!TextUtils.isEmpty(item.variant_id)) {
                // variantMessages maps a variant id to a JSON string with "message" and optional
                // "color" keys. A missing message hides the line. A parse or color error is
                // printed, and the view keeps whatever state it had, since the catch sets nothing.
                if (variantMessages?.containsKey(item.variant_id)!!) {
                    try {
                        val jsonObject =
                            JSONObject(variantMessages?.get(item.variant_id)!!)
                        if (!jsonObject.isNull("message")) {
                            val message = jsonObject.getString("message")

                            if (!jsonObject.isNull("color")) {
                                val color =
                                    Color.parseColor(jsonObject.getString("color"))
                                binding.variantOption2TextView.setTextColor(color)
                            }

                            binding.variantOption2TextView.visibility = View.VISIBLE
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                binding.variantOption2TextView.text = Html.fromHtml(
                                    message,
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                            else
                                @Suppress("DEPRECATION")
                                binding.variantOption2TextView.text =
                                    Html.fromHtml(message)
                        } else {
                            binding.variantOption2TextView.visibility = View.GONE
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    binding.variantOption2TextView.visibility = View.GONE
                }
            } else {
                binding.variantOption2TextView.visibility = View.GONE
            }

            // original_price is the compare-at value and price is the selling price; both are
            // formatted through storeFunctions with different format keys.
            val mrpValue: Float = variant.original_price
            val discountedPrice: Float = variant.price
            // Line discounts are drawn before prices, into their own label, independent of whether
            // the compare price is shown.
            bindCartLineDiscounts(item, viewHolder)

            // The compare price needs both the showComparePrice setting and a positive original
            // price; a zero or negative value hides it.
            if (showComparePrice) {
                if (mrpValue > 0) {
                    binding.mrpPriceTextView.visibility = View.VISIBLE
                    binding.mrpPriceTextView.text = storeFunctions.formatPrice(
                        mrpValue.toString(),
                        "product.compare_at_price"
                    )
                } else {
                    binding.mrpPriceTextView.visibility = View.GONE
                }
            } else {
                binding.mrpPriceTextView.visibility = View.GONE
            }

            binding.discountedPriceTextView.text = storeFunctions.formatPrice(discountedPrice.toString(), "product.price")

            // The percent comes from variant.total_discount, and only when the original price is
            // non-zero. A percent of zero or less hides the compare price as well, overriding the
            // visibility set above. Example: original 50, total_discount 0 gives no struck price
            // even with showComparePrice on.
            var percentValue = 0f
            if (mrpValue != 0.0f)
                percentValue = variant.total_discount

            if (percentValue > 0) {
                if (showDiscountPercent) {
                    val percentStr = storeFunctions.formatPercentage(percentValue.toString())
                    binding.discountPercentTextView.visibility = View.VISIBLE
                    binding.discountPercentTextView.text = String.format(
                        mContext.getString(R.string.msg_percentage_off),
                        percentStr
                    )
                } else {
                    binding.discountPercentTextView.visibility = View.GONE
                }

            } else {
                binding.mrpPriceTextView.visibility = View.GONE
                binding.discountPercentTextView.visibility = View.GONE
            }
            // The strike-through flag is added every time, whether the view is visible or not;
            // OR-ing keeps it set across rebinds.
            binding.mrpPriceTextView.paintFlags =
                binding.mrpPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // Shipping is shown only when the variant requires it. A positive charge is formatted
            // as a price, and zero or less shows the shipping_applicable text instead of an
            // amount.
            if (variant.isShippingRequires) {
                binding.shippingChargesLayout.visibility = View.VISIBLE
                if (variant.shippingCharges > 0) {
                    binding.shippingChargesValueTextView.text = storeFunctions.formatPrice(
                        variant.shippingCharges.toString(),
                        "display_price_type_shipping_rate"
                    )
                } else {
                    binding.shippingChargesValueTextView.text =
                        mContext.resources.getString(R.string.shipping_applicable)
                }
            } else {
                binding.shippingChargesLayout.visibility = View.GONE
            }
        } else {
            binding.shippingChargesLayout.visibility = View.GONE
        }
    }

    /**
     * The ShoppingCartItemBinding3 counterpart of bindVariantDetails. It has no variant-title
     * fallback, keeps attribute keys that start with "_", and shows the compare price whenever it
     * is positive regardless of showComparePrice. It also shows the percent regardless of
     * showDiscountPercent and draws no line discounts.
     */
    private fun bindVariantDetails29(
        variant: Variant?,
        item: ShoppingCartItem,
        viewHolder: ListItem29RecyclerHolder
    ) {
        val binding = viewHolder.itemBinding

        if (variant != null) {


            val optionList = variant.optionList
            var optionText = ""
            var attributeText = ""
            if (optionList != null) {

                for (i in 0 until optionList.size) {
                    val option = optionList[i]
                    val name = option.name
                    if (!name
                            .contains(mContext.resources.getString(R.string.default_title_value)
                                , false
                            )
                    ) {
                        optionText += name

                        if (i < optionList.size - 1) {
                            optionText += " / "
                        }
                    }
                }
            }




            if (item.tempCustomAttributes != null && item.tempCustomAttributes.size > 0) {
                val tempCustomAttr = item.tempCustomAttributes

                val hidden = ArrayList<String>()
                if (tempCustomAttr.containsKey("hide_from_display")) {
                    val `val` = tempCustomAttr["hide_from_display"]
                    val arr = JSONArray(`val`)
                    for (i in 0 until arr.length()) {
                        hidden.add(arr.getString(i))
                    }
                }

                for ((key, v) in tempCustomAttr) {
                    // Unlike the layout_id_cart_2 path, underscore-prefixed keys pass this filter,
                    // so only pa_linked_products, hide_from_display and listed keys are dropped.
                    if (key != "pa_linked_products" && key != "hide_from_display" && !hidden.contains(
                            key
                        )
                    ) {
                        attributeText += "<font color='#000000'><strong>" + key + " : </strong></font>" + "<br/>" + v + "<br/>"
                    }
                }

            }

            if ((TextUtils.isEmpty(optionText))
                && TextUtils.isEmpty(attributeText)
            ) {
                binding.variantOption1Text.visibility = View.GONE
            } else {
                binding.variantOption1Text.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    binding.variantOption1Text.setText(
                        Html.fromHtml(
                            optionText + "<br/>" + attributeText, Html.FROM_HTML_MODE_LEGACY
                        )
                    )
                else {
                    @Suppress("DEPRECATION")
                    binding.variantOption1Text.setText(
                        Html.fromHtml(optionText + "<br/>" + attributeText)
                    )
                }
            }


            if (!TextUtils.isEmpty(item.variant_id)) {
                if (variantMessages?.containsKey(item.variant_id)!!) {
                    try {
                        val jsonObject =
                            JSONObject(variantMessages?.get(item.variant_id)!!)
                        if (!jsonObject.isNull("message")) {
                            val message = jsonObject.getString("message")

                            if (!jsonObject.isNull("color")) {
                                val color =
                                    Color.parseColor(jsonObject.getString("color"))
                                binding.variantOption2Text.setTextColor(color)
                            }

                            binding.variantOption2Text.visibility = View.VISIBLE
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                binding.variantOption2Text.text = Html.fromHtml(
                                    message,
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                            else
                                @Suppress("DEPRECATION")
                                binding.variantOption2Text.text =
                                    Html.fromHtml(message)
                        } else {
                            binding.variantOption2Text.visibility = View.GONE
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    binding.variantOption2Text.visibility = View.GONE
                }
            } else {
                binding.variantOption2Text.visibility = View.GONE
            }


            val mrpValue: Float = variant.original_price
            val discountedPrice: Float = variant.price

            // No settings check here: any positive original price is displayed, and the percent
            // check below is the only thing that can hide it again.
            if (mrpValue > 0) {
                binding.priceMrpText.visibility = View.VISIBLE
                binding.priceMrpText.text = storeFunctions.formatPrice(
                    mrpValue.toString(),
                    "product.compare_at_price"
                )
            } else {
                binding.priceMrpText.visibility = View.GONE
            }


            binding.priceDiscountedText.text = storeFunctions.formatPrice(discountedPrice.toString(), "product.compare_at_price")

            var percentValue = 0f
            if (mrpValue != 0.0f)
                percentValue = variant.total_discount

            // A positive percent is always shown in this layout, formatted into the
            // msg_percentage_off text; zero or less hides both the percent and the struck compare
            // price.
            if (percentValue > 0) {

                val percentStr = storeFunctions.formatPercentage(percentValue.toString())
                binding.discountPercentText.visibility = View.VISIBLE
                binding.discountPercentText.text = String.format(
                    mContext.getString(R.string.msg_percentage_off),
                    percentStr
                )


            } else {
                binding.priceMrpText.visibility = View.GONE
                binding.discountPercentText.visibility = View.GONE
            }

            binding.priceMrpText.paintFlags = binding.priceMrpText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            if (variant.isShippingRequires) {
                binding.shippingChargesLayout.visibility = View.VISIBLE
                if (variant.shippingCharges > 0) {
                    binding.shippingChargesValueText.text = storeFunctions.formatPrice(
                        variant.shippingCharges.toString(),
                        "display_price_type_shipping_rate"
                    )
                } else {
                    binding.shippingChargesValueText.text =
                        mContext.resources.getString(R.string.shipping_applicable)
                }
            } else {
                binding.shippingChargesLayout.visibility = View.GONE
            }
        } else {
            binding.shippingChargesLayout.visibility = View.GONE
        }
    }

    /**
     * Lists every discount applied to the cart line, one per line. Each title is URL-decoded as
     * UTF-8, so "%20" and "+" become spaces, and is followed by "(-amount)". Example: two entries
     * "Spring%20Sale" with 5.0 and "VIP" with 2.0 give "Spring Sale (-<5.0 formatted>)" and "VIP
     * (-<2.0 formatted>)" on separate lines. A null or empty list hides the label.
     */
    private fun bindCartLineDiscounts(
        item: ShoppingCartItem,
        viewHolder: ListItemRecyclerHolder
    ) {
        if (item.cartLineDetailsModel != null && item.cartLineDetailsModel.size > 0) {
            var lineItemDiscount = ""
            for (i in 0 until item.cartLineDetailsModel.size) {
                // Each entry is cast to CartLineDetailsModel; an entry of any other type throws
                // ClassCastException here.
                val appliedDiscount = item.cartLineDetailsModel[i] as CartLineDetailsModel
                viewHolder.itemBinding.itemDiscountLabelTextView.visibility = View.VISIBLE
                lineItemDiscount += URLDecoder.decode(
                    appliedDiscount.discountTile,
                    "UTF-8"
                ) + " (-" + storeFunctions.formatPrice(
                    appliedDiscount.discountedAmount.toString(),
                    "product.compare_at_price"
                ) + ")"
                // The newline goes between entries only, so the text never ends with a blank line.
                if (i < item.cartLineDetailsModel.size - 1) {
                    lineItemDiscount += "\n"
                }
            }
            viewHolder.itemBinding.itemDiscountLabelTextView.text = lineItemDiscount
            viewHolder.itemBinding.itemDiscountLabelTextView.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.dark_green
                )
            )
        } else {
            viewHolder.itemBinding.itemDiscountLabelTextView.visibility = View.GONE
        }
    }

    /**
     * Sets the quantity label and availability line for a layout_id_cart_2 row, then binds the
     * stepper through bindQuantityEditor. The item's isOutOfStock and isStepperClicked flags are
     * changed in place along the way.
     */
    private fun bindQuantityStatus(
        item: ShoppingCartItem,
        viewHolder: ListItemRecyclerHolder,
        pos: Int
    ) {
        val binding = viewHolder.itemBinding

        // An availQuantity of -1 marks stock that is not tracked; any other value, zero included,
        // is treated as tracked.
        val isMultiInventory: Boolean = item.availQuantity != -1

        // Synced items and items with zero stock go through the stock checks. Only an unsynced
        // item with non-zero stock reaches the "not available on store" branch at the end.
        if (item.isSync == 1 || item.availQuantity == 0) {
            if (isMultiInventory) {
                if (!item.isAvailableForSale) {

                    binding.itemQtyTextView.text =
                        String.format(
                            mContext.getString(R.string.msg_quantity),
                            item.quantity.toString()
                        )
                    binding.itemQtyTextView.paintFlags =
                        binding.mrpPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                    binding.itemAvailabilityTextView.visibility = View.VISIBLE
                    binding.itemAvailabilityTextView.setText(R.string.outOfStock)
                    // Marks the cart item itself as out of stock; nothing in this adapter sets the
                    // flag back to false.
                    item.setIsOutOfStock(true)

                    binding.itemAvailabilityTextView.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.product_discount_color
                        )
                    )
                } else {

                    binding.itemQtyTextView.text =
                        String.format(
                            mContext.getString(R.string.msg_quantity),
                            item.quantity.toString()
                        )
                    binding.itemQtyTextView.paintFlags =
                        binding.mrpPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    // Without a buy-one-get-one entry for this variant, the orange "only N
                    // available" line always shows. The count is availQuantity formatted into
                    // msg_only_product_available.
                    if (!cartService.isBuy1Get1ItemPresent(
                            item.variant_id
                        )
                    ) {

                        binding.itemAvailabilityTextView.visibility = View.VISIBLE
                        binding.itemAvailabilityTextView.text = String.format(
                            mContext.getString(R.string.msg_only_product_available),
                            item.availQuantity
                        )

                        binding.itemAvailabilityTextView.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.orange_color
                            )
                        )

                    } else if (cartService.isBuy1Get1ItemPresent(
                            item.variant_id
                        )
                    ) {

                        // With a buy-one-get-one entry, the stock line shows once after a stepper
                        // tap: updateQuantity sets isStepperClicked, this bind shows the line and
                        // clears the flag, and the next bind hides it. INVISIBLE keeps the row
                        // height unchanged.
                        if (cartItems!![pos].isStepperClicked) {
                            cartItems!![pos].setStepperClicked(false)
                            binding.itemAvailabilityTextView.visibility = View.VISIBLE
                            binding.itemAvailabilityTextView.text = String.format(
                                mContext.getString(R.string.msg_only_product_available),
                                item.availQuantity
                            )
                            binding.itemAvailabilityTextView.setTextColor(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.orange_color
                                )
                            )
                        } else {
                            binding.itemAvailabilityTextView.visibility = View.INVISIBLE

                        }
                    } else {
                        binding.itemAvailabilityTextView.visibility = View.INVISIBLE

                    }
                }
            } else {

                // Untracked stock shows only the quantity. Clearing the strike-through bit with
                // and/inv undoes a flag left by an earlier bind of a recycled holder.
                binding.itemQtyTextView.text =
                    String.format(mContext.getString(R.string.msg_quantity), item.quantity.toString())

                binding.itemAvailabilityTextView.visibility = View.GONE
                binding.itemQtyTextView.paintFlags =
                    binding.itemQtyTextView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        } else {
            // Unsynced items lose the stepper. bindQuantityEditor then shows the sold-out layout,
            // because its own check also requires isSync 1.
            binding.addToCartLayout.visibility = View.GONE
            binding.itemQtyTextView.text =
                String.format(mContext.getString(R.string.msg_quantity), item.quantity.toString())
            binding.itemQtyTextView.paintFlags =
                binding.mrpPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            binding.itemAvailabilityTextView.visibility = View.VISIBLE
            binding.itemAvailabilityTextView.setText(R.string.product_not_available_onstore)

            binding.itemAvailabilityTextView.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.product_discount_color
                )
            )
        }

        // The editor runs after the status so that its add-to-cart and sold-out visibility is what
        // the row ends with, unless subscription or CTA binding changes it later.
        bindQuantityEditor(viewHolder, item, pos)
    }

    /**
     * Layout counterpart of bindQuantityStatus. Available, tracked items show the remaining stock
     * count, and editing is disabled only for blocked stock.
     */
    private fun bindQuantityStatus29(
        item: ShoppingCartItem,
        viewHolder: ListItem29RecyclerHolder,
        pos: Int
    ) {
        val binding = viewHolder.itemBinding

        // Same rule as the layout_id_cart_2 path: -1 means untracked stock.
        val isMultiInventory: Boolean = item.availQuantity != -1

        // Unlike bindQuantityStatus, zero stock alone does not enter the stock branch here; only
        // isSync 1 does, and unsynced items fall to the not-available branch at the end.
        if (item.isSync == 1) {
            if (isMultiInventory) {
                if (!item.isAvailableForSale) {

                    binding.itemQtyValueText.text =
                        String.format(
                            mContext.getString(R.string.msg_quantity),
                            item.quantity.toString()
                        )
                    binding.itemQtyValueText.paintFlags =
                        binding.priceMrpText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    binding.itemAvailabilityText.visibility = View.VISIBLE
                    binding.itemAvailabilityText.setText(R.string.outOfStock)
                    // Both the edit icon and its label are disabled and made non-clickable
                    // together, so neither can open the quantity dialog for an out-of-stock line.
                    binding.editItemImage.isEnabled = false
                    binding.editItemImage.isClickable = false
                    binding.editItemText.isEnabled = false
                    binding.editItemText.isClickable = false
                    item.setIsOutOfStock(true)

                    binding.itemAvailabilityText.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.product_discount_color
                        )
                    )
                } else {

                    binding.itemQtyValueText.text =
                        String.format(
                            mContext.getString(R.string.msg_quantity),
                            item.quantity.toString()
                        )
                    binding.itemQtyValueText.paintFlags =
                        binding.itemQtyValueText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    // Available tracked items always show the orange "only N available" line in
                    // this layout; there is no buy-one-get-one check.
                    binding.itemAvailabilityText.visibility = View.VISIBLE
                    binding.itemAvailabilityText.text = String.format(
                        mContext.getString(R.string.msg_only_product_available),
                        item.availQuantity
                    )
                    binding.editItemImage.isEnabled = true
                    binding.editItemImage.isClickable = true
                    binding.editItemText.isEnabled = true
                    binding.editItemText.isClickable = true

                    binding.itemAvailabilityText.setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.orange_color
                        )
                    )


                }
            } else {

                binding.itemQtyValueText.text =
                    String.format(mContext.getString(R.string.msg_quantity), item.quantity.toString())
                binding.itemAvailabilityText.visibility = View.GONE
                // Re-enabling the edit controls is needed because holders are recycled and an
                // earlier bind may have disabled them.
                binding.editItemImage.isEnabled = true
                binding.editItemImage.isClickable = true
                binding.editItemText.isEnabled = true
                binding.editItemText.isClickable = true
                binding.itemQtyValueText.paintFlags =
                    binding.itemQtyValueText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        } else {
            binding.itemQtyValueText.text =
                String.format(mContext.getString(R.string.msg_quantity), item.quantity.toString())
            binding.itemQtyValueText.paintFlags =
                binding.priceMrpText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            binding.itemAvailabilityText.visibility = View.VISIBLE
            binding.itemAvailabilityText.setText(R.string.product_not_available_onstore)
            // Unsynced items also lock both edit controls, while the remove controls bound below
            // stay active.
            binding.editItemImage.isEnabled = false
            binding.editItemImage.isClickable = false
            binding.editItemText.isEnabled = false
            binding.editItemText.isClickable = false

            binding.itemAvailabilityText.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.product_discount_color
                )
            )
        }

        // The stepper buttons are bound in every branch, so remove always works; edit depends on
        // the enabled state set above.
        bindStepperButtons(viewHolder, item, pos)
    }

    /**
     * Wires the inline quantity field and plus/minus buttons for a layout_id_cart_2 row. Only
     * on-sale, synced items get the stepper; all others get the sold-out layout with remove and
     * product-page actions. Every path that changes quantity goes through updateQuantity.
     */
    private fun bindQuantityEditor(
        viewHolder: ListItemRecyclerHolder,
        item: ShoppingCartItem,
        pos: Int
    ) {
        val binding = viewHolder.itemBinding
        if (item.isAvailableForSale && item.isSync == 1
        ) {
            binding.addToCartLayout.visibility = View.VISIBLE
            binding.soldOutLayout.visibility = View.GONE
            // The quantity shown is formatted by AnalyticsTracker.formatNumber, and the cursor is
            // placed at the end so typing appends.
            binding.addToCartTotalQuantityEditText.setText(
                AnalyticsTracker.formatNumber(
                    item.quantity.toString()
                )
            )
            binding.addToCartTotalQuantityEditText.setSelection(binding.addToCartTotalQuantityEditText.text.length)
            // Only the Done action is consumed. Other IME actions return false and get the default
            // handling. An empty field shows the cart_edit_quantity_empty toast instead of
            // changing anything.
            binding.addToCartTotalQuantityEditText.setOnEditorActionListener { v, actionId, _ ->
                var isEnter = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val quantity = viewHolder.itemBinding.addToCartTotalQuantityEditText.text.toString()
                    isEnter = true
                    if (!TextUtils.isEmpty(quantity)) {
                        updateQuantity(viewHolder, Integer.parseInt(quantity), pos)
                        hideKeyboard()
                    } else {
                        shoppingCartItemListener.performHapticFeedbackOnView(v)
                        shoppingCartItemListener.showMessageToast(mContext.getString(R.string.cart_edit_quantity_empty))
                    }
                }
                isEnter
            }

            // Plus reads the number currently in the field, not item.quantity, and adds one. A
            // blank field is ignored without a message.
            binding.addToCartPlusImageView.setOnClickListener { v ->

                shoppingCartItemListener.performHapticFeedbackOnView(v)
                hideKeyboard()
                if (viewHolder.itemBinding.addToCartTotalQuantityEditText.text.toString()
                        .trim().isNotEmpty()
                ) {
                    updateQuantity(
                        viewHolder,
                        Integer.parseInt(
                            viewHolder.itemBinding.addToCartTotalQuantityEditText.text.toString()
                        ) + 1,
                        pos
                    )
                }
            }
            // Minus subtracts one from the field value; going from 1 to 0 makes updateQuantity
            // remove the item instead of setting quantity 0.
            binding.addToCartMinusImageView.setOnClickListener { v ->
                shoppingCartItemListener.performHapticFeedbackOnView(v)
                hideKeyboard()
                if (viewHolder.itemBinding.addToCartTotalQuantityEditText.text.toString()
                        .trim().isNotEmpty()
                ) {
                    updateQuantity(
                        viewHolder,
                        Integer.parseInt(
                            viewHolder.itemBinding.addToCartTotalQuantityEditText.text.toString()
                        ) - 1,
                        pos
                    )
                }
            }
        } else {

            // Both sold-out actions go through removeItem and showSubscriptionPlan, the same
            // handlers bindSubscriptionOnly sets up.
            binding.addToCartLayout.visibility = View.GONE
            binding.soldOutLayout.visibility = View.VISIBLE

            binding.soldOutRemoveTextView.setOnClickListener { v ->
                shoppingCartItemListener.performHapticFeedbackOnView(v)
                removeItem(item)
            }

            binding.soldOutFavTextView.setOnClickListener { v ->
                shoppingCartItemListener.performHapticFeedbackOnView(v)
                showSubscriptionPlan(item)
            }
        }
    }

    /**
     * Wires remove and edit for a ShoppingCartItemBinding3 row. pos is captured at bind time and
     * used when the tap happens. Only the remove icon gives haptic feedback; the text version does
     * not.
     */
    private fun bindStepperButtons(
        viewHolder: ListItem29RecyclerHolder,
        item: ShoppingCartItem,
        pos: Int
    ) {
        viewHolder.itemBinding.removeItemImage.setOnClickListener { v ->

            shoppingCartItemListener.performHapticFeedbackOnView(v)
            removeItemAt(pos)
        }
        viewHolder.itemBinding.removeItemText.setOnClickListener { removeItemAt(pos) }
        // The icon and the label open the same quantity dialog; whether they respond depends on
        // the enabled state set in bindQuantityStatus29.
        viewHolder.itemBinding.editItemImage.setOnClickListener { showEditDialog(pos, item) }
        viewHolder.itemBinding.editItemText.setOnClickListener { showEditDialog(pos, item) }
    }

    /**
     * Two cases override the stock binding. An item with a selling plan, while the subscription
     * flag is false, is shown as not available on store. An item without a selling plan whose
     * subscriptionOnly is "1" gets the subscription-only text. All other items keep the state
     * already bound.
     */
    private fun bindSubscriptionStatus(
        viewHolder: ListItemRecyclerHolder,
        hideSubscriptionText: Boolean,
        item: ShoppingCartItem
    ) {
        if (!TextUtils.isEmpty(item.selling_plan_id) && !hideSubscriptionText) {
            viewHolder.itemBinding.addToCartLayout.visibility = View.GONE
            viewHolder.itemBinding.itemAvailabilityTextView.setText(R.string.product_not_available_onstore)
            bindSubscriptionOnly(viewHolder, item)
        } else if (TextUtils.isEmpty(item.selling_plan_id) && item.subscriptionOnly == "1") {
            viewHolder.itemBinding.itemAvailabilityTextView.setText(R.string.product_not_available_onstore_subscription_only)
            bindSubscriptionOnly(viewHolder, item)
        }
    }

    /**
     * Shows the availability line in the discount color and swaps the stepper for the sold-out
     * layout; remove and the product-page link are rebound here because this can run on rows where
     * bindQuantityEditor showed the stepper.
     */
    private fun bindSubscriptionOnly(
        viewHolder: ListItemRecyclerHolder,
        item: ShoppingCartItem
    ) {
        viewHolder.itemBinding.itemAvailabilityTextView.visibility = View.VISIBLE

        viewHolder.itemBinding.itemAvailabilityTextView.setTextColor(
            ContextCompat.getColor(
                mContext,
                R.color.product_discount_color
            )
        )
        viewHolder.itemBinding.soldOutLayout.visibility = View.VISIBLE
        viewHolder.itemBinding.addToCartLayout.visibility = View.GONE

        viewHolder.itemBinding.soldOutRemoveTextView.setOnClickListener { v ->
            shoppingCartItemListener.performHapticFeedbackOnView(v)
            removeItem(item)
        }

        viewHolder.itemBinding.soldOutFavTextView.setOnClickListener { v ->
            shoppingCartItemListener.performHapticFeedbackOnView(v)
            showSubscriptionPlan(item)
        }
    }

    /**
     * Removal is handed to the listener through onRemoveItem. Offline, only a message is shown and
     * nothing is queued.
     */
    private fun removeItemAt(pos: Int) {

        if (networkChecker.isConnected()) {
            // Reads cartItems at tap time using the position captured at bind, then records a
            // removal message through ShoppingCartFragment.setCartChangeMessage.
            shoppingCartItemListener.onRemoveItem(cartItems!![pos])
            ShoppingCartFragment.setCartChangeMessage("Item removed from cart")
        } else {
            shoppingCartItemListener.showMessageToast(mContext.getString(R.string.internet_unavailble))
        }
    }

    /**
     * Used by the sold-out layout. Online, removal goes straight to the listener. Offline, the
     * listener's no-internet popup gets the action name "remove", the item, a quantity of 0, the
     * source "FROM_USER_ACTION" and true, instead of the plain toast removeItemAt shows.
     */
    private fun removeItem(item: ShoppingCartItem) {
        if (networkChecker.isConnected()) {
            shoppingCartItemListener.onRemoveItem(item)
        } else {
            val msg = mContext.getString(R.string.internet_unavailble)
            shoppingCartItemListener.showNoInternetPopup(
                msg,
                "remove",
                item,
                0,
                "FROM_USER_ACTION",
                true
            )
        }
    }

    /**
     * The sold-out secondary button does nothing beyond asking the listener to open the item's
     * product page.
     */
    private fun showSubscriptionPlan(item: ShoppingCartItem) {
        shoppingCartItemListener.openProductPage(item)
    }

    /**
     * Online, a quantity below 1 removes the item; a different positive quantity is sent to
     * onItemQuantityChanged; the same quantity sends nothing. Example: quantity 3, plus tapped,
     * gives 4 and one update call. setCartChanged(true) runs in all three cases. Offline, the
     * popup gets "update" with the requested quantity.
     */
    private fun updateQuantity(
        viewHolder: ListItemRecyclerHolder,
        quantity: Int,
        pos: Int
    ) {
        if (networkChecker.isConnected()) {
            // The stepper flag is set before the listener call so the next bind of this row can
            // show the stock line once; see bindQuantityStatus.
            cartItems!![pos].setStepperClicked(true)
            if (!TextUtils.isEmpty(viewHolder.itemBinding.addToCartTotalQuantityEditText.text.toString())) {
                AnalyticsLogger.log("Plus_minus_ImageView-setOnClickListener-quantity-$quantity")

                // Zero or negative input from the field or the minus button is treated as a
                // removal, not as an invalid value.
                if (quantity < 1) {
                    shoppingCartItemListener.onRemoveItem(cartItems!![pos])
                    ShoppingCartFragment.setCartChangeMessage("Item removed from cart")
                } else {
                    if (quantity != cartItems!![pos].quantity) {
                        shoppingCartItemListener.onItemQuantityChanged(
                            cartItems!![pos],
                            quantity,
                            "FROM_USER_ACTION",
                            true
                        )
                        ShoppingCartFragment.setCartChangeMessage("Updated the quantity of item")
                    }
                }

                // Set even when the quantity did not change, so any check of this flag only shows
                // that a change was attempted.
                ShoppingCartFragment.setCartChanged(true)


            } else {
                shoppingCartItemListener.performHapticFeedbackOnView(viewHolder.itemView, true)
                shoppingCartItemListener.showMessageToast(mContext.getString(R.string.cart_edit_quantity_empty))
            }
        } else {
            val msg = mContext.getString(R.string.internet_unavailble)
            shoppingCartItemListener.showNoInternetPopup(
                msg,
                "update",
                cartItems!![pos],
                quantity,
                "FROM_USER_ACTION",
                true
            )
        }
    }

    private fun hideKeyboard() {
        val inputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when the input method reports it is accepting text; the
        // window token comes from the activity's focused view.
        if (inputMethodManager.isAcceptingText) {
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
    }

    /**
     * secondaryLayout and titleText are always hidden. The coupon section shows only when
     * showFooterSection is true, and only then is bindCouponSection run.
     */
    private fun bindFooterVisibility(footerLayout: ShoppingCartFooterBinding) {

        footerLayout.secondaryLayout.visibility = View.GONE
        footerLayout.titleText.visibility = View.GONE

        if (showFooterSection) {
            footerLayout.couponSectionLayout.visibility = View.VISIBLE

            footerLayout.couponLayout.visibility = View.VISIBLE
            bindCouponSection(footerLayout)

        } else {
            footerLayout.couponLayout.visibility = View.GONE
            footerLayout.titleText.visibility = View.GONE
        }


    }

    /**
     * Public, so callers can refresh the coupon part of the footer after a coupon change. It first
     * copies an applicable CartModel discount code into AppConfig when no code is held locally. It
     * then shows one of three states: no coupon, a discount no longer available, or an applied
     * coupon with its message.
     */
    fun bindCouponSection(viewFooterBinding: ShoppingCartFooterBinding) {
        // Copying happens only when no code is stored yet and the cart discount is marked
        // applicable. AppConfig.couponCode is kept equal to applied_coupon_code.
        if (AppConfig.applied_coupon_code.length == 0 && CartModel.getDiscount() != null) {
            val applied = CartModel.getDiscount().applicable
            if (applied) {

                AppConfig.applied_coupon_code = CartModel.getDiscount().code
                AppConfig.couponCode = AppConfig.applied_coupon_code
            }
        }
        if (!TextUtils.isEmpty(AppConfig.applied_coupon_code)) {

            // The "no longer available" state is chosen only when the apply prompt is still
            // visible from the previous bind, no local discount exists, and the cart discount is
            // present but not applicable. It shows a toast and reports loading as finished.
            if (viewFooterBinding.applyCouponText.visibility == View.VISIBLE && sdkUtility.getLocalDiscount() == null && CartModel.getDiscount() != null && !CartModel.getDiscount().applicable) {
                viewFooterBinding.applyCouponText.visibility = View.VISIBLE
                viewFooterBinding.appliedCouponLayout.visibility = View.GONE
                viewFooterBinding.secondImage.visibility = View.GONE
                shoppingCartItemListener.showMessageToast(mContext.getString(R.string.discount_no_longer_available))
                shoppingCartItemListener.onLoadingChanged(false)
            } else {
                viewFooterBinding.applyCouponText.visibility = View.GONE
                viewFooterBinding.appliedCouponLayout.visibility = View.VISIBLE
                viewFooterBinding.secondImage.visibility = View.VISIBLE
                var discountCodeText: String = AppConfig.applied_coupon_code

                // A stored mobile-discount code is cut out of the displayed code,
                // case-sensitively. For example, an applied code "SAVE10MOB" with a stored "MOB"
                // shows as "SAVE10". An empty stored value leaves the code unchanged.
                val discountCode =
                    requirePreferences().getString(
                        mContext.getString(R.string.tag_mobile_discount),
                        ""
                    )

                if (!TextUtils.isEmpty(discountCode)) {
                    if (discountCodeText.contains(discountCode!!, false)) {
                        discountCodeText = discountCodeText.replace(discountCode, "", false)
                    }
                }
                // The code is wrapped in a colored font tag and followed by the
                // msg_discount_applied text; Html.fromHtml turns it into styled text below.
                val messageText = "<font color=\"#0099cc\">$discountCodeText</font> " + mContext.getString(
                    R.string.msg_discount_applied
                ) + "</font>"
                val result: Spanned
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result = Html.fromHtml(messageText, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    result = Html.fromHtml(messageText)
                }

                viewFooterBinding.appliedCouponText.setText(result)
                // Without a cart discount, no amount message is shown.
                val discount = CartModel.getDiscount()
                // Without a cart discount the amount is an empty string, and the message view is
                // hidden a few lines later.
                val value =
                    if (discount != null) storeFunctions.formatAmount(discount.value) else ""

                // The resource text may carry a format placeholder. If it contains "%", the amount
                // is substituted into it; otherwise the amount is appended after a space.
                if (mContext.getString(R.string.msg_coupon_code_applied_message).contains("%")) {
                    viewFooterBinding.couponMessageText.text = mContext.getString(
                        R.string.msg_coupon_code_applied_message,
                        value
                    )
                } else {
                    viewFooterBinding.couponMessageText.text = mContext.getString(R.string.msg_coupon_code_applied_message) + " " + value
                }
                viewFooterBinding.couponMessageText.visibility = if (discount != null) View.VISIBLE else View.GONE
                // When the discount asks for a note, the note replaces the amount message;
                // otherwise the note is hidden and the message keeps the visibility set just
                // above.
                if (discount != null && discount.showNote) {
                    viewFooterBinding.couponNoteText.visibility = View.VISIBLE
                    viewFooterBinding.couponMessageText.visibility = View.GONE

                } else {
                    viewFooterBinding.couponNoteText.visibility = View.GONE
                }
            }
        } else {
            // No code applied: only the apply prompt shows, and the coupon-tap handler in
            // onBindViewHolder can open the dialog again.
            viewFooterBinding.applyCouponText.visibility = View.VISIBLE
            viewFooterBinding.appliedCouponLayout.visibility = View.GONE
            viewFooterBinding.secondImage.visibility = View.GONE
        }
    }

    /**
     * Picks and loads the image for a layout_id_cart_2 row. The first image of the matching
     * variant gives an image id, looked up in the product's images ignoring case. Without such an
     * id, the first product image is used. If the id matches nothing, the variant image's file
     * name is compared with those of untyped product images.
     */
    private fun bindProductImage(
        productModel: ProductModel,
        itemBinding: ShoppingCartItemBinding2,
        selectedVariantId: String
    ) {
        if ((productModel.imageInfoList != null) && productModel.imageInfoList.size > 0) {
            var featuredImageInfo: ImageInfo? = null
            var selectedImageId = ""
            var selectedImageInfo: ImageInfo? = null
            if (productModel.variantList != null && productModel.variantList.size > 0) {
                val variantList = productModel.variantList
                for (i in 0 until variantList.size) {
                    if (!TextUtils.isEmpty(variantList[i].variants_Id) && !TextUtils.isEmpty(
                            selectedVariantId
                        )
                    ) {
                        val v = variantList[i].variants_Id
                        if (selectedVariantId.equals(v, true)) {
                            if (variantList[i].imageInfoArrayList != null && variantList[i].imageInfoArrayList.size > 0) {
                                val imageInfoList = variantList[i].imageInfoArrayList
                                if (imageInfoList.size > 0) {
                                    // A null imageId is skipped here, so selectedImageId stays
                                    // empty, and the first product image is used.
                                    if (imageInfoList[0].imageId != null) {
                                        selectedImageId = imageInfoList[0].imageId
                                    }
                                    selectedImageInfo = imageInfoList[0]
                                }
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(selectedImageId)) {
                val imageList = productModel.imageInfoList
                for (i in 0 until imageList.size) {
                    val imageId = imageList[i].imageId
                    if (!TextUtils.isEmpty(imageId) && imageId.equals(selectedImageId, true)) {
                        featuredImageInfo = productModel.imageInfoList[i]
                        break
                    }
                }
            } else {
                featuredImageInfo = productModel.imageInfoList[0]
            }

            // File-name fallback example: variant src ".../files/shoe.jpg?v=2" has last path
            // segment "shoe.jpg", so the first untyped product image whose URL also ends in
            // "shoe.jpg", ignoring case, is chosen. Only images whose type is null take part.
            if ((featuredImageInfo == null) && (selectedImageInfo != null)) {
                try {
                    val src = selectedImageInfo.src
                    val imageList = productModel.imageInfoList
                    val fileName = Uri.parse(src).lastPathSegment ?: ""
                    if (!TextUtils.isEmpty(fileName)) {
                        for (i in imageList.indices) {

                            if (imageList[i].type == null) {
                                val otherFileName = Uri.parse(imageList[i].src).lastPathSegment ?: ""
                                if (fileName.equals(otherFileName, true)) {
                                    featuredImageInfo = imageList[i]
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The first attempt resizes to the product_listitem dimensions, applies
            // ProductImageTransformation and center-crops. Its error handler retries once without
            // resize and crop. A second failure shows the gray background and no-image icon.
            if ((featuredImageInfo != null) && (!TextUtils.isEmpty(featuredImageInfo.src))) {
                try {
                    var imageUrl: String = featuredImageInfo.src
                    // The load size comes from the dimension resources, not from the holder's
                    // layout params, which onCreateViewHolder may have changed for square or
                    // vertical images.
                    val width = mContext.resources.getDimension(R.dimen.product_listitem_width).toInt()
                    val height =
                        mContext.resources.getDimension(R.dimen.product_listitem_height).toInt()
                    picasso.load(
                        imageUrl
                    ).resize(
                        width,
                        mContext.resources.getDimension(R.dimen.product_listitem_height).toInt()
                    ).transform(
                        ProductImageTransformation(
                            mContext, width, height
                        )
                    ).centerCrop().into(itemBinding.productImageView,
                        object : PicassoImageLoadedCallback(itemBinding.productImageProgress) {
                            override fun onSuccess() {
                                progressBar?.visibility = View.GONE
                            }

                            override fun onError() {
                                progressBar?.visibility = View.GONE
                                // Retry once without resizing before falling back to the placeholder.
                                picasso.load(
                                    imageUrl
                                ).transform(
                                    ProductImageTransformation(
                                        this@ShoppingCartItemListAdapter.mContext,
                                        width,
                                        height
                                    )
                                ).into(
                                    itemBinding.productImageView,
                                    object : PicassoImageLoadedCallback(itemBinding.productImageProgress) {
                                        override fun onSuccess() {
                                            progressBar?.visibility = View.GONE
                                        }

                                        override fun onError() {
                                            progressBar?.visibility = View.GONE
                                            itemBinding.productImageView.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    this@ShoppingCartItemListAdapter.mContext,
                                                    R.color.image_background_gray
                                                )
                                            )
                                            itemBinding.productImageView.setImageResource(R.drawable.icon_product_no_image)
                                        }
                                    }
                                )
                            }
                        }
                    )

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // A matched image without a source shows the placeholder right away and hides the
                // progress bar, with no network request.
                itemBinding.productImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.image_background_gray))
                itemBinding.productImageProgress.visibility = View.GONE
                itemBinding.productImageView.setImageResource(R.drawable.icon_product_no_image)
            }
        } else {
            itemBinding.productImageView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.image_background_gray))
            itemBinding.productImageView.setImageResource(R.drawable.icon_product_no_image)
            itemBinding.productImageProgress.visibility = View.GONE

        }

    }

    /**
     * The ShoppingCartItemBinding3 counterpart of bindProductImage, with the same selection order.
     * The variant's first image id is assigned without the null check used in the layout_id_cart_2
     * path.
     */
    private fun bindProductImage29(
        productModel: ProductModel,
        itemBinding: ShoppingCartItemBinding3,
        selectedVariantId: String
    ) {
        if ((productModel.imageInfoList != null) && productModel.imageInfoList.size > 0) {
            var featuredImageInfo: ImageInfo? = null
            var selectedImageId = ""
            var selectedImageInfo: ImageInfo? = null
            if (productModel.variantList != null && productModel.variantList.size > 0) {
                val variantList = productModel.variantList
                for (i in 0 until variantList.size) {
                    if (!TextUtils.isEmpty(variantList[i].variants_Id) && !TextUtils.isEmpty(
                            selectedVariantId
                        )
                    ) {
                        val v = variantList[i].variants_Id
                        if (selectedVariantId.equals(v, true)) {
                            if (variantList[i].imageInfoArrayList != null && variantList[i].imageInfoArrayList.size > 0) {
                                val imageInfoList = variantList[i].imageInfoArrayList
                                if (imageInfoList.size > 0) {
                                    selectedImageId = imageInfoList[0].imageId
                                    selectedImageInfo = imageInfoList[0]
                                }
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(selectedImageId)) {
                val imageList = productModel.imageInfoList
                for (i in 0 until imageList.size) {
                    val imageId = imageList[i].imageId
                    if (!TextUtils.isEmpty(imageId) && imageId.equals(selectedImageId, true)) {
                        featuredImageInfo = productModel.imageInfoList[i]
                        break
                    }
                }
            } else {
                featuredImageInfo = productModel.imageInfoList[0]
            }

            if ((featuredImageInfo == null) && (selectedImageInfo != null)) {
                try {
                    val src = selectedImageInfo.src
                    val imageList = productModel.imageInfoList
                    val fileName = Uri.parse(src).lastPathSegment ?: ""
                    if (!TextUtils.isEmpty(fileName)) {
                        for (i in imageList.indices) {

                            if (imageList[i].type == null) {
                                val otherFileName = Uri.parse(imageList[i].src).lastPathSegment ?: ""
                                if (fileName.equals(otherFileName, true)) {
                                    featuredImageInfo = imageList[i]
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Same two-step loading as the layout_id_cart_2 path: a resized, cropped load, one
            // plain retry on error, then the placeholder.
            if ((featuredImageInfo != null) && (!TextUtils.isEmpty(featuredImageInfo.src))) {
                try {
                    val src = featuredImageInfo.src
                    val sizeX =
                        mContext.resources.getDimension(R.dimen.product_listitem_width).toInt()
                    val sizeY =
                        mContext.resources.getDimension(R.dimen.product_listitem_height).toInt()
                    picasso.load(
                        src
                    ).resize(
                        sizeX,
                        mContext.resources.getDimension(R.dimen.product_listitem_height).toInt()
                    ).transform(
                        ProductImageTransformation(
                            mContext, sizeX, sizeY
                        )
                    ).centerCrop().into(itemBinding.productImage,
                        object : PicassoImageLoadedCallback(itemBinding.productImageProgressBar) {
                            override fun onSuccess() {
                                progressBar?.visibility = View.GONE

                            }

                            override fun onError() {
                                progressBar?.visibility = View.GONE
                                // Retry once without resizing before falling back to the placeholder.
                                picasso.load(
                                    src
                                ).transform(
                                    ProductImageTransformation(
                                        this@ShoppingCartItemListAdapter.mContext,
                                        sizeX,
                                        sizeY
                                    )
                                ).into(
                                    itemBinding.productImage,
                                    object : PicassoImageLoadedCallback(itemBinding.productImageProgressBar) {
                                        override fun onSuccess() {
                                            progressBar?.visibility = View.GONE
                                        }

                                        override fun onError() {
                                            progressBar?.visibility = View.GONE
                                            itemBinding.productImage.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    this@ShoppingCartItemListAdapter.mContext,
                                                    R.color.image_background_gray
                                                )
                                            )
                                            itemBinding.productImage.setImageResource(R.drawable.icon_product_no_image)
                                        }
                                    }
                                )
                            }

                        })

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                itemBinding.productImage.setBackgroundColor(ContextCompat.getColor(mContext, R.color.image_background_gray))
                itemBinding.productImageProgressBar.visibility = View.GONE
                itemBinding.productImage.setImageResource(R.drawable.icon_product_no_image)
            }
        } else {
            itemBinding.productImage.setBackgroundColor(ContextCompat.getColor(mContext, R.color.image_background_gray))
            itemBinding.productImage.setImageResource(R.drawable.icon_product_no_image)
            itemBinding.productImageProgressBar.visibility = View.GONE

        }

    }

    /**
     * Shows the subscription line for a layout_id_cart_2 row and returns the "show" flag from the
     * subscription preference JSON. A missing preference, bad JSON or a missing key leaves the
     * flag false. The line is built only when the flag is true or the item has no selling plan,
     * and only from a non-empty subscriptionString.
     */
    private fun bindSubscriptionText(item: ShoppingCartItem, viewLayoutBinding: ShoppingCartItemBinding2): Boolean {
        var hideSubscriptionText = false
        val tag = mContext.getString(R.string.tag_analytics_pdp) + "subscription"
        val subscription = requirePreferences().getString(tag, "")
        if (!TextUtils.isEmpty(subscription)) {
            try {
                val json = JSONObject(subscription!!)
                if (json.has("show")) {
                    hideSubscriptionText = json.getBoolean("show")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (hideSubscriptionText || TextUtils.isEmpty(item.selling_plan_id)) {
            if (!TextUtils.isEmpty(item.subscriptionString)) {

                viewLayoutBinding.subscriptionTextView.visibility = View.VISIBLE
                viewLayoutBinding.subscriptionTextView.setTextColor(Color.BLACK)
                // subscriptionString must be a JSON object with planName, price and discountStr. A
                // missing key throws here, outside any local try, and the exception reaches the
                // catch in onBindViewHolder.
                val subData = JSONObject(item.subscriptionString)
                val sellingPlanName = subData.getString("planName")
                val discount = subData.getString("price")
                var discountStr = subData.getString("discountStr")
                var isOkayToDisplay = false
                val planTitle = item.selling_plan_name
                var sub: String? = ""
                // "$" and "USD" are stripped from the discount. A value without "%" is then
                // reformatted as a price: "$5" becomes "5" and then the store's formatted 5. A
                // percent like "10%" is kept as text.
                discountStr = discountStr.replace("\$", "").replace("USD", "")

                // The SubscriptionType preference defaults to "native". Only "native" allows the
                // plan title to be shown; "recharge" and any other value suppress it.
                val type = requirePreferences().getString(mContext.getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native")
                if (type.equals("recharge", true)) {
                    isOkayToDisplay = false
                } else if (type.equals("native", true)) {

                    isOkayToDisplay = true
                }
                // The item's selling plan name is added after planName only when the two differ,
                // ignoring case, and the type is native.
                if (!sellingPlanName.equals(planTitle, true) && isOkayToDisplay) {

                    sub = planTitle
                }

                if (!discountStr.contains("%")) {
                    discountStr = storeFunctions.formatPrice(
                        discountStr.toString(),
                        "product.price"
                    )
                }
                // A stored price of "0" falls back to the price of the variant at variantIndex,
                // which must be a valid index into variantList.
                val price = if (discount.equals("0", true)) {
                    item.product.variantList[item.variantIndex].price.toString()
                } else {
                    discount
                }
                val purchasePlan = storeFunctions.formatPrice(price, "product.price")

                // A zero discount ("0%", or "$0" after formatting) leaves out the "(… Off)" part.
                // Example: planName "Monthly", empty sub, discount "10%" and a formatted price
                // "$18.00" give "Monthly  (10% Off) : $18.00".
                val subscriptionString: String = if (discountStr.equals("0%", true) || discountStr.equals("\$0", true)) {
                    "$sellingPlanName $sub :  $purchasePlan"
                } else {
                    "$sellingPlanName $sub ($discountStr Off) : $purchasePlan"
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    viewLayoutBinding.subscriptionTextView.text =
                        Html.fromHtml(subscriptionString, Html.FROM_HTML_MODE_LEGACY)
                else
                    @Suppress("DEPRECATION")
                    viewLayoutBinding.subscriptionTextView.text =
                        Html.fromHtml(subscriptionString)
            } else {
                viewLayoutBinding.subscriptionTextView.text = ""
                viewLayoutBinding.subscriptionTextView.visibility = View.GONE
            }
        } else {
            viewLayoutBinding.subscriptionTextView.visibility = View.GONE
            viewLayoutBinding.subscriptionTextView.text = ""
        }
        return hideSubscriptionText
    }

    /**
     * Rebuilds the totals table from cartService.handleOrderDetailRequest and returns the sum.
     * Rows with isAdd are added, others subtracted. Example: subtotal 100 added, discount 10
     * subtracted, shipping 0 added give 90; shipping shows the free label and a zero discount row
     * is hidden. An empty result leaves the old rows in place, returns 0 and skips
     * onTotalsRendered.
     */
    private fun renderOrderTotals(
        footerLayout: ShoppingCartFooterBinding,
        listItem: ArrayList<ShoppingCartItem>?
    ): Float {

        // The result is asserted non-null; a null from the cart service throws here, and this row
        // type has no try/catch in onBindViewHolder.
        val arrayList = cartService.handleOrderDetailRequest(
            listItem
        )!!

        AnalyticsLogger.log(
            "CarPg-displayOrderDetails"
        )
        var orderTotal = 0.0f
        if (arrayList.size > 0) {
            // Old rows are removed first, because the footer binding is shared and bound again on
            // every refresh; without this the table would grow on each bind.
            footerLayout.orderDetailsLayout.removeAllViews()
            arrayList.forEach {

                var isVisible = true
                val item = it as OrderDetailsItemModel
                val itemLayout = OrderDetailsItemBinding.inflate(LayoutInflater.from(mContext))
                val name = it.name
                val value = it.amount
                itemLayout.nameText.text = name
                // Shipping is matched by name ignoring case; an amount of exactly 0 shows the
                // label_free text in green instead of a price.
                if (name.equals(mContext.getString(R.string.shipping_charges), true) && value == 0f) {
                    itemLayout.valueText.text = mContext.getString(R.string.label_free)
                    itemLayout.valueText.setTextColor(ContextCompat.getColor(mContext, R.color.green))
                } else {
                    // With price display enabled, amounts use formatPrice with the "cart.subtotal"
                    // key, the discount row included; otherwise formatAmount is used. The
                    // layout_id_cart_2 branch formats both kinds of row the same way.
                    if (layoutId == mContext.getString(R.string.layout_id_cart_2)) {
                        if (AppConfig.PriceDisplay.isEnabled) {
                            if (name == mContext.getString(R.string.discount)) {
                                val formattedAmount = storeFunctions.formatPrice(it.amount.toString(), "cart.subtotal")
                                itemLayout.valueText.text = formattedAmount
                            } else {
                                val formattedAmount = storeFunctions.formatPrice(it.amount.toString(), "cart.subtotal")
                                itemLayout.valueText.text = formattedAmount
                            }
                        } else {
                            val formattedAmount = storeFunctions.formatAmount(it.amount.toString())
                            itemLayout.valueText.text = formattedAmount
                        }
                    } else {

                        if (AppConfig.PriceDisplay.isEnabled) {
                            val formattedAmount = storeFunctions.formatPrice(it.amount.toString(), "cart.subtotal")
                            itemLayout.valueText.text = formattedAmount
                        } else {
                            val formattedAmount = storeFunctions.formatAmount(it.amount.toString())
                            itemLayout.valueText.text = formattedAmount
                        }
                    }
                }
                if (item.isAdd) {
                    orderTotal += it.amount
                } else {
                    orderTotal -= it.amount
                }

                // A zero discount row is left out of the table, but it was still added to the
                // total above, where it contributes nothing.
                if (it.name == mContext.getString(R.string.discount) && it.amount == 0f) {
                    isVisible = false

                }

                if (isVisible) {
                    footerLayout.orderDetailsLayout.addView(itemLayout.root)
                }

            }
            // The grand total follows the same price-display switch, using the "cart.total" key.
            if (AppConfig.PriceDisplay.isEnabled) {
                footerLayout.totalAmountText.text = storeFunctions.formatPrice(orderTotal.toString(), "cart.total")
            } else {
                footerLayout.totalAmountText.text = storeFunctions.formatAmount(orderTotal.toString())
            }

            // The tax note appears only when the hide_tax_manually_on_cart preference is true.
            if (requirePreferences().getBoolean("hide_tax_manually_on_cart", false)) {
                footerLayout.taxNoteText.visibility = View.VISIBLE
            } else {
                footerLayout.taxNoteText.visibility = View.GONE
            }

            // The listener gets the total and the footer binding, called only when the order
            // details list was non-empty.
            shoppingCartItemListener.onTotalsRendered(orderTotal, footerLayout)
        }


        return orderTotal
    }

    /**
     * Builds the quantity dialog for ShoppingCartItemBinding3 rows, fills it, shows it, then sizes
     * the window to 95% of the screen width and 50% of its height. On a 1080×2400 screen that is
     * 1026×1200 pixels.
     */
    private fun showQuantityDialog(pos: Int, item: ShoppingCartItem) {
        val builder = AlertDialog.Builder(activity)
        val binding = ShoppingCartEditItemBinding.inflate(activity.layoutInflater)
        builder.setView(binding.root)
        val dialog = builder.create()
        fillQuantityDialog(pos, item, binding, dialog)
        dialog.show()
        val width = (mContext.resources.displayMetrics
            .widthPixels * 0.95).toInt()

        val height = (mContext.resources.displayMetrics
            .heightPixels * 0.50).toInt()

        dialog.window?.setLayout(width, height)

    }

    /**
     * Fills the quantity dialog: title, option names and current quantity, with add and cancel
     * actions. The variant starts as the first in the list and is replaced by the last id match,
     * ignoring case. Any exception during setup is printed, leaving the dialog partly filled.
     */
    private fun fillQuantityDialog(
        pos: Int,
        item: ShoppingCartItem,
        optionSelectionBinding: ShoppingCartEditItemBinding,
        dialog: AlertDialog
    ) {

        try {
            val product = item.product

            if (!TextUtils.isEmpty(product.title)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    optionSelectionBinding.productTitleText.text =
                        Html.fromHtml(product.title, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    optionSelectionBinding.productTitleText.text =
                        Html.fromHtml(product.title)
                }
            } else {
                optionSelectionBinding.productTitleText.text = ""
            }
            var variant: Variant? = null
            if (product.variantList != null && product.variantList.size > 0) {
                variant = product.variantList[0]
                val variants = product.variantList
                for (i in 0 until variants.size) {
                    if (!TextUtils.isEmpty(variants[i].variants_Id) && !TextUtils.isEmpty(
                            item.variant_id
                        )
                    ) {
                        if (item.variant_id.equals(variants[i].variants_Id, true)) {
                            variant = variants[i]
                        }
                    }
                }
            }

            // Option names come from the selected variant, but the block runs only when the
            // product's own optionList is non-null; otherwise the whole product info area is
            // hidden.
            if (product.optionList != null && variant != null) {
                val optionList = variant.optionList
                var text = ""

                for (j in 0 until optionList.size) {
                    val option = optionList[j]
                    if (option.name != null && !TextUtils.isEmpty(option.name)) {
                        val name = option.name
                        if (!name
                                .contains(mContext.resources.getString(R.string.default_title_value), false)
                        ) {
                            // Each name is HTML-decoded and then appended to a plain string, so
                            // entities are resolved but any styling is lost.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                text += Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                @Suppress("DEPRECATION")
                                text += Html.fromHtml(name)
                            }
                            if (j < optionList.size - 1) {
                                text += " / "
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(text)) {
                    optionSelectionBinding.variantOption1Text.visibility = View.VISIBLE
                    optionSelectionBinding.variantOption1Text.text = text
                } else {
                    optionSelectionBinding.variantOption1Text.visibility = View.GONE
                }
            } else {
                optionSelectionBinding.productInfoLayout.visibility = View.GONE
            }

            // The field starts at the current quantity with the cursor at the end.
            optionSelectionBinding.quantityInput.setText(item.quantity.toString())
            optionSelectionBinding.quantityInput.setSelection(optionSelectionBinding.quantityInput.text.length)

            optionSelectionBinding.addButton.setOnClickListener { v ->
                shoppingCartItemListener.performHapticFeedbackOnView(v)
                if (!TextUtils.isEmpty(
                        optionSelectionBinding.quantityInput.text.toString()
                    )
                ) {
                    val quantity =
                        Integer.parseInt(optionSelectionBinding.quantityInput.text.toString())

                    AnalyticsLogger.log("btn_add_edited_item-setOnClickListener-quantity-$quantity")
                    // Unlike the inline stepper, the dialog rejects quantities below 1 with the
                    // cart_edit_quantity toast instead of removing the item, and stays open.
                    if (quantity < 1) {
                        shoppingCartItemListener.performHapticFeedbackOnView(v, true)
                        shoppingCartItemListener.showMessageToast(mContext.resources.getString(R.string.cart_edit_quantity))
                    } else {
                        // An unchanged quantity just closes the dialog. A changed one goes to
                        // onItemQuantityChanged for the item at the position captured when the
                        // dialog opened.
                        if (quantity != item.quantity) {
                            shoppingCartItemListener.onItemQuantityChanged(
                                cartItems!![pos],
                                quantity,
                                "FROM_USER_ACTION",
                                true
                            )
                            ShoppingCartFragment.setCartChangeMessage("Updated the quantity of item")
                        }
                        dialog.dismiss()
                    }
                } else {
                    shoppingCartItemListener.performHapticFeedbackOnView(v, true)
                    shoppingCartItemListener.showMessageToast(mContext.resources.getString(R.string.cart_edit_quantity_empty))
                }
            }
            optionSelectionBinding.cancelButton.setOnClickListener { dialog.dismiss() }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showEditDialog(pos: Int, item: ShoppingCartItem) {

        showQuantityDialog(pos, item)


    }

    /**
     * Opens the product page with a new ProductModel carrying only the id and title, passed as a
     * Parcelable under "TAG", and the variant id under "ID". The activity's pending transition is
     * set to slide right-in, left-out.
     */
    private fun openProductDetails(item: ShoppingCartItem, productModel: ProductModel) {
        AnalyticsLogger.log("cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + productModel.product_id)
        val pdpIntent =
            Intent(mContext, ProductDetailsActivity::class.java)
        val product = ProductModel()
        product.product_id = productModel.product_id
        product.title = productModel.title
        pdpIntent.putExtra("TAG", product as Parcelable)
        pdpIntent.putExtra("ID", item.variant_id)
        activity.startActivity(pdpIntent)
        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    /**
     * Applies the hide_lineitem_cta preference. When hide_quantity_selector is true and the
     * conditions array is non-empty, the product is wrapped in a ConfigModel and evaluated. A
     * match hides the stepper and, with hide_pdp_action true, disables the content layout; no
     * match shows the stepper. Missing or false settings change nothing.
     */
    private fun bindLineItemCta(productModel: ProductModel?, itemBinding: ShoppingCartItemBinding2) {
        try {
            val lineItemCta = requirePreferences().getString("hide_lineitem_cta", "")!!
            if (!TextUtils.isEmpty(lineItemCta)) {
                val json = JSONObject(lineItemCta)
                if (json.has("hide_quantity_selector") && json.getBoolean("hide_quantity_selector")
                    && !json.isNull("conditions")
                ) {
                    val conditions = json.getJSONArray("conditions")
                    if (conditions.length() > 0 && productModel != null) {
                        val configModel = ConfigModel()
                        configModel.object2 = productModel
                        if (conditionEvaluator.evaluateConditions(conditions, configModel)) {
                            itemBinding.addToCartLayout.visibility = View.GONE
                            if (json.has("hide_pdp_action") && json.getBoolean("hide_pdp_action")) {
                                itemBinding.itemContentLayout.isEnabled = false
                            }
                        } else {
                            itemBinding.addToCartLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any parse or evaluation error leaves the row as already bound; the exception is
            // neither logged nor shown.
            e.message
        }
    }

    /**
     * Wraps the caller's shared integration binding; its layout's children are what
     * validateIntegrations checks.
     */
    inner class IntegrationRecyclerHolder(val integrationViewBinding: ShoppingCartIntegrationsBinding) : RecyclerView.ViewHolder(integrationViewBinding.root)

    /**
     * The image size is applied only when onCreateViewHolder computed one; -1 keeps the XML size.
     * The progress bar is set up once per holder, not per bind.
     */
    inner class ListItemRecyclerHolder(
        val itemBinding: ShoppingCartItemBinding2,
        width: Int,
        height: Int,
        mContext: Context
    )
        : RecyclerView.ViewHolder(itemBinding.root) {
        init {
            if (width != -1) {
                itemBinding.productImageView.layoutParams.width = width
                itemBinding.productImageView.layoutParams.height = height
            }

            StoreHelper.showProgressBar(mContext, itemBinding.productImageView, itemBinding.productImageProgress)

        }
    }

    inner class ListItem29RecyclerHolder(
        val itemBinding: ShoppingCartItemBinding3,
        width: Int,
        height: Int,
        mContext: Context
    )
        : RecyclerView.ViewHolder(itemBinding.root) {
        init {
            // Both action icons are tinted with img_remove_color once, when the holder is created.
            itemBinding.removeItemImage.setColorFilter(ContextCompat.getColor(mContext, R.color.img_remove_color))
            itemBinding.editItemImage.setColorFilter(ContextCompat.getColor(mContext, R.color.img_remove_color))
            if (width != -1) {
                itemBinding.productImage.layoutParams.width = width
                itemBinding.productImage.layoutParams.height = height
            }

            StoreHelper.showProgressBar(mContext, itemBinding.productImage, itemBinding.productImageProgressBar)


        }
    }

    companion object

    /**
     * Returns true when every required integration has a value, and false otherwise. It checks
     * every child instead of stopping early, so all failing fields are marked at once. Example:
     * two required empty notes are both flagged and the result is false. Required empty items of
     * other types do not affect the result.
     */
    fun validateIntegrations(): Boolean {
        var hasError = true
        val itemCount = integrationViewBinding.integrationLinearLayout.childCount
        for (i in 0 until itemCount) {
            val view =
                integrationViewBinding.integrationLinearLayout.getChildAt(i)
            // Each child of the integration layout must carry its IntegrationsModel as the view
            // tag, or this cast throws ClassCastException.
            val integrationsModel =
                view.tag as IntegrationsModel

            if (integrationsModel.isRequired && TextUtils.isEmpty(integrationsModel.value)) {
                when (integrationsModel.type) {
                    "checkbox" -> {
                        // A checkbox shows its own error text as a toast, only when one is
                        // configured; the result is false either way.
                        if (!TextUtils.isEmpty(integrationsModel.error_message))
                            shoppingCartItemListener.showMessageToast(integrationsModel.error_message)
                        hasError = false
                    }
                    "local_delivery" -> {
                        showLocalDeliveryErrors(integrationsModel, view)
                        hasError = false
                    }
                    "note" -> {
                        val inputLayout: TextInputLayout =
                            view.findViewById(R.id.ui_Material_midText_TextInputLayout)
                        inputLayout.isErrorEnabled = true
                        // A two-space error turns on the TextInputLayout's error state without a
                        // readable message.
                        inputLayout.error = "  "
                        hasError = false
                    }
                }
            }

        }
        return hasError

    }

    /**
     * Date and time are checked separately, so a missing date and a missing time each mark their
     * own field. The empty picker's text turns red and its input layout goes into the error state.
     * detailsObject must be a CartLocalDeliveryModel.
     */
    private fun showLocalDeliveryErrors(integrationsModel: IntegrationsModel, view: View) {
        val deliveryModel: CartLocalDeliveryModel = integrationsModel.detailsObject as CartLocalDeliveryModel
        if (TextUtils.isEmpty(deliveryModel.selected_display_date)) {
            val datePicker: EditText = view.findViewById(R.id.ui_datepicker_btn)
            val dateTextInput: TextInputLayout = view.findViewById(R.id.ui_datepicker_textinput)
            dateTextInput.isErrorEnabled = true
            dateTextInput.error = "  "

            datePicker.setTextColor(Color.RED)
        }
        if (TextUtils.isEmpty(deliveryModel.selected_time)) {
            val timePicker: EditText = view.findViewById(R.id.ui_timepicker_btn)
            val timeTextInput: TextInputLayout = view.findViewById(R.id.ui_timePicker_textinput)
            timeTextInput.isErrorEnabled = true
            timeTextInput.error = "  "

            timePicker.setTextColor(Color.RED)
        }
    }

    /**
     * Item ids equal positions, so an id follows the row slot and not the cart item in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
