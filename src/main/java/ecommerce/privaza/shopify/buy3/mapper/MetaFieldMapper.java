/*
 * Keeps one mapper per application context, and its two settings shape every later mapping until
 * they are changed. Product lists go through ShopifyMapper.toProductModel, with null results
 * dropped and images optionally cut to the first. Variant lists go through the private
 * toProductModel, which builds a single-variant product from the variant and its parent product.
 * It picks one image, copies the options and metafields, and records the model's own JSON last.
 */
package ecommerce.privaza.shopify.buy3.mapper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Turns Storefront products, variants and metafields into the app's models. Products are mapped
 * by ShopifyMapper for the source screen set with setSourceType (which decides whether out-of-stock
 * products are kept); with setUseSingleImage only a product's first image is kept. A variant
 * becomes a product whose only variant it is.
 */
public final class MetaFieldMapper {
    /**
     * Shared by all callers, and so are its settings: one caller's setSourceType affects the next
     * caller's mapping.
     */
    private static MetaFieldMapper instance;

    private final Context context;
    private String sourceType = "";
    private boolean useSingleImage;

    private MetaFieldMapper(Context context) {
        this.context = context;
    }

    public static synchronized MetaFieldMapper getInstance(Context context) {
        // A different application context replaces the instance, and the new one starts with an
        // empty source type and single-image off.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MetaFieldMapper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Read by mapRecommendations for each product; it stays set until changed.
     */
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setUseSingleImage(boolean useSingleImage) {
        this.useSingleImage = useSingleImage;
    }

    /** The products among the nodes; ids that matched no product are skipped. */
    public ArrayList<ProductModel> mapProducts(List<Storefront.Node> nodes) {
        ArrayList<Storefront.Product> products = new ArrayList<>();
        for (Storefront.Node node : nodes) {
            // Nodes of other types, and null entries, fail instanceof and are dropped.
            if (node instanceof Storefront.Product) {
                products.add((Storefront.Product) node);
            }
        }
        return mapRecommendations(products);
    }

    public ArrayList<ProductModel> mapRecommendations(List<Storefront.Product> products) {
        ArrayList<ProductModel> productModels = new ArrayList<>();
        // A null list gives an empty result rather than failing.
        if (products == null) {
            return productModels;
        }
        for (Storefront.Product product : products) {
            // A null model from ShopifyMapper is left out of the result.
            ProductModel productModel = ShopifyMapper.toProductModel(context, product, sourceType, null, false);
            if (productModel == null) {
                continue;
            }
            // With three images only the first is kept, in a new one-item list; a model with one
            // image or none is left as it is.
            if (useSingleImage && productModel.getImageInfoList() != null && productModel.getImageInfoList().size() > 1) {
                ArrayList<ImageInfo> first = new ArrayList<>();
                first.add(productModel.getImageInfoList().get(0));
                productModel.setImageInfoList(first);
            }
            productModels.add(productModel);
        }
        return productModels;
    }

    public ArrayList<ProductModel> mapVariants(List<Storefront.Node> nodes) {
        // Gives the same result as mapVariantsToProducts; both go through toProductModels.
        return toProductModels(nodes);
    }

    public ArrayList<ProductModel> mapVariantsToProducts(ArrayList<Storefront.ProductVariant> variants) {
        return toProductModels(variants);
    }

    /** One product per variant among the nodes, in order; ids that matched no variant are skipped. */
    public ArrayList<ProductModel> toProductModels(List<?> nodes) {
        ArrayList<ProductModel> productModels = new ArrayList<>();
        if (nodes == null) {
            return productModels;
        }
        for (Object node : nodes) {
            if (node instanceof Storefront.ProductVariant) {
                productModels.add(toProductModel((Storefront.ProductVariant) node));
            }
        }
        return productModels;
    }

    private ProductModel toProductModel(Storefront.ProductVariant productVariant) {
        ProductModel productModel = new ProductModel();
        Storefront.Product product = productVariant.getProduct();
        // The variant is mapped at position 0, as the product's only variant.
        Variant variant = ShopifyMapper.toVariant(context, 0, productVariant, false);
        ArrayList<Variant> variants = new ArrayList<>();
        variants.add(variant);
        productModel.setVariantList(variants);
        // A null availableForSale counts as out of stock.
        productModel.setIsOutOfStock(!Boolean.TRUE.equals(productVariant.getAvailableForSale()));
        ImageInfo imageInfo = null;
        // The variant's first image is preferred; the product's featured image is used only when
        // the variant has none.
        if (variant != null && variant.getImageInfoArrayList() != null && !variant.getImageInfoArrayList().isEmpty()) {
            imageInfo = variant.getImageInfoArrayList().get(0);
        }
        if (product != null) {
            productModel.setProduct_id(product.getId().toString().replace("gid://shopify/Product/", ""));
            productModel.setTitle(product.getTitle());
            productModel.setVendor(product.getVendor());
            productModel.setProductHandle(product.getHandle());
            productModel.setDescription(product.getDescriptionHtml());
            productModel.setProduct_type_new(product.getProductType());
            if (product.getTags() != null) {
                productModel.setTags(TextUtils.join(",", product.getTags()));
            }
            if (imageInfo == null && product.getFeaturedImage() != null) {
                Storefront.Image image = product.getFeaturedImage();
                // The featured image url fills both url fields of the ImageInfo.
                imageInfo = new ImageInfo(image.getId().toString(), image.getUrl(), image.getUrl());
            }
            productModel.setOptionList(toProductOptions(product.getOptions()));
        }
        if (imageInfo != null) {
            ArrayList<ImageInfo> imageInfos = new ArrayList<>();
            imageInfos.add(imageInfo);
            // The chosen image becomes both the main image and the one-item image list.
            productModel.setImageInfo(imageInfo);
            productModel.setImageInfoList(imageInfos);
        }
        ArrayList<MetaFieldModel> metaFieldModels = toMetaFieldModels(productVariant.getMetafields());
        // Metafields are set only when some exist; otherwise the model keeps its default list.
        if (!metaFieldModels.isEmpty()) {
            productModel.setMetaFieldModelArrayList(metaFieldModels);
        }
        // Serialized last so the JSON holds every field set above; later changes to the model do
        // not show in it.
        productModel.setJsonObject(new Gson().toJson(productModel));
        return productModel;
    }

    private static ArrayList<ProductOptions> toProductOptions(List<Storefront.ProductOption> options) {
        ArrayList<ProductOptions> productOptions = new ArrayList<>();
        if (options == null) {
            return productOptions;
        }
        for (int i = 0; i < options.size(); i++) {
            ProductOptions productOption = new ProductOptions();
            productOption.setOptions_id(options.get(i).getId().toString());
            productOption.setName(options.get(i).getName());
            // Positions are zero-based and follow the Storefront option order.
            productOption.setPosition(i);
            // The values are copied into a new list.
            productOption.setValues(new ArrayList<>(options.get(i).getValues()));
            productOptions.add(productOption);
        }
        return productOptions;
    }

    /** The metafields that exist (identifiers that named none answer null and are skipped). */
    public ArrayList<MetaFieldModel> toMetaFieldModels(List<Storefront.Metafield> metafields) {
        ArrayList<MetaFieldModel> metaFieldModels = new ArrayList<>();
        if (metafields == null) {
            return metaFieldModels;
        }
        for (Storefront.Metafield metafield : metafields) {
            if (metafield == null) {
                continue;
            }
            MetaFieldModel metaFieldModel = new MetaFieldModel();
            metaFieldModel.setNamespace(metafield.getNamespace());
            metaFieldModel.setKey(metafield.getKey());
            metaFieldModel.setValue(metafield.getValue());
            metaFieldModel.setType(metafield.getType());
            metaFieldModels.add(metaFieldModel);
        }
        return metaFieldModels;
    }
}
