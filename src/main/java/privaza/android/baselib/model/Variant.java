/*
 * Holds one variant as a Serializable bean filled field by field through setters; no price,
 * discount or stock value is computed here. Its selling plans are held twice: as
 * SellingPlanOptionModel entries, which serialize, and as the raw Storefront connection, which is
 * transient. After a round trip through serialization only the entries remain, the connection
 * reads null, and each entry's own plan object is also dropped.
 */
package privaza.android.baselib.model;

import com.shopify.buy3.Storefront;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;

/**
 * One variant of a product: its prices, stock flag, selected options and images. Prices are
 * floats in the shop currency; total_discount is the percentage off the original price.
 */
public class Variant implements Serializable {

    /**
     * Fixed version so stored variants stay readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String variants_Id;
    private String product_id;
    private String title;
    private String sku;
    private float price;
    private float original_price;
    /**
     * Stored as set, not computed: for example an original_price of 50 and a price of 40 go with a
     * total_discount of 20.
     */
    private float total_discount;
    private float weight;
    private String weight_unit;
    private float shippingCharges;
    private boolean shippingRequires;
    /**
     * A stock count kept apart from quantityCheck; no setter ties the two together, so a caller
     * changing one must update the other.
     */
    private int quantity;
    private int position;
    // True when the variant cannot be sold (out of stock or inactive).
    private boolean quantityCheck;
    private boolean hasSubscription;
    /**
     * Written along with the variant, so every element type in these lists must be serializable or
     * a non-empty list makes serialization fail.
     */
    private ArrayList<ProductOptions> optionList;
    private ArrayList<ImageInfo> imageInfoArrayList;
    private ArrayList<MetaFieldModel> metaFieldModelArrayList;
    /**
     * Survives serialization, but each entry loses its Storefront plan, so after a round trip an
     * entry keeps its id, name, value and price only.
     */
    private List<SellingPlanOptionModel> variantSubscriptionPlanModel;
    // The shop's selling plan allocations of the variant; kept out of the serialized and JSON forms.
    private transient Storefront.SellingPlanAllocationConnection sellingPlanAllocationConnection;

    public Variant() {
    }

    public String getVariants_Id() { return variants_Id; }
    public void setVariants_Id(String variants_Id) { this.variants_Id = variants_Id; }

    public void setProduct_id(String product_id) { this.product_id = product_id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setSku(String sku) { this.sku = sku; }

    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }

    public float getOriginal_price() { return original_price; }
    public void setOriginal_price(float original_price) { this.original_price = original_price; }

    public float getTotal_discount() { return total_discount; }
    public void setTotal_discount(float total_discount) { this.total_discount = total_discount; }

    public void setWeight(float weight) { this.weight = weight; }

    public void setWeight_unit(String weight_unit) { this.weight_unit = weight_unit; }

    public float getShippingCharges() { return shippingCharges; }

    public boolean isShippingRequires() { return shippingRequires; }

    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }

    public void setPosition(int position) { this.position = position; }

    public boolean isQuantityCheck() { return quantityCheck; }
    // Kotlin callers write the flag both as isQuantityCheck and as quantityCheck.
    public boolean getQuantityCheck() { return quantityCheck; }
    public void setQuantityCheck(boolean quantityCheck) { this.quantityCheck = quantityCheck; }

    public void setHasSubscription(boolean hasSubscription) { this.hasSubscription = hasSubscription; }

    public ArrayList<ProductOptions> getOptionList() { return optionList; }
    public void setOptionList(ArrayList<ProductOptions> optionList) { this.optionList = optionList; }

    public ArrayList<ImageInfo> getImageInfoArrayList() { return imageInfoArrayList; }
    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) { this.imageInfoArrayList = imageInfoArrayList; }

    public void setMetaFieldModelArrayList(ArrayList<MetaFieldModel> metaFieldModelArrayList) { this.metaFieldModelArrayList = metaFieldModelArrayList; }

    public List<SellingPlanOptionModel> getVariantSubscriptionPlanModel() { return variantSubscriptionPlanModel; }
    public void setVariantSubscriptionPlanModel(List<SellingPlanOptionModel> variantSubscriptionPlanModel) { this.variantSubscriptionPlanModel = variantSubscriptionPlanModel; }

    /**
     * Null on a variant read back from serialization, since the field is transient; code needing
     * the connection must use the object it came with.
     */
    public Storefront.SellingPlanAllocationConnection getSellingPlanAllocationConnection() { return sellingPlanAllocationConnection; }
    public void setSellingPlanAllocationConnection(Storefront.SellingPlanAllocationConnection sellingPlanAllocationConnection) { this.sellingPlanAllocationConnection = sellingPlanAllocationConnection; }
}
