/*
 * Shows one product, first from the partial model passed as the "TAG" extra and then again once
 * AppDetailsHelper returns the full model with its variants and configured metafields. The
 * property product always holds the latest model, and variantId picks the variant; bind rebuilds
 * every section from these, so the page can be bound any number of times. The variant image loader
 * finishes after the full fetch and swaps the image strip through variantImages. Related sections
 * come from two independent sources: an RxJava recommendation fetch held in compositeDisposable,
 * and coroutines in scope that are cancelled in onDestroy. Choosing a currency fetches the product
 * again, and adding from the variant chooser refreshes the cart badge through
 * invalidateOptionsMenu.
 */
package beltanex.android.app.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import beltanex.android.app.R
import beltanex.android.app.fragments.ReviewFragment
import beltanex.android.app.fragments.VariantSelectionFragment
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.StoreHelper
import ecommerce.privaza.shopify.account.ProductImagesLoader
import ecommerce.privaza.shopify.buy3.product.fetch.RecommendedProductsFetcher
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.ImageRequestFactory
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.listeners.MessageCallback
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.CurrencyModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.Variant

/**
 * A product's page, opened from a product list, the cart or a notification with the extras
 * "TAG" (the ProductModel, at least its id and title), "ID" (the variant to show; 0 or empty for
 * the first), optional "TYPE" and "SOURCE PAGE". The product is fetched again with all its images,
 * variants and the configured metafields; add to cart opens the variant chooser; the reviews open
 * the review sheet; related products come from the shop's recommendations and from the
 * recommendation integrations the config turns on (Nosto, LimeSpot).
 */
class ProductDetailsActivity : BaseShopActivity(), MessageCallback {

