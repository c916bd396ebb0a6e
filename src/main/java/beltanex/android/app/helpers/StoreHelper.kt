/*
 * Collects stateless helpers used across the app: Glide image loading into views with fallback
 * drawables and progress-bar toggling, a product share intent, CleverTap inbox styling and
 * notification channels built from a JSON channel list, sticker positioning inside a
 * RelativeLayout, and builders for metafield identifiers and a filter query string. The object
 * holds no state itself; shared state is read from AppConfig, ShoppingCartStore, AnalyticsTracker
 * and the customer singletons. Image callbacks fire after the calling method has returned, so the
 * visibility changes they make happen later. Several methods catch and discard exceptions and
 * return a default instead.
 */
package beltanex.android.app.helpers

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.clevertap.android.sdk.CTInboxStyleConfig
import com.clevertap.android.sdk.CleverTapAPI
import com.shopify.buy3.Storefront
import com.squareup.picasso.Callback
import ecommerce.privaza.shopify.common.PAEventLogger
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import beltanex.android.app.R
import beltanex.android.app.view.RoundRectCornerImageView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.ImageRequestFactory
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.ProductModel

/**
 * As a Kotlin object with no fields, it is a single instance whose methods need no setup and can
 * be called in any order.
 */
object StoreHelper {

    /**
     * Does nothing for an empty src. A src containing ".gif" anywhere, including inside a query
     * string such as "a.gif?v=2", goes through Glide's default drawable pipeline straight into the
     * view so animation can play; any other URL is decoded to a Bitmap and set by hand.
     */
    fun loadImage(mContext: Context, imageView: ImageView, src: String) {
        if (!TextUtils.isEmpty(src)) {
            if (src.contains(".gif")) {
                Glide.with(mContext)
                    .load(src)
                    .timeout(30000)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView)
            } else {
                // CustomTarget built without a size loads at the image's original dimensions,
                // because no view is measured for it.
                Glide.with(mContext)
                    .asBitmap()
                    .load(src)
                    .into(object : CustomTarget<Bitmap>() {
                        // On failure the view keeps whatever it showed before; no error image is
                        // set here, unlike the loaders below.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                        }

                        // Left empty, so the view keeps the last bitmap it was given.
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            imageView.setImageBitmap(resource)
                        }

                    })
            }
        }
    }


    /**
     * The caller shows pb first, for example with showProgressBar; both outcomes hide pb and make
     * the image visible, success with the decoded bitmap and failure with the no-image icon.
     */
    fun loadImageWithProgress(mContext: Context, imageView: ImageView, src: String, pb: DotProgressBar) {
        Glide.with(mContext).asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // Hiding pb before showing the view keeps the two from being visible at
                        // once.
                        pb.visibility = View.GONE
                        imageView.visibility = View.VISIBLE
                        imageView.setImageResource(R.drawable.icon_product_no_image)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageView.setImageBitmap(resource)
                        pb.visibility = View.GONE
                        imageView.visibility = View.VISIBLE
                    }

                })
    }

    /**
     * Splits on ".gif" like loadImage, but both branches ask Glide to decode at width x height
     * pixels, so a 300 x 300 tile does not hold a full-size photo in memory. The gif branch never
     * touches pb, so pb stays in whatever state the caller left it.
     */
    fun loadResizedImage(mContext: Context, imageView: ImageView, src: String, pb: DotProgressBar, width: Int, height: Int) {
        if (src.contains(".gif")) {
            Glide.with(mContext)
                    .load(src)
                    .timeout(30000)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .override(width, height)
                    .into(imageView)
        } else {
            Glide.with(mContext)
                    .asBitmap()
                    .load(src)
                    .placeholder(R.drawable.new_no_img)
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .override(width, height)
                    .timeout(30000)
                    .into(object : CustomTarget<Bitmap>() {
                        // Failure swaps the spinner for the no-image icon so the slot is not left
                        // blank.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            pb.visibility = View.GONE
                            imageView.visibility = View.VISIBLE
                            imageView.setImageResource(R.drawable.icon_product_no_image)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        // Success shows the resized bitmap and removes the spinner.
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            imageView.setImageBitmap(resource)
                            pb.visibility = View.GONE
                            imageView.visibility = View.VISIBLE
                        }

                    })
        }

    }

    /**
     * Works like loadImageWithProgress without a spinner: the view is made visible on both
     * outcomes, which lets callers keep it hidden until the load settles.
     */
    fun loadImageWithPlaceholder(mContext: Context, imageView: ImageView, src: String) {
        Glide.with(mContext).asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageView.setImageBitmap(resource)
                        imageView.visibility = View.VISIBLE
                    }

                    // Failure still reveals the view, showing the no-image icon instead of the
                    // photo.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        imageView.visibility = View.VISIBLE
                        imageView.setImageResource(R.drawable.icon_product_no_image)
                    }
                })
    }

    /**
     * Loads at original size into the rounded view; on failure it sets the no-image icon but,
     * unlike the other loaders, never changes visibility.
     */
    fun loadRoundCornerImage(mContext: Context, imageView: RoundRectCornerImageView, src: String, width: Int, height: Int) {
        Glide.with(mContext).asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img).into(
                        object : CustomTarget<Bitmap>() {

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                imageView.setImageResource(R.drawable.icon_product_no_image)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {

                            }

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                imageView.setImageBitmap(resource)
                            }

                        })
    }

    /**
     * Returns a dialog that is built but not shown; the caller must call show() and later
     * dismiss() it.
     */
    fun createProgressDialog(mContext: Context, message: String, mLayoutInflater: LayoutInflater): android.app.AlertDialog {
        val alertDialogBuilder = android.app.AlertDialog.Builder(mContext)

        // inflate the custom progress layout and set the message
        val inflater = mLayoutInflater
        // With a null root the AlertDialog supplies the parent, so layout params declared on the
        // root element of the XML are not applied.
        val dialogLayout = inflater.inflate(R.layout.custom_progress_dialog, null)
        val pop_up_title = dialogLayout.findViewById<TextView>(R.id.custom_progress_dialog_message)
        pop_up_title.text = message

        // set custom layout (xml) to AlertDialog builder
        alertDialogBuilder.setView(dialogLayout)
        // Back press and outside taps cannot close it, so the caller owns dismissal on every path,
        // error paths included.
        alertDialogBuilder.setCancelable(false)
        // create the alert dialog
        val alertDialog = alertDialogBuilder.create()
        return alertDialog
    }

    /**
     * Builds a plain-text share message, opens the system chooser and then logs a share event
     * tagged with source. With deep linking on, the message ends in deep_link_host +
     * deep_link_product_suburl + product_id; otherwise it ends in productURL.
     */
    fun shareProduct(mContext: Context, mProduct: ProductModel, source: String) {
        var product_title = mProduct.title
        // The selected-language title replaces the default title only when multi-language is
        // enabled and that title is non-empty.
        if (AnalyticsTracker.getInstance(mContext).isMultiLanguageEnabled() && !TextUtils.isEmpty(
                mProduct.product_selected_lang_title
            )
        ) {
            product_title = mProduct.product_selected_lang_title
        }
        val share_string: Spanned
        // Html.fromHtml strips tags and decodes entities, so "Tee &amp; Cap" becomes "Tee & Cap";
        // without a title a single space is used so the format call still gets a value.
        if (!TextUtils.isEmpty(product_title)) {
            share_string = Html.fromHtml(product_title)
        } else {
            share_string = Html.fromHtml(" ")
        }
        var shareText: String

        // appSettings is null-checked here, so a missing config falls through to the productURL
        // branch.
        if (AppConfig.appSettings != null && AppConfig.appSettings.is_deep_linking_enable()) {
            val deep_link_string = mContext.getString(R.string.product_share_message1)

            // The format string from resources receives the app name first and the title second.
            val formatted_deep_link_string = String.format(deep_link_string, mContext.getString(R.string.app_name), share_string)

            // Two nextline strings put a blank gap between the message text and the link.
            shareText = formatted_deep_link_string + mContext.getString(R.string.nextline) + mContext.getString(R.string.nextline) +
                    mContext.getString(R.string.deep_link_host) + mContext.getString(R.string.deep_link_product_suburl) + mProduct.product_id
        } else {
            val deep_link_string = mContext.getString(R.string.product_share_message1)

            val formatted_deep_link_string = String.format(deep_link_string, mContext.getString(R.string.app_name), share_string)
            shareText = formatted_deep_link_string + mContext.getString(R.string.nextline) + mContext.getString(R.string.nextline) +
                    mProduct.productURL
        }
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        // The chooser title repeats the decoded product title and the app name.
        mContext.startActivity(Intent.createChooser(sendIntent, "Sharing " + share_string + " via " + mContext.getString(R.string.app_name)))
        // Logging runs right after the chooser is started, whatever the user then picks.
        PAEventLogger.getInstance(mContext).logProductShareAnalytics(mContext, mProduct, source)
    }

    /**
     * AppConfig.appSettings and its headerThemeModel must be loaded before this is called, since
     * they are dereferenced without checks. The config is only stored on ShoppingCartStore; this
     * method does not open the inbox.
     */
    fun applyInboxStyle(mContext: Context, finalTitle: String) {
        val config = CTInboxStyleConfig()
        // Each colour falls back to a fixed hex value when the header theme leaves it empty:
        // orange for the tab background, white for both tab text colours.
        val tab_bg_color = if (!TextUtils.isEmpty(AppConfig.appSettings.headerThemeModel.bg_color)) AppConfig.appSettings.headerThemeModel.bg_color else "#ff911a"
        val tab_text_color = if (!TextUtils.isEmpty(AppConfig.appSettings.headerThemeModel.text_color)) AppConfig.appSettings.headerThemeModel.text_color else "#ffffff"
        val unselected_tab_text_color = if (!TextUtils.isEmpty(AppConfig.appSettings.headerThemeModel.icon_color)) AppConfig.appSettings.headerThemeModel.icon_color else "#ffffff"
        // Unselected tabs take the header icon colour and the selected tab takes the header text
        // colour.
        config.setUnselectedTabColor(unselected_tab_text_color)
        config.setSelectedTabColor(tab_text_color)
        config.setNavBarTitle(finalTitle)
        config.setTabBackgroundColor(tab_bg_color)
        // The inbox body background is always white, whatever the header theme.
        config.setInboxBackgroundColor("#FFFFFF")
        ShoppingCartStore.getInstance(mContext).setInboxStyleConfig(config)
    }

    /**
     * Parses the string as a JSON array of objects holding notification_channel_id,
     * notification_channel_name and an optional notification_channel_description, creating one
     * CleverTap channel per entry at IMPORTANCE_MAX. A parse error or a missing required key ends
     * the loop and is swallowed, so entries before the bad one are still created: for [{id a, name
     * A}, {name B}] only channel a is made.
     */
    fun createNotificationChannels(mContext: Context) {
        try {
            val push_notification_channels_str = "PUSH_NOTIFICATION_CHANNELS_LIST_HERE"
            if (!TextUtils.isEmpty(push_notification_channels_str)) {
                val arr = JSONArray(push_notification_channels_str)
                for (i in (0 until arr.length())) {
                    val obj = arr.getJSONObject(i)
                    val channle_name = obj.getString("notification_channel_id")
                    val channle_label = obj.getString("notification_channel_name")
                    // An absent or JSON-null description becomes an empty string instead of
                    // throwing.
                    val channle_description = if (!obj.isNull("notification_channel_description")) obj.getString("notification_channel_description") else ""
                    // pass channel name, channel label and channel description to this method
                    CleverTapAPI.createNotificationChannel(mContext.applicationContext, channle_name, channle_label, channle_description, NotificationManager.IMPORTANCE_MAX, true)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Scans the same channel list and returns the first object whose id equals channel_name
     * exactly, case included. Returns null when nothing matches, the list is empty or parsing
     * fails; the string is parsed again on every call, with nothing cached.
     */
    fun findNotificationChannel(channel_name: String): JSONObject? {
        try {
            val push_notification_channels_str = "PUSH_NOTIFICATION_CHANNELS_LIST_HERE"
            if (!TextUtils.isEmpty(push_notification_channels_str)) {
                val arr = JSONArray(push_notification_channels_str)
                for (i in (0 until arr.length())) {
                    val obj = arr.getJSONObject(i)
                    // An entry without an id throws here, which stops the scan and leads to the
                    // null return.
                    if (obj.getString("notification_channel_id") == channel_name) {
                        return obj
                    }
                }
            }
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * Returns customerAccountSettings from Utility as it stands; the empty initial value is always
     * overwritten before the return.
     */
    fun getAccountSettings(mContext: Context): String {
        var accountAction: String = ""
        accountAction = Utility.getInstance(mContext).customerAccountSettings
        return accountAction
    }

    /**
     * Uses ImageRequestFactory with a Picasso Callback rather than Glide. An empty src and a
     * failed load both show the payment drawable, and every outcome leaves the view visible.
     */
    fun loadImageOrPlaceholder(mContext: Context, imageView: ImageView, src: String) {
        if (!TextUtils.isEmpty(src)) {
            ImageRequestFactory.getInstance(mContext)
                    .load(src)
                    .into(imageView, object : Callback {
                        override fun onSuccess() {
                            imageView.visibility = View.VISIBLE
                        }

                        override fun onError(e: Exception) {
                            imageView.visibility = View.VISIBLE
                            imageView.setImageResource(R.drawable.payment)
                        }
                    })
        } else {
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(R.drawable.payment)
        }
    }

    /**
     * uri is looked up as a package name. The answer depends only on whether getPackageInfo throws
     * NameNotFoundException; any other exception reaches the caller.
     */
    fun isPackageInstalled(mContext: Context, uri: String): Boolean {
        return try {
            mContext.getPackageManager().getPackageInfo(uri, 1)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * layout_sticker must sit inside a RelativeLayout, since the cast throws otherwise. A null or
     * unrecognised position leaves the params unchanged.
     */
    fun alignStickerToImage(layout_sticker: LinearLayout, position: String?, imageview_product: ImageView) {
        if (position != null) {
            when (position) {
                "top-right" -> {
                    val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                            // Top positions clear ALIGN_PARENT_BOTTOM and bottom positions clear
                            // ALIGN_PARENT_TOP, so a recycled view moved between top and bottom
                            // never keeps both vertical rules.
                            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            // ALIGN_PARENT_TOP is a parent rule; RelativeLayout treats any
                            // non-zero subject as on, so passing the image id switches it on.
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, imageview_product.id)
                            params.addRule(RelativeLayout.ALIGN_PARENT_END)
                            layout_sticker.layoutParams = params
                        }
                "top-left" -> {
                    val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, imageview_product.id)
                            params.addRule(RelativeLayout.ALIGN_PARENT_START)
                            layout_sticker.layoutParams = params
                        }
                "bottom-left" -> {
                    val params2 = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                            params2.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                            // The bottom cases line the sticker's bottom edge up with the image
                            // through ALIGN_BOTTOM, while the top cases pin to the parent's top.
                            params2.addRule(RelativeLayout.ALIGN_BOTTOM, imageview_product.id)
                            params2.addRule(RelativeLayout.ALIGN_PARENT_START)
                            layout_sticker.layoutParams = params2
                        }
                "bottom-right" -> {
                    val params2 = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                            params2.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                            params2.addRule(RelativeLayout.ALIGN_BOTTOM, imageview_product.id)
                            params2.addRule(RelativeLayout.ALIGN_PARENT_END)
                            layout_sticker.layoutParams = params2
                        }
            }
        }
    }

    /**
     * Takes the same four positions as alignStickerToImage but pins only to the parent's edges;
     * any other value leaves the params unchanged.
     */
    fun alignStickerToPosition(layout_sticker: LinearLayout, position: String) {
        when (position) {
                "top-right" -> {
                    val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END)
                    layout_sticker.layoutParams = params
                }
                "top-left" -> {
                    val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layout_sticker.layoutParams = params
                }
                "bottom-left" -> {
                    val params2 = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                    params2.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    params2.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layout_sticker.layoutParams = params2
                }
                "bottom-right" -> {
                    val params2 = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                    params2.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    params2.addRule(RelativeLayout.ALIGN_PARENT_END)
                    layout_sticker.layoutParams = params2
                }
            }
    }

    /**
     * Makes pb_main visible; the loaders that take a DotProgressBar hide it again when their
     * request succeeds or fails.
     */
    fun showProgressBar(context: Context, imageView: ImageView, pb_main: DotProgressBar) {
        try {
                pb_main.visibility = View.VISIBLE
            } catch (ex: Exception) {

            }
    }

    /**
     * True only for a logged-in user whose customer record has a non-empty default-address mobile
     * or a non-empty email. A missing default address counts as no mobile through the safe call,
     * and any exception yields false.
     */
    fun hasCustomerContact(context: Context): Boolean {
        try {
            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                return !TextUtils.isEmpty(SDKUtility.getCustomer().defaultAddress?.mobile) || !TextUtils.isEmpty(SDKUtility.getCustomer().email)
            }
        } catch (e: Exception) {

        }
        return false

    }

    /**
     * Returns the original id if it is non-empty, otherwise the fallback if that is non-empty,
     * otherwise "1": ("", "4") gives "4", and ("", "") gives "1".
     */
    fun chooseLayoutId(originalLayoutId:String, fallbackLayoutId:String):String{
        var layout_id:String=originalLayoutId
        if(layout_id.isEmpty()){
            if(fallbackLayoutId.isNotEmpty()){
                layout_id=fallbackLayoutId
            }else{
                layout_id="1"
            }
        }
        return layout_id
    }

    /**
     * Each entry needs a namespace and either keys or key; when both are present keys wins, giving
     * one identifier per element under the shared namespace. {namespace a, keys [{key x},{key y}]}
     * yields (a,x) and (a,y). Entries without a namespace are skipped, duplicates are kept, and a
     * keys element lacking key throws JSONException to the caller.
     */
    @Throws(JSONException::class)
    fun parseMetafieldIdentifiers(jsonMetaList: ArrayList<JSONObject>): java.util.ArrayList<Storefront.HasMetafieldsIdentifier> {
        val list = java.util.ArrayList<Storefront.HasMetafieldsIdentifier>()
        val n = jsonMetaList.size
        for (i in (0 until n)) {
            val json = jsonMetaList[i]
            if (json.has("namespace") && (json.has("keys") || json.has("key"))) {
                if (json.has("keys")) {
                    val jsonKeys = json.getJSONArray("keys")
                    for (x in (0 until jsonKeys.length())) {
                        val j = jsonKeys.getJSONObject(x)
                        list.add(Storefront.HasMetafieldsIdentifier(json.getString("namespace"), j.getString("key")))
                    }
                } else if (json.has("key")) {
                    val key = json.getString("key")
                    list.add(Storefront.HasMetafieldsIdentifier(json.getString("namespace"), key))
                }
            }
        }
        return list
    }

    //Dedupe metafield identifiers
    fun  removeDuplicateIdentifiers(list:java.util.ArrayList<Storefront.HasMetafieldsIdentifier>?):java.util.ArrayList<Storefront.HasMetafieldsIdentifier>{
        // Keeps the first identifier for each (namespace, key) pair in the original order: (a,x),
        // (b,x), (a,x) becomes (a,x), (b,x).
        list?.let{
            val set = HashSet<kotlin.Pair<String, String>>()
            val finalList = java.util.ArrayList<Storefront.HasMetafieldsIdentifier>()
            for(identi in list){
                if (set.add(Pair(identi.namespace, identi.key))) {
                    finalList.add(identi)
                }
            }
            return finalList
        }
        return null as java.util.ArrayList<Storefront.HasMetafieldsIdentifier>
    }

    /**
     * Values inside one filter are joined with OR and filters are joined with AND, each in
     * parentheses: colour red and blue plus size M gives "(c==red OR c==blue) AND (s==M)". Only
     * filters with values_selected_count above zero take part, and an empty list returns "".
     */
    fun buildFilterQuery(filterModelsArrayList: ArrayList<FilterModel>): String {
        var query = ""
        for (model in filterModelsArrayList) {
            if (model.values_selected_count > 0) {
                var filterValueBuilder = ""
                // Explicitly selected values take priority; only when there are none are the
                // values flagged isRequired used.
                if (model.selectedValues.size > 0) {
                    for (valueModel in model.selectedValues) {
                        if (!TextUtils.isEmpty(filterValueBuilder)) {
                            filterValueBuilder += " OR "
                        }
                        filterValueBuilder = filterValueBuilder + valueModel.id + "==" + valueModel.value
                    }
                } else if (model.values != null) {
                    for (valueModel in model.values) {
                        if (valueModel.isRequired) {
                            if (!TextUtils.isEmpty(filterValueBuilder)) {
                                filterValueBuilder += " OR "
                            }
                            filterValueBuilder = filterValueBuilder + valueModel.id + "==" + valueModel.value
                        }
                    }
                }
                if (!TextUtils.isEmpty(query)) {
                    query += " AND "
                }
                query += "($filterValueBuilder)"
            }
        }
        return query
    }

    /**
     * Clears AppConfig.taskState.isPending before calling onTaskCompleted with null, so code run
     * from the callback already sees no pending task.
     */
    fun finishTask(mContext: Context, productListString: String, taskStatusCallback: TaskCallback) {
        AppConfig.taskState.isPending = false
        taskStatusCallback.onTaskCompleted(null)
    }
}
