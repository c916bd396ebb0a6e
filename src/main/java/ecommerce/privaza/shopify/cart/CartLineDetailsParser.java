/*
 * Turns stored or fetched JSON into the app's cart and product models. Cart line discounts and
 * stored products go through one shared Gson instance, while Admin REST products are read field by
 * field: options first, then images, then variants, which look up their images among the images
 * already parsed. parseProductList drives parseProduct for each product of a response, and image
 * URLs are sized through the Context given to the constructor. Product parsing returns null, and
 * list parsing a shorter list, instead of throwing.
 */
package ecommerce.privaza.shopify.cart;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ecommerce.privaza.shopify.AppResourceIds.DimenKeys;
import ecommerce.privaza.shopify.common.ImageUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Parses what the cart and product lists store or receive: the discount lines of a cart line (the
 * JSON array the cart table keeps), a stored product (Gson JSON of ProductModel), and products and
 * images in the Admin REST form (id, title, variants, options, images).
 */
public class CartLineDetailsParser {
    private final Context context;
    private final Gson gson = new Gson();

    public CartLineDetailsParser(Context context) {
        this.context = context;
    }

    /** Discount lines, e.g. [{"discountTile":"SAVE10","discountedAmount":2.0}]. */
    public ArrayList<CartLineDetailsModel> parse(JSONArray lines) {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds
        // CartLineDetailsModel objects instead of generic maps; an empty array gives an empty
        // list, and a null array throws.
        return gson.fromJson(lines.toString(), new TypeToken<ArrayList<CartLineDetailsModel>>() {
        }.getType());
    }

    public ArrayList<CartLineDetailsModel> parseCartLineDetails(JSONArray lines) {
        return parse(lines);
    }

    /** An Admin REST image {id, src, created_at, updated_at}, its src sized for lists; null without src. */
    public ImageInfo parse(JSONObject image) {
        // optString gives an empty string when src is missing, so a missing and an empty src both
        // return null here.
        String src = image.optString("src");
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        // Passes the list-sized URL and the raw src; the id is then set again with the same value
        // before the dates.
        ImageInfo imageInfo = new ImageInfo(image.optString("id"), resolveImageUrl(context, src), src);
        imageInfo.setId(image.optString("id"));
        imageInfo.setCreated_at(image.optString("created_at"));
        imageInfo.setUpdated_at(image.optString("updated_at"));
        return imageInfo;
    }

    /** An Admin REST product; the source names the screen the list is for. */
    public ProductModel parseProduct(JSONObject product, String source) {
        // Defaults to the Admin REST form.
        return parseProduct(product, source, true);
    }

