/*
 * Builds Shopify Storefront image query definitions and resized image URLs whose bounds, crop and
 * scale depend on the shared image display config in AppConfig.instance.imageConfigModel, mainly
 * its view type (square, vertical or anything else) and whether its alignment is "fill".
 * getImageQuery compares the source string with resource strings and hands off to the
 * product-detail, order or list builder. Each builder returns a lambda that the Storefront query
 * builder later invokes, so config and preferences are read at that moment rather than when the
 * builder is called. The lambda requests id, a transformed url and alt text, with the transform
 * made by imageTransformInput. getCustomImageURL applies the same square/vertical/fill choice to a
 * plain URL through ImageUtility.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.AppResourceIds
import org.json.JSONObject
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.model.ImageConfigModel

object ImageQueryGenerator {

    /**
     * An empty source, or one matching neither resource string, gets the list query. The default
     * screenWidth of -1 tells the product-detail builder to use the tracker's screen width
     * instead.
     */
    fun getImageQuery(
        context: Context,
        source: String,
        screenWidth: Int = -1
    ): Storefront.ImageQueryDefinition {
        // The product-detail string is checked before the order string, so if both resources held
        // the same text the product-detail query would win.
        return if (!TextUtils.isEmpty(source) && source == context.getString(AppResourceIds.StringIds.pdp_source)) {
            ImageQueryGenerator.getPDPImageQuery(context,screenWidth)
        } else if (!TextUtils.isEmpty(source) && source == context.getString(AppResourceIds.StringIds.order_source)) {
            ImageQueryGenerator.getOrderImageQuery(context)
        } else {
            ImageQueryGenerator.getPLPImageQuery(context)
        }
    }

    /**
     * Width is always specificWidth. Height equals it for square and for the fallback, and is 1.5
     * times it for vertical, truncated, so 300 gives 300x450 and 301 gives 301x451. The "fill"
     * alignment adds "crop_top". Only the fallback, for a null config or any other view type,
     * passes "2x".
     */
    fun getCustomImageURL(
        context: Context?,
        imageURL: String?,
        specificWidth: Int
    ): String {
        return if (AppConfig.instance.imageConfigModel != null) {
            if (AppConfig.instance.imageConfigModel.image_view_type == "square") {
                if (AppConfig.instance.imageConfigModel.image_alignment_type == "fill")
                    ImageUtility.getSizedImageUrl(imageURL, specificWidth, specificWidth, "crop_top", "")
                else
                    ImageUtility.getSizedImageUrl(imageURL, specificWidth, specificWidth, "",  "")
            } else if (AppConfig.instance.imageConfigModel.image_view_type == "vertical") {
                if (AppConfig.instance.imageConfigModel.image_alignment_type == "fill")
                    ImageUtility.getSizedImageUrl(imageURL, specificWidth, (specificWidth * 1.5).toInt(), "crop_top",  "")
                else
                    ImageUtility.getSizedImageUrl(imageURL, specificWidth, (specificWidth * 1.5).toInt(), "", "")
            } else {
                ImageUtility.getSizedImageUrl(imageURL, specificWidth, specificWidth,  "", "2x")
            }
        } else {
            ImageUtility.getSizedImageUrl(imageURL, specificWidth, specificWidth,  "", "2x")
        }
    }

    /**
     * The base width is the list_image_width dimension in pixels, truncated to Int. For square or
     * vertical with a positive half_width_px the width becomes half of it, so 720 gives 360.
     */
    private fun getPLPImageQuery(context: Context): Storefront.ImageQueryDefinition {
        return Storefront.ImageQueryDefinition {
            var maxWidth = 0

            maxWidth = context.getResources().getDimension(AppResourceIds.DimenKeys.list_image_width).toInt()

            if (AppConfig.instance.imageConfigModel != null) {
                val config = AppConfig.instance.imageConfigModel
                if (config.image_view_type == "square") {
                    if (config.getHalf_width_px() > 0) {
                        maxWidth = config.half_width_px / 2
                    }
                    if (config.image_alignment_type == "fill") {
                        it.id().url { a -> a.transform(imageTransformInput(true, false, maxWidth, maxWidth)) }
                            .altText()
                    } else {
                        it.id().url { a -> a.transform(imageTransformInput(false, false, maxWidth, maxWidth)) }
                            .altText()
                    }
                } else if (config.image_view_type == "vertical") {
                    if (config.getHalf_width_px() > 0) {
                        maxWidth = config.half_width_px / 2
                    }
                    if (config.image_alignment_type == "fill") {
                        // imageTransformInput takes height before width, so with maxWidth 360 this
                        // asks for max height 360 and max width 288, with the top crop.
                        it.id()
                            .url { a ->
                                a.transform(imageTransformInput(true, false, maxWidth, (maxWidth * 0.8).toInt()))
                            }.altText()
                    } else {
                        // With maxWidth 360 this asks for max height 360 and max width 540,
                        // without crop or scale.
                        it.id().url { a ->
                            a.transform(
                                imageTransformInput(
                                    false,
                                    false,
                                    maxWidth,
                                    (maxWidth * 1.5).toInt()
                                )
                            )
                        }.altText()
                    }
                } else {
                    // Any other view type, and the null-config branch below, requests a 2x scaled
                    // square bounded by the dimension width, without crop.
                    it.id().url { a -> a.transform(imageTransformInput(false, true, maxWidth, maxWidth)) }
                        .altText()
                }
            } else {
                it.id().url { a -> a.transform(imageTransformInput(false, true, maxWidth, maxWidth)) }
                    .altText()
            }
            Unit
        }
    }

    /**
     * Uses fixed thumbnail bounds in place of the list dimension: square is 54 by 54, vertical is
     * max height 81 and max width 54, and everything else is 54 by 54 at scale 2.
     */
    private fun getOrderImageQuery(context: Context): Storefront.ImageQueryDefinition {

        return Storefront.ImageQueryDefinition {
            var maxWidth = 0

            maxWidth = context.getResources().getDimension(AppResourceIds.DimenKeys.list_image_width).toInt()
            if (AppConfig.instance.imageConfigModel != null) {
                val config = AppConfig.instance.imageConfigModel
                if (config.image_view_type == "square") {
                    if (config.getHalf_width_px() > 0) {
                        maxWidth = config.half_width_px / 2
                    }

                    // Order thumbnails always use a fixed size
                    maxWidth = 54

                    if (config.image_alignment_type == "fill") {
                        it.id().url { a -> a.transform(imageTransformInput(true, false, maxWidth, maxWidth)) }
                            .altText()
                    } else {
                        it.id().url { a -> a.transform(imageTransformInput(false, false, maxWidth, maxWidth)) }
                            .altText()
                    }

                } else if (config.image_view_type == "vertical") {
                    if (config.getHalf_width_px() > 0) {
                        maxWidth = config.half_width_px / 2
                    }
                    if (config.image_alignment_type == "fill") {
                        // Vertical fill both crops from the top and scales by 2. Vertical without
                        // fill does neither.
                        it.id()
                            .url { a -> a.transform(imageTransformInput(true, true, 81, 54)) }
                            .altText()
                    } else {
                        it.id().url { a -> a.transform(imageTransformInput(false, false, 81, 54)) }
                            .altText()
                    }
                } else {
                    it.id().url { a -> a.transform(imageTransformInput(false, true, 54, 54)) }
                        .altText()
                }
            } else {
                it.id().url { a -> a.transform(imageTransformInput(false, true, 54, 54)) }.altText()
            }
            Unit
        }
    }

    /**
     * Every branch here also requests originalSrc. Width is half of originalWidth, or half the
     * tracker's screen width when it is -1, so 1080 gives 540. Height is half of the
     * pdp_image_height dimension in pixels. Both are passed as max height and max width.
     */
    private fun getPDPImageQuery(context: Context, originalWidth: Int): Storefront.ImageQueryDefinition {
        return Storefront.ImageQueryDefinition {
            var maxWidth = 0

            val tracker = AnalyticsTracker.getInstance(context.applicationContext)
            if (originalWidth == -1) maxWidth = tracker.getScreenWidth() / 2
            else maxWidth = originalWidth / 2
            val height = context.resources.getDimension(AppResourceIds.DimenKeys.pdp_image_height).toInt() / 2
            var pdpConfigUsed = false
            // The preferences file is named after the package. The key is the product-detail
            // source string followed by "image_config". Its JSON value supplies view type and
            // alignment, with a missing or null field read as "".
            val prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
            val imageConfigKey = context.getString(AppResourceIds.StringIds.pdp_source) + "image_config"
            // A screen-specific image config saved in preferences takes precedence over the global one
            if (prefs.contains(imageConfigKey)) {
                try {
                    // Any exception while parsing, including a malformed stored string, is
                    // dropped, leaves pdpConfigUsed false and lets the global config below build
                    // the query.
                    val imageConfig = JSONObject(prefs.getString(imageConfigKey, ""))
                    val config = ImageConfigModel()
                    config.image_alignment_type = if (imageConfig.isNull("image_alignment_type")) "" else imageConfig.getString("image_alignment_type")
                    config.image_view_type = if (imageConfig.isNull("image_view_type")) "" else imageConfig.getString("image_view_type")
                    config.half_width_px = maxWidth

                    // With the stored config, only square with fill crops from the top. Every
                    // other combination uses neither crop nor scale.
                    if (config.image_view_type == "square") {
                        if (config.image_alignment_type == "fill") {
                            it.id().url { a -> a.transform(imageTransformInput(true, false, height, maxWidth)) }
                                .altText().originalSrc()
                        } else {
                            it.id().url { a ->
                                a.transform(
                                    imageTransformInput(
                                        false,
                                        false,
                                        height,
                                        maxWidth
                                    )
                                )
                            }.altText()
                                .originalSrc()
                        }
                    } else {
                        it.id().url { a ->
                            a.transform(imageTransformInput(false, false, height, maxWidth))
                        }.altText()
                            .originalSrc()
                    }
                    pdpConfigUsed = true
                } catch (e: Exception) {
                }

            }
            // Runs when no stored config exists or it failed to parse. Square and vertical both
            // crop from the top without scaling, any other type gets plain bounds, and a null
            // global config scales by 2.
            if (!pdpConfigUsed) {
                if (AppConfig.instance.imageConfigModel != null) {
                    val config = AppConfig.instance.imageConfigModel
                    if (config.image_view_type == "square") {
                        it.id().url { a -> a.transform(imageTransformInput(true, false, height, maxWidth)) }
                            .altText().originalSrc()
                    } else if (config.image_view_type == "vertical") {
                        it.id().url { a -> a.transform(imageTransformInput(true, false, height, maxWidth)) }
                            .altText().originalSrc()
                    } else {
                        it.id().url { a ->
                            a.transform(imageTransformInput(false, false, height, maxWidth))
                        }
                            .altText().originalSrc()
                    }
                } else {
                    it.id().url { a ->
                        a.transform(
                            imageTransformInput(
                                false,
                                true,
                                height,
                                maxWidth
                            )
                        )
                    }
                        .altText().originalSrc()
                }
            }
            Unit
        }
    }

    /**
     * Crop and scale are set only when their flag is true and are otherwise left unset. The scale
     * value is always 2. Note that the height parameter comes before the width parameter.
     */
    fun imageTransformInput(cropTop: Boolean, scale: Boolean, maxHeight: Int, maxWidth: Int): Storefront.ImageTransformInput {
        val imageTransformInput = Storefront.ImageTransformInput()
        if (cropTop) {
            imageTransformInput.setCrop(Storefront.CropRegion.TOP)
        }
        if (scale) {
            imageTransformInput.setScale(2)
        }
        imageTransformInput.setMaxHeight(maxHeight)
        imageTransformInput.setMaxWidth(maxWidth)
        return imageTransformInput
    }

}