    /**
     * Holds the intent's partial model until loadProduct replaces it with the fetched one; the
     * variant chooser, review sheet and currency reload all read whichever is current at that
     * moment.
     */
    private var product: ProductModel? = null
    private var variantId: String = ""
    private var sourcePage: String = ""
    /**
     * Coroutine scope on the main thread for the integration fetches; onDestroy cancels it so late
     * answers never add views to a finished page.
     */
    private val scope = MainScope()
    private lateinit var progress: DotProgressBar
    private var cartCountText: TextView? = null
    /**
     * Stays null until the variant image loader answers; its keys are variant ids plus "showcase",
     * and bindImages falls back to the product's own images while it is null.
     */
    private var variantImages: HashMap<String, ArrayList<ImageInfo>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        progress = findViewById(R.id.pdp_progress)
        product = intent.getParcelableExtra("TAG")
        // Read through extras.get and toString so that either a number or a string extra works,
        // for example an Int 0 becomes "0", which matches no variant and so selects the first.
        variantId = intent.extras?.get("ID")?.toString() ?: ""
        sourcePage = intent.getStringExtra("SOURCE PAGE") ?: ""
        // Without a "TAG" product the activity finishes before binding anything; finish returns
        // Unit, which onCreate then returns.
        val shown = product ?: return finish()
        AnalyticsLogger.log("PDPg-onCreate-id-" + shown.product_id)
        title = Html.fromHtml(shown.title ?: "")
        findViewById<Button>(R.id.pdp_add_to_cart).setOnClickListener { openVariantChooser() }
        // Binding the partial model first puts the title and price on screen at once; loadProduct
        // binds again when the full model arrives.
        bind(shown)
        loadProduct(shown)
        loadRelated(shown.product_id)
    }

    override fun onDestroy() {
        // Cancelled before super so no coroutine resumes during teardown.
        scope.cancel()
        super.onDestroy()
    }

    /** The metafields the config names for the product page (pdp "metafieldIdentifiers"). */
    private fun metafieldConfig(): ConfigModel {
        // Returns an empty ConfigModel when nothing is stored or the stored JSON cannot be read,
        // so the product still loads, just without metafields.
        val config = ConfigModel()
        val stored = preferences.getString(getString(R.string.pref_pdp) + "metafieldIdentifiers", "")
        if (!TextUtils.isEmpty(stored)) {
            try {
                val array = JSONArray(stored)
                val list = ArrayList<JSONObject>()
                // parseMetafieldIdentifiers takes a list, so each array element is copied out as a
                // JSONObject.
                for (i in 0 until array.length()) list.add(array.getJSONObject(i))
                config.object1 = StoreHelper.parseMetafieldIdentifiers(list)
            } catch (e: Exception) {
            }
        }
        return config
    }

    private fun loadProduct(shown: ProductModel) {
        progress.visibility = View.VISIBLE
        // Each call shows the progress dots; on success the full model replaces product and is
        // bound, and only then do the variant images start, because they need the fetched
        // variants.
        AppDetailsHelper.getInstance().fetchDetails(this, shown, metafieldConfig(), getString(R.string.tag_analytics_pdp), object : TaskCallback {
            override fun onTaskCompleted(response: Any?) {
                progress.visibility = View.GONE
                val fetched = response as ProductModel
                fetched.setIsAllDetailsAvailable(true)
                product = fetched
                bind(fetched)
                loadVariantImages(fetched)
            }

            override fun onTaskFailed(error: Any?) {
                progress.visibility = View.GONE
                // The failure message depends on connectivity: with a network the product is
                // treated as unavailable, without one the user is asked to check the connection.
                if (networkChecker.isConnected) showToast(getString(R.string.no_prod_for_category)) else showToast(getString(R.string.check_internet))
            }
        })
    }

    /** The variant of the "ID" extra, else the first. */
    private fun shownVariant(shown: ProductModel): Variant? {
        // No variant list gives null, and bind then leaves the price and variant label as they
        // are.
        val variants = shown.variantList ?: return null
        // Falls back to the first variant when "ID" matches none, and gives null for an empty
        // list.
        return variants.firstOrNull { it.variants_Id == variantId } ?: variants.firstOrNull()
    }

    /**
     * Image and metafield sections are cleared before they are refilled, so binding the partial
     * model and then the full one never duplicates rows; the related sections are not touched
     * here.
     */
    private fun bind(shown: ProductModel) {
        findViewById<TextView>(R.id.pdp_title).text = Html.fromHtml(shown.title ?: "")
        findViewById<TextView>(R.id.pdp_vendor).text = shown.vendor ?: ""
        findViewById<TextView>(R.id.pdp_description).text = Html.fromHtml(shown.description ?: "")
        bindImages(shown)
        val variant = shownVariant(shown)
        val price = findViewById<TextView>(R.id.pdp_price)
        val compare = findViewById<TextView>(R.id.pdp_compare_price)
        if (variant != null) {
            price.text = themeManager.formatPrice(variant.price.toString(), "product.price")
            // The compare price shows only when it exceeds the price, for example price 80 with
            // original 100 shows 100 struck through, while 100 against 100 hides it.
            if (variant.original_price > variant.price) {
                compare.visibility = View.VISIBLE
                // OR keeps the view's other paint flags while adding the strike-through.
                compare.paintFlags = compare.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                compare.text = themeManager.formatPrice(variant.original_price.toString(), "product.compare_at_price")
            } else {
                compare.visibility = View.GONE
            }
            // Option names are joined with " / ", for example "Red / M"; a null option list leaves
            // the label empty.
            findViewById<TextView>(R.id.pdp_variant).text = variant.optionList?.joinToString(" / ") { it.name } ?: ""
        }
        findViewById<View>(R.id.pdp_out_of_stock).visibility = if (shown.isOutOfStock) View.VISIBLE else View.GONE
        bindMetafields(shown)
        bindReviews(shown)
        bindCurrency()
    }

    // ---- the currency the prices are shown in ----

    /** The shop's currencies (the localization the store loaded), when it sells in more than one. */
    private fun currencies(): List<CurrencyModel> {
        // A single-currency shop gives no choices, which makes bindCurrency hide the line.
        if (!preferences.getBoolean(getString(R.string.pref_is_multi_currency), false)) return emptyList()
        return try {
            // Non-object elements are dropped by optJSONObject, entries without a currency code by
            // the filter, and unreadable JSON yields an empty list.
            val array = JSONArray(preferences.getString(getString(R.string.key_currency_list), "[]"))
            (0 until array.length()).mapNotNull { array.optJSONObject(it) }
                .map { Gson().fromJson(it.toString(), CurrencyModel::class.java) }
                .filter { !TextUtils.isEmpty(it.currency_code) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** "Prices in <currency>": a tap offers the other currencies; the product is fetched again in the chosen one. */
    private fun bindCurrency() {
        val line = findViewById<TextView>(R.id.pdp_currency)
        val choices = currencies()
        // With fewer than two currencies there is nothing to switch to, so the line is hidden and
        // gets no tap handler.
        if (choices.size < 2) {
            line.visibility = View.GONE
            return
        }
        val selected = AppConfig.settings.selectedCurrency
        line.visibility = View.VISIBLE
        // The label falls back from the selected currency's name to the settings currency and then
        // to an empty string.
        line.text = getString(R.string.prices_in_currency, selected?.name ?: AppConfig.settings.currency ?: "")
        line.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(R.string.choose_currency)
                .setItems(choices.map { it.name }.toTypedArray()) { dialog, which ->
                    val chosen = choices[which]
                    // The choice is stored in the shared settings, its HTML-decoded and trimmed
                    // format is normalised for price formatting, and it is persisted before the
                    // reload.
                    AppConfig.settings.selectedCurrency = chosen
                    AppConfig.settings.currency_format = themeManager.normalizeCurrencyFormat(Html.fromHtml(chosen.currency_format ?: "").toString().trim())
                    preferences.edit().putString(getString(R.string.key_selected_currency), chosen.toString()).apply()
                    dialog.dismiss()
                    // Refetching the current product brings its prices back in the newly chosen
                    // currency, and bind redraws the page with them.
                    product?.let { loadProduct(it) }
                }
                .show()
        }
    }

    /**
     * With the variant image automator on (integrations.variant_image_automator), the product's
     * images are loaded from the shop grouped by variant, and the page shows its variant's.
     */
    private fun loadVariantImages(shown: ProductModel) {
        val stored = preferences.getString("variant_image_automator", "")
        // Without a stored automator config nothing is loaded, and the strip keeps the product's
        // own images.
        if (TextUtils.isEmpty(stored)) return
        compositeDisposable.add(ProductImagesLoader(applicationContext, shown, JSONObject(stored!!)).loadProductImages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ images ->
                variantImages = images
                // Rebinds with the current product rather than the captured one, in case a
                // currency reload has replaced it meanwhile.
                bindImages(product ?: shown)
            }, { }))
    }

    private fun bindImages(shown: ProductModel) {
        val layout = findViewById<LinearLayout>(R.id.pdp_images)
        layout.removeAllViews()
        // Order of choice: the shown variant's group, then the "showcase" group, then the
        // product's image list, then its single image; for example, a variant id missing from the
        // map but with "showcase" present shows the showcase images.
        val grouped = variantImages?.let { it[shownVariant(shown)?.variants_Id] ?: it["showcase"] }
        val images = if (grouped != null) grouped else if (!shown.imageInfoList.isNullOrEmpty()) shown.imageInfoList else listOfNotNull(shown.imageInfo)
        // Every tile is a square whose side comes from one dimension resource.
        val size = resources.getDimension(R.dimen.top_margin_151).toInt()
        for (image in images) {
            val view = ImageView(this)
            view.layoutParams = LinearLayout.LayoutParams(size, size)
            // A video has no src; its tile shows the video's preview image (originalSrc).
            val source = if (!TextUtils.isEmpty(image.src)) image.src else image.originalSrc
            view.contentDescription = source
            layout.addView(view)
            // A tile with no source is still added, empty, so the tile count matches the image
            // list.
            if (!TextUtils.isEmpty(source)) ImageRequestFactory.getImageLoader(this).load(source).into(view)
        }
    }

    private fun bindMetafields(shown: ProductModel) {
        val layout = findViewById<LinearLayout>(R.id.pdp_metafields)
        layout.removeAllViews()
        shown.metaFieldModelArrayList?.forEach { field ->
            if (TextUtils.isEmpty(field.value)) return@forEach
            val line = TextView(this)
            line.text = field.key + ": " + field.value
            layout.addView(line)
        }
    }

    /** The reviews line when the config has a reviews integration; it opens the review sheet. */
    private fun bindReviews(shown: ProductModel) {
        // The stored pdp "reviews" config decides the line: absent hides it, and when present
        // "show" defaults to true.
        val stored = preferences.getString(getString(R.string.pref_pdp) + "reviews", "")
        val reviews = findViewById<TextView>(R.id.pdp_reviews)
        if (TextUtils.isEmpty(stored)) {
            reviews.visibility = View.GONE
            return
        }
        val config = JSONObject(stored!!)
        reviews.visibility = if (config.optBoolean("show", true)) View.VISIBLE else View.GONE
        reviews.setOnClickListener {
            val sheet = ReviewFragment()
            val args = Bundle()
            args.putString("Product_id", shown.product_id)
            args.putString("type", config.optString("type"))
            // The sheet gets the product current at tap time, which is the fetched one once it has
            // arrived.
            args.putParcelable("product", product)
            sheet.arguments = args
            sheet.show(supportFragmentManager, "ReviewFragment")
        }
    }

    private fun openVariantChooser() {
        // Does nothing until a product exists, and needs a connection before the chooser opens.
        val shown = product ?: return
        if (!networkChecker.isConnected) {
            showToast(getString(R.string.internet_unavailble))
            return
        }
        val chooser = VariantSelectionFragment()
        val args = Bundle()
        args.putParcelable("TAG", shown)
        // The chooser is asked to list out-of-stock variants as well.
        args.putBoolean(getString(R.string.json_key_show_out_of_stock_products), true)
        args.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp))
        chooser.arguments = args
        chooser.show(supportFragmentManager, "VariantSelectionFragment")
    }

    /** The chooser's add: the cart's answer, and the cart badge again. */
    override fun onCartItemAction(bundle: Bundle) {
        // The cart's message arrives under the string of R.string.add; an empty one falls back to
        // the default added text.
        val message = bundle.getString(getString(R.string.add))
        showToast(if (TextUtils.isEmpty(message)) getString(R.string.added_to_your_bag) else message!!)
        // Rebuilding the menu makes onPrepareOptionsMenu count the cart lines again for the badge.
        invalidateOptionsMenu()
    }

    // ---- related products ----

    private fun loadRelated(productId: String) {
        // The instance is obtained with this context before SDKUtility.graphClient is used below.
        SDKUtility.getInstance(this)
        val related = preferences.getString("related_products", "")
        val relatedConfig = if (TextUtils.isEmpty(related)) JSONObject() else JSONObject(related!!)
        // The stored "show" flag defaults to false, so with no config this source adds nothing.
        if (relatedConfig.optBoolean("show", false)) {
            val config = metafieldConfig()
            // The lowercased recommendation intent travels in object2 next to the metafield
            // identifiers.
            config.object2 = relatedConfig.optString("intent").lowercase()
            compositeDisposable.add(RecommendedProductsFetcher(SDKUtility.graphClient(), applicationContext, getString(R.string.tag_analytics_pdp), false)
                .fetchRecommendations(productId, config)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list -> showRelated(relatedConfig.optString("title", getString(R.string.related_products_label)), list.take(relatedConfig.optInt("limit", list.size))) }, { }))
        }
        // A null type marks the entry whose model type comes from its own config "type" and which
        // needs an API base and authentication before it is asked.
        for ((key, type) in listOf("nosto" to "nosto", "LIMESPOT" to null)) {
            val stored = preferences.getString(getString(R.string.pref_pdp) + key, "")
            if (TextUtils.isEmpty(stored)) continue
            val integration = JSONObject(stored!!)
            if (!integration.optBoolean("show", false)) continue
            // LimeSpot answers only at its API base, to a visitor with a LimeSpot context (got first when missing).
            if (type == null && TextUtils.isEmpty(AppConfig.FeatureFlags.apiBaseUrl)) continue
            val model = IntegrationsModel()
            model.type = type ?: integration.optString("type")
            // "type" is also passed as extra_details, and the "limit" string is passed as the
            // model value.
            model.extra_details = integration.optString("type")
            model.value = integration.optString("limit")
            // Each enabled integration runs in its own coroutine; the request runs on the IO
            // dispatcher and the result returns to the main thread.
            scope.launch {
                val products = try {
                    withContext(Dispatchers.IO) {
                        val cartService = CartService(applicationContext)
                        // For the null-type entry, authentication is requested first when none is
                        // stored, within the same IO block and before the recommendation request.
                        if (type == null && TextUtils.isEmpty(preferences.getString("LIMESPOTAUTHENTICATION", ""))) cartService.handleLimeSpotAuthenticationRequest()
                        cartService.productRecommendationIntegrationRequest(model, productId).first
                    }
                } catch (e: Exception) {
                    null
                }
                // Each source appends its own section, so the sections appear in whatever order
                // the answers arrive.
                if (!products.isNullOrEmpty()) showRelated(integration.optString("title", getString(R.string.related_products_label)), products)
            }
        }
    }

    /** A section of related products: its title, then one line per product, each opening its page. */
    private fun showRelated(title: String, products: List<ProductModel>) {
        // Sections are only ever appended, never cleared; loadRelated runs once from onCreate, so
        // a currency reload does not repeat them.
        if (products.isEmpty() || isFinishing) return
        val layout = findViewById<LinearLayout>(R.id.pdp_related)
        val heading = TextView(this)
        heading.text = title
        heading.setTypeface(heading.typeface, android.graphics.Typeface.BOLD)
        layout.addView(heading)
        for (related in products) {
            val line = TextView(this)
            line.text = Html.fromHtml(related.title ?: "")
            line.setPadding(0, 8, 0, 8)
            line.setOnClickListener {
                val intent = Intent(this, ProductDetailsActivity::class.java)
                intent.putExtra("TAG", related as android.os.Parcelable)
                // The opened page shows the related product's first variant, or "0" when it has
                // none, which shownVariant also resolves to the first.
                intent.putExtra("ID", related.variantList?.firstOrNull()?.variants_Id ?: "0")
                intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_pdp))
                startActivity(intent)
            }
            layout.addView(line)
        }
    }

    // ---- the cart badge ----

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The search and grid/list toggles are hidden on this page.
        menu.findItem(R.id.action_search)?.isVisible = false
        menu.findItem(R.id.action_product_grid_list_view)?.isVisible = false
        val cart = menu.findItem(R.id.action_cart) ?: return true
        cart.isVisible = true
        cartCountText = cart.actionView?.findViewById(R.id.cart_custom_menu_textView)
        // The badge shows the number of lines in the local cart, and a count of 0 shows an empty
        // badge.
        val count = CartHelper.countLines(LocalCart.getInstance())
        cartCountText?.text = if (count > 0) count.toString() else ""
        cart.actionView?.setOnClickListener {
            val featureDetails = JSONObject()
            // The cart opens in MainActivityContainer, described by a JSON string with the cart's
            // feature name and container id "2".
            featureDetails.put("feature_name", themeManager.getFeatureName(getString(R.string.config_shop_cart)))
            featureDetails.put("container_id", "2")
            val intent = Intent(applicationContext, MainActivityContainer::class.java)
            intent.putExtra("feature_details", featureDetails.toString())
            startActivity(intent)
        }
        return true
    }

    companion object {
        /** The intent the product lists open a product with. */
        fun intent(context: Context, product: ProductModel, sourcePage: String): Intent {
            // Sets the same three extras that a related-product tap sets, with "ID" being the
            // first variant or "0".
            val intent = Intent(context, ProductDetailsActivity::class.java)
            intent.putExtra("TAG", product as android.os.Parcelable)
            intent.putExtra("ID", product.variantList?.firstOrNull()?.variants_Id ?: "0")
            intent.putExtra("SOURCE PAGE", sourcePage)
            return intent
        }
    }
}