    /**
     * With fromServer false the JSON is a stored ProductModel (the cart and wish list tables);
     * otherwise an Admin REST product. Null when it cannot be read.
     */
    public ProductModel parseProduct(JSONObject product, String source, boolean fromServer) {
        // Any exception, such as a missing id, title or variants, or an array entry that is not an
        // object, makes the whole product null.
        try {
            if (!fromServer) {
                return gson.fromJson(product.toString(), ProductModel.class);
            }
            ProductModel model = new ProductModel();
            // getString throws when id or title is absent, which the catch turns into null; the
            // other fields use optString and may come back empty.
            model.setProduct_id(product.getString("id"));
            model.setTitle(product.getString("title"));
            model.setDescription(product.optString("body_html"));
            model.setVendor(product.optString("vendor"));
            model.setProduct_type(product.optString("product_type"));
            model.setProductHandle(product.optString("handle"));
            model.setCreated_at(product.optString("created_at"));
            model.setUpdated_at(product.optString("updated_at"));
            model.setPublished_at(product.optString("published_at"));
            model.setTags(product.optString("tags"));

            ArrayList<ProductOptions> options = new ArrayList<>();
            JSONArray optionArray = product.optJSONArray("options");
            // The null check in the loop condition lets a product without options give an empty
            // option list; position is the index in the array.
            for (int i = 0; optionArray != null && i < optionArray.length(); i++) {
                JSONObject option = optionArray.getJSONObject(i);
                ProductOptions productOptions = new ProductOptions();
                productOptions.setOptions_id(option.optString("id"));
                productOptions.setName(option.optString("name"));
                productOptions.setPosition(i);
                ArrayList<String> values = new ArrayList<>();
                JSONArray valueArray = option.optJSONArray("values");
                for (int j = 0; valueArray != null && j < valueArray.length(); j++) {
                    values.add(valueArray.getString(j));
                }
                productOptions.setValues(values);
                options.add(productOptions);
            }
            model.setOptionList(options);

            ArrayList<ImageInfo> images = new ArrayList<>();
            JSONArray imageArray = product.optJSONArray("images");
            for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
                // Images without a src come back null and are skipped, so the first image that has
                // a src becomes the main image.
                ImageInfo imageInfo = parse(imageArray.getJSONObject(i));
                if (imageInfo != null) {
                    images.add(imageInfo);
                }
            }
            model.setImageInfoList(images);
            if (!images.isEmpty()) {
                model.setImageInfo(images.get(0));
            }

            ArrayList<Variant> variants = new ArrayList<>();
            boolean allOutOfStock = true;
            // Unlike options and images, variants are required: a missing array throws and the
            // product is null.
            JSONArray variantArray = product.getJSONArray("variants");
            for (int i = 0; i < variantArray.length(); i++) {
                JSONObject json = variantArray.getJSONObject(i);
                Variant variant = new Variant();
                variant.setVariants_Id(json.getString("id"));
                variant.setProduct_id(model.getProduct_id());
                variant.setTitle(json.optString("title"));
                variant.setSku(json.optString("sku"));
                variant.setPosition(i);
                float price = (float) json.optDouble("price", 0);
                // A JSON null compare-at price counts as no compare-at price, which is 0.
                float compareAt = json.isNull("compare_at_price") ? 0f : (float) json.optDouble("compare_at_price", 0);
                variant.setPrice(price);
                variant.setOriginal_price(compareAt);
                // Percentage off, computed only when a compare-at price exists: price 80 and
                // compare-at 100 give (100 - 80) * 100 / 100 = 20; a compare-at below the price
                // gives a negative value.
                if (compareAt != 0) {
                    variant.setTotal_discount((compareAt - price) * 100 / compareAt);
                }
                variant.setWeight((float) json.optDouble("weight", 0));
                variant.setWeight_unit(json.optString("weight_unit"));
                // Available when overselling is allowed, when inventory is not tracked
                // (inventory_management missing or null), or when stock is above zero; a missing
                // inventory_quantity counts as 0.
                boolean available = "continue".equals(json.optString("inventory_policy"))
                        || json.isNull("inventory_management") || json.optInt("inventory_quantity") > 0;
                // quantityCheck is true for an unavailable variant, and the quantity starts at 0
                // for every variant.
                variant.setQuantityCheck(!available);
                variant.setQuantity(0);
                // Stays true only if every variant is unavailable; an empty variants array leaves
                // it true.
                allOutOfStock &= !available;
                ArrayList<ProductOptions> selected = new ArrayList<>();
                // Reads option1 to option3; a missing or null one is skipped, and each kept value
                // becomes the name of a ProductOptions.
                for (int k = 1; k <= 3; k++) {
                    if (!json.isNull("option" + k)) {
                        ProductOptions selectedOption = new ProductOptions();
                        selectedOption.setName(json.getString("option" + k));
                        selected.add(selectedOption);
                    }
                }
                variant.setOptionList(selected);
                String imageId = json.isNull("image_id") ? "" : json.optString("image_id");
                ArrayList<ImageInfo> variantImages = new ArrayList<>();
                // Matches by id among the images parsed above, so a variant shares those ImageInfo
                // objects with the product's image list.
                for (ImageInfo imageInfo : images) {
                    if (imageId.equals(imageInfo.getId())) {
                        variantImages.add(imageInfo);
                    }
                }
                variant.setImageInfoArrayList(variantImages);
                variants.add(variant);
            }
            model.setVariantList(variants);
            model.setIsOutOfStock(allOutOfStock);
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /** The products of an Admin REST list ({"products":[...]}), each linked to the collection. */
    public ArrayList<ProductModel> parseProductList(String collectionId, String source, String response) {
        ArrayList<ProductModel> products = new ArrayList<>();
        try {
            // A missing products key or a malformed response gives an empty list; an error partway
            // through keeps the products read so far.
            JSONArray array = new JSONObject(response).getJSONArray("products");
            for (int i = 0; i < array.length(); i++) {
                ProductModel product = parseProduct(array.getJSONObject(i), source);
                if (product != null) {
                    if (!TextUtils.isEmpty(collectionId)) {
                        ArrayList<String> collections = new ArrayList<>();
                        collections.add(collectionId);
                        product.setLinked_collection_ids(collections);
                    }
                    // Runs after the collection link is set, so the stored Gson JSON includes it;
                    // this is the form parseProduct reads back with fromServer false.
                    product.setJsonObject(gson.toJson(product));
                    products.add(product);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    /** The image URL at the list image width. */
    public String resolveImageUrl(Context context, String src) {
        // getDimension gives pixels as a float, which is cut to an int, and the same value is used
        // for both width and height.
        int width = (int) context.getResources().getDimension(DimenKeys.list_image_width);
        return ImageUtility.getSizedImageUrl(src, width, width, "", "");
    }

    public String resolveImageSrc(Context context, String src) {
        return resolveImageUrl(context, src);
    }

    /** The time from date1 to date2 in the given unit (negative when date2 is earlier). */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // TimeUnit.convert truncates: 90,000 ms converted to MINUTES gives 1.
        return timeUnit.convert(date2.getTime() - date1.getTime(), TimeUnit.MILLISECONDS);
    }
}
