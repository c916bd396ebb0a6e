/*
 * Turns one product JSON object into a ProductModel with a single Variant, an image URL sized for
 * the current layout and a product page URL. A process-wide singleton keeps the Context, an
 * AnalyticsTracker and a Utility in static fields, all set by the first getInstance call. Later
 * calls ignore their Context argument. parseProduct uses the product type to decide whether
 * out-of-stock products may be shown. It returns null for products it drops or cannot read, and
 * ProductLoader.parseProducts skips those.
 */
package ecommerce.privaza.shopify.remote;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResourceIds.DimenKeys;
import ecommerce.privaza.shopify.AppResourceIds.StringIds;
import ecommerce.privaza.shopify.common.ImageUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Product parsing class
 */

public class ProductParser {
    private static final String TAG = "h";
    private static AnalyticsTracker cache;
    /**
     * Holds the first caller's Context in a static field; all string and dimension resources are
     * read through it.
     */
    private static Context context;
    private static Utility utility;
    private static ProductParser instance;

    /**
     * Private constructor
     */
    private ProductParser() {
    }

    /**
     * Get singleton instance of ProductParser
     *
     * @param context Context
     * @return ProductParser instance
     */
    public static ProductParser getInstance(Context context) {
        // The first call sets every static field; later calls return the same instance and leave
        // those fields as they are.
        if (instance == null) {
            ProductParser.context = context;
            instance = new ProductParser();
            cache = AnalyticsTracker.getInstance(ProductParser.context.getApplicationContext());
            utility = Utility.getInstance(ProductParser.context);
        }
        return instance;
    }

