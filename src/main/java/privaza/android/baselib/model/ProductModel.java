/*
 * Carries one product with what the screens need: identity and text fields, variants, options,
 * images, metafields and linked collections. Two forms exist: writeToParcel uses Java
 * serialization of the whole object graph, and Gson JSON uses the field names as keys, so renaming
 * a field changes both the parceled form and the stored JSON keys. The subscription list is
 * transient and is lost in both forms, while subscriptionOnly survives.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import privaza.android.baselib.model.integrations.SubscriptionModel;

/**
 * One product of the shop with its variants, options and images. Gson writes it to JSON under the
 * field names (the cart and wish list tables keep that JSON), and it travels in bundles as a
 * Parcelable that carries its serialized form.
 */
public class ProductModel implements Parcelable, Serializable {

    /**
     * Fixed stream version, so older serialized products stay readable when fields are added; the
     * missing fields come back null or false.
     */
    private static final long serialVersionUID = 1L;

    private String product_id;
    private String title;
    private String product_selected_lang_title;
    private String description;
    private String vendor;
    private String productHandle;
    private String productURL;
    private String created_at;
    private String updated_at;
    private String published_at;
    private String tags;
    private String product_type;
    private String product_type_new;
    private String excludeProperties;
    private String hiddenProductPrice;
    /**
     * Holds JSON text as a String. Nothing here parses it, and Gson writes it as an escaped string
     * value inside the product's own JSON.
     */
    private String jsonObject;
    /**
     * Variant and ProductOptions must be Serializable for writeToParcel to succeed, because Java
     * serialization walks every element of these lists.
     */
    private ArrayList<Variant> variantList;
    private ArrayList<ProductOptions> optionList;
    /**
     * A single image kept next to imageInfoList. The two are set separately, and nothing here
     * keeps one inside the other.
     */
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<MetaFieldModel> metaFieldModelArrayList;
    private ArrayList<String> linked_collection_ids;
    private ArrayList<String> linked_collection_title;
    // Selling plan group names; SubscriptionModel is not Serializable, so this stays out of the
    // serialized and JSON forms.
    private transient ArrayList<SubscriptionModel> subscription;
    /**
     * Not transient, so unlike subscription it survives parceling and the JSON form. After a round
     * trip, a product can be subscription-only while its subscription list is null.
     */
    private boolean subscriptionOnly;
    /**
     * Public and also reachable through isOutOfStock and setIsOutOfStock, so it can be changed
     * either way. Gson writes it under the key isOutOfStock.
     */
    public boolean isOutOfStock;
    private boolean isAllDetailsAvailable;

    public ProductModel() {
    }

    public String getProduct_id() { return product_id; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getProduct_selected_lang_title() { return product_selected_lang_title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getVendor() { return vendor; }
    public void setVendor(String vendor) { this.vendor = vendor; }

    public String getProductHandle() { return productHandle; }
    public void setProductHandle(String productHandle) { this.productHandle = productHandle; }

    public String getProductURL() { return productURL; }
    public void setProductURL(String productURL) { this.productURL = productURL; }

    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }

    public String getUpdated_at() { return updated_at; }
    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }

    public String getPublished_at() { return published_at; }
    public void setPublished_at(String published_at) { this.published_at = published_at; }

    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }

    public String getProduct_type() { return product_type; }
    public void setProduct_type(String product_type) { this.product_type = product_type; }

    public String getProduct_type_new() { return product_type_new; }
    public void setProduct_type_new(String product_type_new) { this.product_type_new = product_type_new; }

    public String getExcludeProperties() { return excludeProperties; }
    public void setExcludeProperties(String excludeProperties) { this.excludeProperties = excludeProperties; }

    public String getHiddenProductPrice() { return hiddenProductPrice; }

    public String getJsonObject() { return jsonObject; }
    public void setJsonObject(String jsonObject) { this.jsonObject = jsonObject; }

    /**
     * Returns the live list, so edits by callers change this product and its next serialized or
     * JSON form.
     */
    public ArrayList<Variant> getVariantList() { return variantList; }
    public void setVariantList(ArrayList<Variant> variantList) { this.variantList = variantList; }

    public ArrayList<ProductOptions> getOptionList() { return optionList; }
    public void setOptionList(ArrayList<ProductOptions> optionList) { this.optionList = optionList; }

    public ImageInfo getImageInfo() { return imageInfo; }
    public void setImageInfo(ImageInfo imageInfo) { this.imageInfo = imageInfo; }

    public ArrayList<ImageInfo> getImageInfoList() { return imageInfoList; }
    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) { this.imageInfoList = imageInfoList; }

    public ArrayList<MetaFieldModel> getMetaFieldModelArrayList() { return metaFieldModelArrayList; }
    public void setMetaFieldModelArrayList(ArrayList<MetaFieldModel> metaFieldModelArrayList) { this.metaFieldModelArrayList = metaFieldModelArrayList; }

    /**
     * Ids and titles are kept as two separate lists; nothing here checks that they line up by
     * position.
     */
    public void setLinked_collection_ids(ArrayList<String> linked_collection_ids) { this.linked_collection_ids = linked_collection_ids; }

    public void setLinked_collection_title(ArrayList<String> linked_collection_title) { this.linked_collection_title = linked_collection_title; }

    /**
     * Held in memory only: writeToParcel and Gson both skip the transient field, so a product read
     * back from a parcel or from JSON has a null subscription list.
     */
    public void setSubscription(ArrayList<SubscriptionModel> subscription) { this.subscription = subscription; }

    public void setSubscriptionOnly(boolean subscriptionOnly) { this.subscriptionOnly = subscriptionOnly; }

    public boolean isOutOfStock() { return isOutOfStock; }
    public void setIsOutOfStock(boolean isOutOfStock) { this.isOutOfStock = isOutOfStock; }

    public boolean isAllDetailsAvailable() { return isAllDetailsAvailable; }
    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) { this.isAllDetailsAvailable = isAllDetailsAvailable; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the full graph, so the receiver gets new copies of every nested list and
        // object.
        dest.writeSerializable(this);
    }

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            // Java deserialization leaves transient fields at their defaults and does not run this
            // class's no-argument constructor, so subscription arrives null.
            return (ProductModel) in.readSerializable();
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
}