    /**
     * Parse Product JSONObject
     *
     * @param jData       product JSON object
     * @param productType type of the requested products
     * @return ProductModel object
     */
    public ProductModel parseProduct(JSONObject jData, String productType) {
        // A missing Price, Active, Title or Identifier throws inside the try, and the product is
        // returned as null.
        try {
            ProductModel productModel = new ProductModel();
            Gson gson = new Gson();
            float originalprice;
            ArrayList<Variant> tempVariant;
            Variant variant;
            String outOfStockString = "";
            boolean showOutOfStock = true;
            // The type is compared, ignoring case, with five string resources to choose the
            // preference key that governs out-of-stock display. An unknown or empty type leaves
            // the key empty and showOutOfStock true.
            if (!TextUtils.isEmpty(productType)) {
                if (productType.equalsIgnoreCase(context.getString(StringIds.firstProductType))) {
                    outOfStockString = context.getString(StringIds.firstOutOfStockKey);
                } else if (productType.equalsIgnoreCase(context.getString(StringIds.secondProductType))) {
                    outOfStockString = context.getString(StringIds.secondOutOfStockKey);
                } else if (productType.equalsIgnoreCase(context.getString(StringIds.thirdProductType))) {
                    outOfStockString = context.getString(StringIds.thirdOutOfStockKey);
                } else if (productType.equalsIgnoreCase(context.getString(StringIds.fourthProductType))) {
                    outOfStockString = context.getString(StringIds.fourthOutOfStockKey);
                } else if (productType.equalsIgnoreCase(context.getString(StringIds.fifthProductType))) {
                    outOfStockString = context.getString(StringIds.fifthOutOfStockKey);
                }
            }
            if (!TextUtils.isEmpty(outOfStockString)) {
                showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(outOfStockString);// show out of stock products
            }
            tempVariant = new ArrayList<>();
            // The loop runs exactly once, so each product gets one Variant built from its
            // top-level prices.
            for (int j = 0; j < 1; j++) {
                variant = new Variant();
                // A null or missing OriginalPrice becomes 0, which also skips the discount
                // calculation below.
                if (!jData.isNull("OriginalPrice"))
                    originalprice = (float) jData.getDouble("OriginalPrice");
                else originalprice = 0.0f;
                float price = (float) jData.getDouble("Price");
                variant.setOriginal_price(originalprice);
                variant.setPrice(price);
                // QuantityCheck marks an out-of-stock variant, so an inactive product counts as
                // out of stock.
                if (jData.getBoolean("Active")) {
                    variant.setQuantityCheck(false);
                } else {
                    variant.setQuantityCheck(true);
                }
                // The discount is a percentage of the original price. For example, original 50 and
                // price 40 give (50-40)*100/50 = 20.
                if (originalprice != 0.0f)
                    variant.setTotal_discount(((originalprice - price) * 100f) / originalprice);
                variant.setQuantity(0);
                tempVariant.add(variant);
            }
            // With a single variant, isAllOutOfStock equals !Active.
            boolean isAllOutOfStock = true;
            for (int j = 0; j < tempVariant.size(); j++) {
                if (!tempVariant.get(j).isQuantityCheck()) {
                    isAllOutOfStock = false;
                    break;
                }
            }
            // Inactive products are dropped only when the type's setting hides out-of-stock items.
            if (!showOutOfStock && isAllOutOfStock)
                return null;

            // Without an ImageUrl field the image source is the literal "empty".
            if (jData.has("ImageUrl")) {
                ImageInfo img = new ImageInfo();
                String imageUrl = jData.getString("ImageUrl");
                img.setSrc(buildSizedImageUrl(context, imageUrl));
                productModel.setImageInfo(img);
            } else {
                ImageInfo img = new ImageInfo();
                img.setSrc("empty");
                productModel.setImageInfo(img);
            }

            productModel.setTitle(jData.getString("Title"));
            productModel.setProduct_id(jData.getString("Identifier"));
            if (!jData.isNull("DisplayUrl")) {
                String domain = utility.getShopDomain();
                // Uses the shop domain when it is set, otherwise the shop URL, then appends
                // DisplayUrl, always with an http scheme.
                String fullUrl = "http://" + (TextUtils.isEmpty(domain) ? utility.getShop_url() : domain) + jData.getString("DisplayUrl");
                productModel.setProductURL(fullUrl);
            }
            if (!jData.isNull("Tags")) {
                productModel.setTags(jData.getString("Tags"));
            }
            productModel.setVariantList(tempVariant);
            productModel.setIsOutOfStock(isAllOutOfStock);
            productModel.setPublished_at("Published");
            // Serialized after all setters, so the stored JSON holds every field set above.
            productModel.setJsonObject(gson.toJson(productModel));

            return productModel;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Build image URL sized depending on width and height
     *
     * @param context Context
     * @param imgUrl  Image URL
     * @return Image URL sized accordingly
     */
    private String buildSizedImageUrl(Context context, String imgUrl) {
        String imageUrl = "";
        // The base width is a dimension resource in pixels and is used as is when there is no
        // image config.
        int total_Width = (int) context.getResources().getDimension(DimenKeys.productImageWidth);
        int imageWidth;
        int imageHeight;
        if (AppConfig.appSettings.getImageConfigModel() != null) {
            ImageConfigModel config = AppConfig.appSettings.getImageConfigModel();
            switch (config.getImage_view_type()) {
                case "square":
                    // A half-width value above zero halves the width; for example, 1080 becomes
                    // 540. "fill" alignment asks for a top crop.
                    imageWidth = config.getHalf_width_px() > 0 ? total_Width / 2 : total_Width;
                    imageHeight = imageWidth;
                    if (config.getImage_alignment_type().equals("fill"))
                        imageUrl = ImageUtility.getSizedImageUrl(imgUrl, imageWidth, imageHeight, "crop_top", "");
                    else
                        imageUrl = ImageUtility.getSizedImageUrl(imgUrl, imageWidth, imageHeight, "", "");
                    break;
                case "vertical":
                    imageWidth = config.getHalf_width_px() > 0 ? total_Width / 2 : total_Width;
                    // The height is 1.5 times the width; for example, 540 wide gives 810 high.
                    imageHeight = (int) (imageWidth * 1.5);
                    if (config.getImage_alignment_type().equals("fill"))
                        imageUrl = ImageUtility.getSizedImageUrl(imgUrl, imageWidth, imageHeight, "crop_top", "");
                    else
                        imageUrl = ImageUtility.getSizedImageUrl(imgUrl, imageWidth, (int) (imageWidth * 1.5), "", "");
                    break;
                default:
                    // Any other view type requests a square of the full width with the "2x"
                    // option.
                    imageUrl = ImageUtility.getSizedImageUrl(imgUrl, total_Width, total_Width, "", "2x");
                    break;
            }
        } else {
            imageUrl = ImageUtility.getSizedImageUrl(imgUrl, total_Width, total_Width, "", "2x");
        }
        return imageUrl;
    }
}
