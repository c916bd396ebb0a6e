package ecommerce.privaza.shopify.buy3.mapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.AppliedGiftCard;
import com.shopify.buy3.Storefront.Attribute;
import com.shopify.buy3.Storefront.BaseCartLine;
import com.shopify.buy3.Storefront.CartAutomaticDiscountAllocation;
import com.shopify.buy3.Storefront.CartCustomDiscountAllocation;
import com.shopify.buy3.Storefront.CartDiscountAllocation;
import com.shopify.buy3.Storefront.Collection;
import com.shopify.buy3.Storefront.CollectionConnection;
import com.shopify.buy3.Storefront.CollectionEdge;
import com.shopify.buy3.Storefront.Country;
import com.shopify.buy3.Storefront.DiscountAllocation;
import com.shopify.buy3.Storefront.ExternalVideo;
import com.shopify.buy3.Storefront.FulfillmentLineItemEdge;
import com.shopify.buy3.Storefront.Image;
import com.shopify.buy3.Storefront.ImageConnection;
import com.shopify.buy3.Storefront.MailingAddress;
import com.shopify.buy3.Storefront.MailingAddressEdge;
import com.shopify.buy3.Storefront.Media;
import com.shopify.buy3.Storefront.MediaConnection;
import com.shopify.buy3.Storefront.MediaEdge;
import com.shopify.buy3.Storefront.MediaHost;
import com.shopify.buy3.Storefront.MediaImage;
import com.shopify.buy3.Storefront.Order;
import com.shopify.buy3.Storefront.OrderEdge;
import com.shopify.buy3.Storefront.OrderLineItem;
import com.shopify.buy3.Storefront.OrderLineItemEdge;
import com.shopify.buy3.Storefront.Product;
import com.shopify.buy3.Storefront.ProductVariantConnection;
import com.shopify.buy3.Storefront.SelectedOption;
import com.shopify.buy3.Storefront.SellingPlan;
import com.shopify.buy3.Storefront.SellingPlanAllocation;
import com.shopify.buy3.Storefront.SellingPlanAllocationEdge;
import com.shopify.buy3.Storefront.SellingPlanAllocationPriceAdjustment;
import com.shopify.buy3.Storefront.SellingPlanConnection;
import com.shopify.buy3.Storefront.SellingPlanEdge;
import com.shopify.buy3.Storefront.SellingPlanFixedAmountPriceAdjustment;
import com.shopify.buy3.Storefront.SellingPlanFixedPriceAdjustment;
import com.shopify.buy3.Storefront.SellingPlanGroup;
import com.shopify.buy3.Storefront.SellingPlanGroupConnection;
import com.shopify.buy3.Storefront.SellingPlanGroupEdge;
import com.shopify.buy3.Storefront.SellingPlanPercentagePriceAdjustment;
import com.shopify.buy3.Storefront.SellingPlanPriceAdjustment;
import com.shopify.buy3.Storefront.SellingPlanPriceAdjustmentValue;
import com.shopify.buy3.Storefront.Shop;
import com.shopify.buy3.Storefront.Video;
import com.shopify.buy3.Storefront.VideoSource;

import ecommerce.privaza.shopify.AppResourceIds.StringIds;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.buy3.model.CartModel;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.model.Fulfillment;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.buy3.model.Payment;
import ecommerce.privaza.shopify.buy3.model.ShopInfo;
import ecommerce.plobalapps.shopify.common.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.SubscriptionModel;
import privaza.android.baselib.model.integrations.subscriptions.PriceAdjustmentModel;
import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;

/**
 * Holds only static conversion methods and no fields, so it keeps no state of its own between
 * calls.
 */
public final class ShopifyMapper {

    /**
     * Builds a ProductModel from a Storefront product, or returns null in two cases: the product
     * is not available for sale and out-of-stock items are hidden for this source, or tagFilters
     * is non-empty and the product's tags do not satisfy it. sourceType selects which out-of-stock
     * setting applies, and inventoryPolicy is passed on to toVariants, where it decides whether
     * unavailable variants are kept.
     */
    public static ProductModel toProductModel(Context context, Product product, String sourceType, ArrayList<String> tagFilters, boolean inventoryPolicy) {
        ProductModel productModel = null;

        Storefront.Product product1 = product;
        // sourceKey stays empty for a null, empty or unrecognised sourceType, and that leaves
        // isShowOOS at its default of true below.
        String sourceKey = "";
        if (!TextUtils.isEmpty(sourceType)) {
            // Source names are compared case-insensitively against string resources, so which
            // branch is taken depends on the app's resource values.
            if(sourceType.equalsIgnoreCase(context.getString(StringIds.product_source_collection))) {
                sourceKey = context.getString(StringIds.oos_key_collection);
            }else if(sourceType.equalsIgnoreCase(context.getString(StringIds.product_source_search))) {
                sourceKey = context.getString(StringIds.oos_key_search);
            }else if(sourceType.equalsIgnoreCase(context.getString(StringIds.product_source_wishlist))) {
                sourceKey = context.getString(StringIds.oos_key_wishlist);
            }else if(sourceType.equalsIgnoreCase(context.getString(StringIds.product_source_home))) {
                sourceKey = context.getString(StringIds.oos_key_home);
            }else if(sourceType.equalsIgnoreCase(context.getString(StringIds.product_source_related))) {
                sourceKey = context.getString(StringIds.oos_key_related);
            } else if (sourceType.equalsIgnoreCase(context.getString(StringIds.product_source_recent))) {
                sourceKey = context.getString(StringIds.product_source_recent);
            }
        }

        // isShowOOS defaults to true, so only a recognised source can hide unavailable products.
        boolean isInStore = false, isShowOOS = true;
        if(!TextUtils.isEmpty(sourceKey))
            isShowOOS = Utility.getInstance(context).showOutOfStockProducts(sourceKey);

        // A product is mapped when unavailable items are shown for this source or when it is
        // itself available for sale; otherwise productModel stays null and is returned as null.
        if (isShowOOS || product1.getAvailableForSale()) {
            isInStore = true;
        }

        if (isInStore) {
            productModel = new ProductModel();

            Gson gson = new Gson();

            if (product1.getCollections() != null) {
                CollectionConnection collectionConnection = product1.getCollections();
                if (collectionConnection != null) {
                    List<CollectionEdge> collectionEdges = collectionConnection.getEdges();
                    if (collectionEdges != null && collectionEdges.size() > 0) {
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<String> titleList = new ArrayList<>();
                        for (int i = 0; i < collectionEdges.size(); i++) {
                            Collection collection = collectionEdges.get(i).getNode();
                            if (collection != null) {
                                String id = collection.getId().toString();
                                if (id.contains("gid://shopify/Collection/"))
                                    id = id.replace("gid://shopify/Collection/", "");
                                list.add(id);
                                titleList.add(collection.getTitle());
                            }
                        }
                        productModel.setLinked_collection_ids(list);
                        productModel.setLinked_collection_title(titleList);
                    }
                }
            }

            // The description keeps its HTML form; when it is absent, the model's description is
            // left unset.
            if (product1.getDescriptionHtml() != null)
                productModel.setDescription(product1.getDescriptionHtml());

            productModel.setTitle(product1.getTitle());
            productModel.setVendor(product1.getVendor());
            // Uses the same prefix removal as for collections; an id without the prefix is kept
            // unchanged.
            String product_id = product1.getId().toString();

            if (product_id.contains("gid://shopify/Product/"))
                product_id = product_id.replace("gid://shopify/Product/", "");

            productModel.setProduct_id(product_id);
            productModel.setProductHandle(product1.getHandle());
            productModel.setProductURL(product1.getOnlineStoreUrl());
            if (product1.getCreatedAt() != null)
                productModel.setCreated_at(product1.getCreatedAt().toString());
            if (product1.getUpdatedAt() != null)
                productModel.setUpdated_at(product1.getUpdatedAt().toString());
            // When the product has no publish date, the field holds the literal text published_at
            // instead of a timestamp.
            if (product1.getPublishedAt() != null)
                productModel.setPublished_at(product1.getPublishedAt().toString());
            else
                productModel.setPublished_at("published_at");
            if (product1.getProductType() != null)
                productModel.setProduct_type_new(product1.getProductType().toString());
            // Every filter must be matched. A tag is compared case-insensitively after it is
            // lowercased and its spaces are turned into hyphens. For example, tags [Summer Sale,
            // New] with filters [summer-sale] give one match for one filter, so the product is
            // kept; with filters [summer-sale, blue] the count is 1 of 2 and the method returns
            // null.
            if (product1.getTags() != null && product1.getTags().size() > 0) {
                List<String> list = product1.getTags();
                if (tagFilters != null && tagFilters.size() > 0) {
                    // matchCount counts the tag-filter pairs that match and is then compared with
                    // tagLength, the number of filters.
                    int matchCount = 0, tagLength = tagFilters.size();
                    for (int i = 0; i < tagFilters.size(); i++) {
                        int len = list.size();
                        for (int j = 0; j < len; j++) {
                            if (list.get(j).toLowerCase().replace(" ", "-").equalsIgnoreCase(tagFilters.get(i))) {
                                matchCount = matchCount + 1;
                            }
                        }
                    }
                    if (matchCount != tagLength)
                        return null;
                }
                // Tags are stored as one comma-joined string in their original form, not in the
                // normalised form used for matching.
                productModel.setTags(TextUtils.join(",", product1.getTags()));
            } else {
                // A product with no tags cannot satisfy any filter, so it is dropped whenever
                // filters are given.
                if (tagFilters != null && tagFilters.size() > 0)
                    return null;
            }

            // subJSArray collects one entry per selling plan that has price adjustments, holding
            // id, discountType, discountValue and planName. The variant loop below looks up
            // entries here by plan id to attach a discount to each allocation.
            JSONArray subJSArray = new JSONArray();
            if (product1.getSellingPlanGroups() != null) {
                SellingPlanGroupConnection spgConnection = product1.getSellingPlanGroups();
                List<SellingPlanGroupEdge> spgEdges = spgConnection.getEdges();
                ArrayList<SubscriptionModel> subscriptionModels = new ArrayList<>();
                // Each group adds one SubscriptionModel named after the group, however many of its
                // plans produced discount entries.
                for (SellingPlanGroupEdge edge : spgEdges) {
                    SellingPlanGroup sellingPlanGroup = edge.getNode();
                    String groupName = sellingPlanGroup.getName();
                    SellingPlanConnection sellingPlanConnection = sellingPlanGroup.getSellingPlans();
                    List<SellingPlanEdge> spEdges = sellingPlanConnection.getEdges();
                    for (SellingPlanEdge whichSP : spEdges) {
                        com.shopify.graphql.support.ID spID = whichSP.getNode().getId();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // Only the first price adjustment of a plan is read. Plans with no
                            // adjustments add no entry, so later lookups for them leave
                            // discountType and discountValue empty.
                            if(whichSP.getNode().getPriceAdjustments().size()>0) {
                                jsonObject.put("id", spID);
                                SellingPlanPriceAdjustmentValue priceAdjustmentValue = whichSP.getNode().getPriceAdjustments().get(0).getAdjustmentValue();
                                // The three type checks are independent. An adjustment value of
                                // another type still gets an entry with only id and planName;
                                // reading discountType from that entry later throws JSONException,
                                // which is caught and logged there.
                                if (priceAdjustmentValue instanceof SellingPlanFixedAmountPriceAdjustment) {
                                    String price = ((SellingPlanFixedAmountPriceAdjustment) priceAdjustmentValue).getAdjustmentAmount().getAmount();
                                    jsonObject.put("discountType", "fixedAmount");
                                    jsonObject.put("discountValue", price);
                                }
                                if (priceAdjustmentValue instanceof SellingPlanFixedPriceAdjustment) {
                                    String price = ((SellingPlanFixedPriceAdjustment) priceAdjustmentValue).getPrice().getAmount();
                                    jsonObject.put("discountType", "fixedPrice");
                                    jsonObject.put("discountValue", price);
                                }
                                if (priceAdjustmentValue instanceof SellingPlanPercentagePriceAdjustment) {
                                    // The percentage is truncated to an int, so 12.5 is stored as
                                    // 12.
                                    int percentage = ((SellingPlanPercentagePriceAdjustment) priceAdjustmentValue).getAdjustmentPercentage().intValue();
                                    jsonObject.put("discountType", "percentPrice");
                                    jsonObject.put("discountValue", percentage);
                                }
                                jsonObject.put("planName", groupName);
                                subJSArray.put(jsonObject);
                            }
                        } catch (Exception e) {
                            // A failure on one plan is logged and skipped, and the remaining plans
                            // of the group are still processed.
                            e.printStackTrace();
                        }
                    }
                    SubscriptionModel subscriptionModel = new SubscriptionModel(groupName);
                    subscriptionModels.add(subscriptionModel);
                }
                // Subscriptions are set only when the product has a selling-plan group connection;
                // otherwise the field stays unset.
                productModel.setSubscription(subscriptionModels);
            }

            // isMapper is passed as false here. isShowOOS and inventoryPolicy decide in toVariants
            // which variants are kept.
            ArrayList<Variant> variants = toVariants(context, product1.getVariants(), null, false, isShowOOS, inventoryPolicy);
            for (Variant variant : variants) {
                // A variant is marked as having a subscription whenever its allocation connection
                // is non-null, even if the connection has no edges. The option list is set only
                // when at least one allocation was converted.
                if(variant.getSellingPlanAllocationConnection() != null) {
                    variant.setHasSubscription(true);
                    List<SellingPlanAllocationEdge> sellingPlanAllocationEdges = variant.getSellingPlanAllocationConnection().getEdges();
                    List<SellingPlanOptionModel> sellingPlanOptionModels = new ArrayList<>();
                    for(SellingPlanAllocationEdge sellingPlanAllocationEdge : sellingPlanAllocationEdges) {
                        com.shopify.graphql.support.ID spID = sellingPlanAllocationEdge.getNode().getSellingPlan().getId();
                        SellingPlan sellingPlan = sellingPlanAllocationEdge.getNode().getSellingPlan();
                        // Only the first option of the selling plan supplies the name and value
                        // stored on the option model.
                        String name = sellingPlanAllocationEdge.getNode().getSellingPlan().getOptions().get(0).getName();
                        String value = sellingPlanAllocationEdge.getNode().getSellingPlan().getOptions().get(0).getValue();

                        PriceAdjustmentModel priceAdjustmentModel = null;
                        List<SellingPlanAllocationPriceAdjustment> sellingPlanAllocationPriceAdjustments = sellingPlanAllocationEdge.getNode().getPriceAdjustments();
                        // When an allocation has several price adjustments, each iteration
                        // replaces priceAdjustmentModel, so the last one is stored; with no
                        // adjustments it stays null.
                        for(SellingPlanAllocationPriceAdjustment sellingPlanAllocationPriceAdjustment : sellingPlanAllocationPriceAdjustments) {
                            String price = sellingPlanAllocationPriceAdjustment.getPrice().getAmount();
                            String compareAtPrice = sellingPlanAllocationPriceAdjustment.getCompareAtPrice().getAmount();
                            String perDeliveryPrice = sellingPlanAllocationPriceAdjustment.getPerDeliveryPrice().getAmount();
                            // The unit is the enum name of the per-delivery price's currency code,
                            // for example USD.
                            String unit = sellingPlanAllocationPriceAdjustment.getPerDeliveryPrice().getCurrencyCode().name();

                            // Look up the discount collected for this selling plan from the group data
                            String discountType = "", discountValue = "";
                            // Scans subJSArray linearly and compares ids case-insensitively; the
                            // first match wins and ends the scan. getString turns a stored int
                            // percentage such as 15 into the text 15.
                            for(int i=0 ; i<subJSArray.length() ; i++) {
                                try {
                                    JSONObject jsonObject = subJSArray.getJSONObject(i);
                                    String id = jsonObject.get("id").toString();
                                    if(id.equalsIgnoreCase(spID.toString())) {
                                        discountType = jsonObject.getString("discountType");
                                        discountValue = jsonObject.getString("discountValue");
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Example: an allocation price of 18.00, a compare-at of 20.00 and a
                            // per-delivery price of 18.00 in USD, with a plan entry of type
                            // percentPrice and value 10, give a model holding those three amounts,
                            // unit USD, type percentPrice and value 10.
                            priceAdjustmentModel = new PriceAdjustmentModel(price, compareAtPrice, perDeliveryPrice, unit, discountType, discountValue);
                        }

                        SellingPlanOptionModel sellingPlanOptionModel = new SellingPlanOptionModel(spID, name, value, priceAdjustmentModel, sellingPlan);
                        sellingPlanOptionModels.add(sellingPlanOptionModel);
                    }
                    if (!sellingPlanOptionModels.isEmpty())
                        variant.setVariantSubscriptionPlanModel(sellingPlanOptionModels);
                } else {
                    variant.setHasSubscription(false);
                }
            }
            // The featured image, when it has a URL, takes priority over the first media or image
            // entry as the product's main image, and both src and original src get its URL.
            ImageInfo imageInfoForCurrentVariant = null;
            if (product1.getFeaturedImage() != null && !TextUtils.isEmpty(product1.getFeaturedImage().getUrl())) {
                imageInfoForCurrentVariant = new ImageInfo();
                imageInfoForCurrentVariant.setImageId(product1.getFeaturedImage().getId().toString());
                imageInfoForCurrentVariant.setSrc(product1.getFeaturedImage().getUrl());
                imageInfoForCurrentVariant.setOriginalSrc(product1.getFeaturedImage().getUrl());
            }

            // toProductOptions returns null, not an empty list, for a product with no options, and
            // that null is stored on the model as it is.
            ArrayList<ProductOptions> options = toProductOptions(product1.getOptions());
            // When a media connection exists, it is the only image source; the plain images
            // connection is read only when media is null. A media connection with no edges leaves
            // both the image list and the main image unset.
            if (product1.getMedia() != null) {
                try {
                    MediaConnection mediaConnection = product1.getMedia();
                    if (mediaConnection != null) {
                        List<MediaEdge> mediaEdges = mediaConnection.getEdges();
                        if (mediaEdges != null && mediaEdges.size() > 0) {
                            ArrayList<ImageInfo> imageInfos = new ArrayList<>(mediaEdges.size());

                            for (int i = 0; i < mediaEdges.size(); i++) {
                                // Each media node is handled in its own try block, so a node that
                                // throws is skipped without losing the others.
                                try {
                                    MediaEdge mediaEdge = mediaEdges.get(i);
                                    Media media = mediaEdge.getNode();

                                    // The media kind is chosen by GraphQL type name; only
                                    // MediaImage, ExternalVideo and Video are mapped, and other
                                    // kinds add nothing.
                                    if (media.getGraphQlTypeName().equals("MediaImage")) {
                                        MediaImage mediaImage = (MediaImage) mediaEdge.getNode();
                                        ImageInfo imageInfo = new ImageInfo();
                                        imageInfo.setImageId(mediaImage.getImage().getId().toString());
                                        imageInfo.setSrc(mediaImage.getImage().getUrl());
                                        imageInfo.setOriginalSrc(mediaImage.getImage().getOriginalSrc());
                                        imageInfos.add(imageInfo);

                                    } else if (media.getGraphQlTypeName().equals("ExternalVideo")) {
                                        ExternalVideo externalVideo = (ExternalVideo) mediaEdge.getNode();
                                        MediaHost mediaHost = externalVideo.getHost();

                                        // A YouTube entry stores only the extracted video id as
                                        // its video URL, which is empty when extraction fails. A
                                        // Vimeo entry keeps the full origin URL, and other hosts
                                        // add nothing.
                                        if (mediaHost.toString().equals("YOUTUBE") ) {
                                            ImageInfo imageInfo = new ImageInfo();
                                            imageInfo.setImageId(externalVideo.getId().toString());
                                            imageInfo.setType("youtube");
                                            imageInfo.setVideoUrl(extractYoutubeId(externalVideo.getOriginUrl()));
                                            if (externalVideo.getPreviewImage().getUrl() != null)
                                                imageInfo.setOriginalSrc(externalVideo.getPreviewImage().getUrl());
                                            imageInfos.add(imageInfo);

                                        } else if(mediaHost.toString().equals("VIMEO")) {
                                            ImageInfo imageInfo = new ImageInfo();
                                            imageInfo.setImageId(externalVideo.getId().toString());
                                            imageInfo.setType("vimeo");
                                            imageInfo.setVideoUrl(externalVideo.getOriginUrl());
                                            if (externalVideo.getPreviewImage().getUrl() != null)
                                                imageInfo.setOriginalSrc(externalVideo.getPreviewImage().getUrl());
                                            imageInfos.add(imageInfo);
                                        }
                                    } else if (media.getGraphQlTypeName().equals("Video")) {
                                        Video videoEdge = (Video) mediaEdge.getNode();
                                        List<VideoSource> videoSources = videoEdge.getSources();
                                        // Only the first source whose URL contains .mp4 is used
                                        // before the loop stops, so each Video adds at most one
                                        // entry; a video with no such source adds none.
                                        for (int j = 0; j < videoSources.size(); j++) {
                                            ImageInfo imageInfo = new ImageInfo();
                                            VideoSource videoSource = videoSources.get(j);
                                            if (videoSource.getUrl().contains(".mp4")) {
                                                imageInfo.setImageId(videoEdge.getId().toString());
                                                imageInfo.setType("video");
                                                imageInfo.setVideoUrl(videoSource.getUrl());
                                                if (videoEdge.getPreviewImage().getUrl() != null)
                                                    imageInfo.setOriginalSrc(videoEdge.getPreviewImage().getUrl());
                                                imageInfos.add(imageInfo);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            productModel.setImageInfoList(imageInfos);
                            // The main image is the featured image if one was built; otherwise it
                            // is the first collected entry, which may be a video entry. With an
                            // empty list, the main image stays unset.
                            if(imageInfoForCurrentVariant == null) {
                                if (imageInfos.size() > 0)
                                    productModel.setImageInfo(imageInfos.get(0));
                            }else {
                                productModel.setImageInfo(imageInfoForCurrentVariant);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // This branch runs when no media connection is present and uses the same
                // main-image rule as the media path.
                ArrayList<ImageInfo> imageInfos = toImageInfos(product1.getImages());
                productModel.setImageInfoList(imageInfos);
                if(imageInfoForCurrentVariant == null) {
                    if (imageInfos.size() > 0)
                        productModel.setImageInfo(imageInfos.get(0));
                }else {
                    productModel.setImageInfo(imageInfoForCurrentVariant);
                }
            }

            // Metafields are set only when at least one was converted, so an empty result leaves
            // the model's field unset.
            MetaFieldMapper metaFieldMapper = MetaFieldMapper.getInstance(context);
            ArrayList<MetaFieldModel> metaFieldModels = metaFieldMapper.toMetaFieldModels(product1.getMetafields());
            if(metaFieldModels != null && metaFieldModels.size() > 0)
                productModel.setMetaFieldModelArrayList(metaFieldModels);

            productModel.setOptionList(options);
            // isOutOfStock reflects the product's own availability, even when the product was
            // included because out-of-stock items are shown.
            productModel.setIsOutOfStock(!product1.getAvailableForSale());
            productModel.setVariantList(variants);
            if (product1.getRequiresSellingPlan() != null)
                productModel.setSubscriptionOnly(product1.getRequiresSellingPlan());
            // Serialising last means the JSON snapshot includes every field set above; anything
            // set on the model after this call is not part of it.
            productModel.setJsonObject(gson.toJson(productModel));
        }

        return productModel;
    }

    /**
     * Returns the 11-character YouTube video id found in url. It returns an empty string when url
     * is null, blank or does not start with http, when the pattern does not match, or when the
     * captured id has any other length.
     */
    public static String extractYoutubeId(String url){
        if (url == null || url.trim().length() <= 0 || !url.startsWith("http"))
            return "";

        String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";

        CharSequence input = url;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        if(matcher.matches()){
            String groupIndex1 = matcher.group(7);
            if(groupIndex1 != null && groupIndex1.length() == 11)
                return groupIndex1;
        }

        return "";
    }

    /**
     * Converts one Storefront variant into a Variant at list position index. Any exception
     * escaping the conversion makes the method return null instead of a partial Variant.
     */
    public static Variant toVariant(Context context, int index, Storefront.ProductVariant productVariant, boolean inventoryPolicy) {
        try {
            Variant variant;
            ArrayList<ProductOptions> info = new ArrayList<>();

            variant = new Variant();
            // compareAtPrice stays 0 when the variant has no compare-at price, and that also skips
            // the discount calculation below.
            float compareAtPrice = 0, weight = 0;

            if (productVariant.getCompareAtPrice() != null) {
                String str = productVariant.getCompareAtPrice().getAmount();
                compareAtPrice = Float.parseFloat(str);
            }

            // Prices given in cents are scaled down
            if (inventoryPolicy)
                compareAtPrice = compareAtPrice / 100;

            String variant_id = productVariant.getId().toString();
            if (variant_id.contains("gid://shopify/ProductVariant/"))
                variant_id = variant_id.replace("gid://shopify/ProductVariant/", "");

            String weightUnit = "", sku = "", title = "";
            // The price amount is parsed as a float; a non-numeric amount throws, and the outer
            // catch then turns the whole result into null.
            float price = Float.parseFloat(productVariant.getPrice().getAmount());

            // Weight, weight unit and price scaling share this inner try block. A failure here
            // keeps the variant, along with whatever values were read before the failure.
            try {
                if (productVariant.getWeight() != null)
                    weight = productVariant.getWeight().floatValue();
                if (productVariant.getWeightUnit() != null)
                    weightUnit = productVariant.getWeightUnit().toString();

                if (inventoryPolicy)
                    price = price / 100;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (productVariant.getSku() != null)
                sku = productVariant.getSku();
            if (!TextUtils.isEmpty(productVariant.getTitle()))
                title = productVariant.getTitle();

            // When the image object exists, a list is always set: it holds one item when the image
            // id string is non-empty and is empty otherwise.
            if (productVariant.getImage() != null) {
                ArrayList<ImageInfo> info1 = new ArrayList<>();
                if (!TextUtils.isEmpty(productVariant.getImage().getId().toString())) {
                    Image image = productVariant.getImage();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(image.getUrl());
                    imageInfo.setOriginalSrc(image.getOriginalSrc());
                    imageInfo.setImageId(image.getId().toString());
                    info1.add(imageInfo);
                }
                variant.setImageInfoArrayList(info1);
            }

            // Each selected option is recorded by its value only. For example, Size: M becomes a
            // ProductOptions named M, and all such entries sit at position 0.
            for (int i = 0; i < productVariant.getSelectedOptions().size(); i++) {
                SelectedOption selectedOptions = productVariant.getSelectedOptions().get(i);
                ProductOptions productOptions = new ProductOptions();
                productOptions.setPosition(0);
                productOptions.setName(selectedOptions.getValue());
                info.add(productOptions);
            }

            // The parent product id is set only when it carries the product gid prefix; an id in
            // any other form leaves the variant's product id unset.
            Product product = productVariant.getProduct();
            if (product != null) {
                String pid = product.getId().toString();
                if (pid.contains("gid://shopify/Product/"))
                    variant.setProduct_id(pid.replace("gid://shopify/Product/", ""));
            }

            variant.setOptionList(info);
            variant.setPosition(index);
            variant.setSku(sku);
            variant.setTitle(title);
            variant.setWeight_unit(weightUnit);
            variant.setWeight(weight);
            variant.setVariants_Id(variant_id);
            // quantityCheck is true for a variant that is not available for sale, and the quantity
            // always starts at 0.
            variant.setQuantityCheck(!productVariant.getAvailableForSale());
            variant.setQuantity(0);
            variant.setOriginal_price(compareAtPrice);
            variant.setPrice(price);
            // Gives the discount percentage from compare-at and price: a compare-at of 50 and a
            // price of 40 give (50 - 40) * 100 / 50 = 20. A compare-at of 0 skips the calculation,
            // and a compare-at below the price gives a negative value.
            if (compareAtPrice != 0)
                variant.setTotal_discount((compareAtPrice - price) * 100 / compareAtPrice);
            // The raw allocation connection is kept on the Variant so that toProductModel can read
            // selling-plan allocations from it afterwards.
            variant.setSellingPlanAllocationConnection(productVariant.getSellingPlanAllocations());

            return variant;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps the variant edges in order, using each edge's index as the variant position. It returns
     * null, not an empty list, when the connection has no edges.
     */
    public static ArrayList<Variant> toVariants(Context context, ProductVariantConnection productVariantConnection, ArrayList<ImageInfo> imageInfos, boolean isMapper, boolean isShowOOS, boolean inventoryPolicy) {
        ArrayList<Variant> productVariants = null;
        // The connection and its edge list must be non-null, because the count is read before any
        // check.
        int totalCount = productVariantConnection.getEdges().size();

        MetaFieldMapper metaFieldMapper = MetaFieldMapper.getInstance(context);

        if (totalCount != 0) {
            try {
                productVariants = new ArrayList<>(totalCount);

                for (int i = 0; i < totalCount; i++) {
                    Storefront.ProductVariant productVariant = productVariantConnection.getEdges().get(i).getNode();
                    // The fourth argument of toVariant is isMapper, so whether prices are divided
                    // by 100 follows isMapper; here inventoryPolicy only decides which variants
                    // are kept.
                    Variant variant = toVariant(context, i, productVariant, isMapper);
                    // inventoryPolicy keeps every variant, otherwise unavailable ones are kept only when shown
                    if(inventoryPolicy) {
                        // Metafields are converted only for variants that are kept, and attached
                        // only when at least one comes back. Positions come from the edge index,
                        // so after filtering they can skip numbers; for example, positions 0 and 2
                        // remain when variant 1 is dropped.
                        ArrayList<MetaFieldModel> metaFieldModels = metaFieldMapper.toMetaFieldModels(productVariant.getMetafields());
                        if(metaFieldModels != null && metaFieldModels.size() > 0)
                            variant.setMetaFieldModelArrayList(metaFieldModels);
                        productVariants.add(variant);
                    }else {
                        if (isShowOOS || productVariant.getAvailableForSale()) {
                            ArrayList<MetaFieldModel> metaFieldModels = metaFieldMapper.toMetaFieldModels(productVariant.getMetafields());
                            if(metaFieldModels != null && metaFieldModels.size() > 0)
                                variant.setMetaFieldModelArrayList(metaFieldModels);
                            productVariants.add(variant);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop, but the variants gathered so far are still
                // returned.
                e.printStackTrace();
            }
        }
        return productVariants;
    }

    /**
     * Returns null for an empty option list; otherwise it builds one ProductOptions per option
     * with its id, name, a copy of its values and its index as position. A failure part-way leaves
     * the options converted so far.
     */
    private static ArrayList<ProductOptions> toProductOptions(List<Storefront.ProductOption> options) {

        int totalCount = options.size();
        ArrayList<ProductOptions> productOptions = null;

        if (totalCount != 0) {
            try {
                productOptions = new ArrayList<ProductOptions>(totalCount);

                for (int i = 0; i < totalCount; i++) {
                    Storefront.ProductOption option = options.get(i);
                    ProductOptions v = new ProductOptions();
                    String id = option.getId().toString();
                    String name = option.getName();
                    List<String> values = option.getValues();
                    // The values are copied into a new ArrayList, so later changes to that list do
                    // not touch the Storefront option's own list.
                    ArrayList<String> optionsvalue = new ArrayList<>(values);
                    v.setOptions_id(id);
                    v.setName(name);
                    v.setPosition(i);
                    v.setValues(optionsvalue);
                    productOptions.add(v);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        return productOptions;
    }

    /**
     * Converts an image connection into ImageInfo entries, with src and original src both set to
     * the image URL. A null edge list gives an empty list, never null.
     */
    private static ArrayList<ImageInfo> toImageInfos(ImageConnection images) {

        int totalCount = 0;

        if (images.getEdges() != null)
            totalCount = images.getEdges().size();

        ArrayList<ImageInfo> imageInfos = new ArrayList<>(totalCount);

        if (totalCount != 0) {
            for (int i = 0; i < totalCount; i++) {

                try {
                    Image image = images.getEdges().get(i).getNode();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setImageId(image.getId().toString());
                    imageInfo.setSrc(image.getUrl());
                    imageInfo.setOriginalSrc(image.getUrl());
                    imageInfos.add(imageInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The first image that throws ends the loop, so only the images before it are
                    // returned.
                    break;
                }
            }
        }

        return imageInfos;
    }

    /**
     * Does the same conversion as toImageInfos for a product's images, but returns null when the
     * product is not available for sale, unless isVariantMapper is true.
     */
    public static ArrayList<ImageInfo> toProductImages(Product product, boolean isVariantMapper) {

        if (!(product.getAvailableForSale() || isVariantMapper)) {
            return null;
        }

        ImageConnection images = product.getImages();

        int totalCount = 0;

        if (images.getEdges() != null)
            totalCount = images.getEdges().size();

        ArrayList<ImageInfo> imageInfos = new ArrayList<>(totalCount);

        if (totalCount != 0) {
            for (int i = 0; i < totalCount; i++) {

                try {
                    Image image = images.getEdges().get(i).getNode();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setImageId(image.getId().toString());
                    imageInfo.setSrc(image.getUrl());
                    imageInfo.setOriginalSrc(image.getUrl());
                    imageInfos.add(imageInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        return imageInfos;
    }

    /**
     * Returns null for a null token; otherwise it keeps the token string and its expiry as a Date.
     */
    public static Customer.CustomerAccessToken toCustomerAccessToken(Storefront.CustomerAccessToken customerAccessToken) {
        return customerAccessToken != null ? new Customer.CustomerAccessToken(customerAccessToken.getAccessToken(), customerAccessToken.getExpiresAt().toDate()) : null;
    }

    /**
     * Builds a Customer from a Storefront access token and the customer's details, addresses and
     * orders. toCustomerWithToken does the same conversion with an already converted token.
     */
    public static Customer toCustomer(Context context, Storefront.CustomerAccessToken customerAccessToken, Storefront.Customer customer) {
        Customer.CustomerAccessToken customerAccessToken2 = toCustomerAccessToken(customerAccessToken);
        String customerId = "";

        MailingAddress defaultAddress = customer.getDefaultAddress();
        if (defaultAddress != null) {
            customerId = defaultAddress.getId().toString();
            if (customerId.contains("gid://shopify/MailingAddress/")) {
                customerId = customerId.replace("gid://shopify/MailingAddress/", "");
                if (customerId.contains("?"))
                    customerId = customerId.split("\\?")[0];
            }
        }

        AddressModel defaultadd = null;
        if (defaultAddress != null)
            defaultadd = new AddressModel(customerId, defaultAddress.getAddress1(), defaultAddress.getAddress2(), defaultAddress.getPhone(), defaultAddress.getCompany(), defaultAddress.getFirstName(), defaultAddress.getLastName(), defaultAddress.getZip(), defaultAddress.getCountry(), defaultAddress.getCity(), defaultAddress.getProvince(), defaultAddress.getCountryCode());


        // The encoded id keeps the full gid, so both forms are available on the model; this step
        // runs only when a default address exists.
        if (defaultAddress != null)
            defaultadd.setEncoded_id(defaultAddress.getId().toString());

        List<AddressModel> addressesList = new ArrayList<AddressModel>();
        // Converts each non-null address node, in edge order, with the same id shortening as the
        // default address.
        if(customer.getAddresses().getEdges() != null && customer.getAddresses().getEdges().size() > 0){
            List<MailingAddressEdge> mailingAddressEdges = customer.getAddresses().getEdges();
            for(int i = 0 ; i<mailingAddressEdges.size(); i++){
                MailingAddress address = mailingAddressEdges.get(i).getNode();
                if(address != null) {
                    String customerId1 = address.getId().toString();
                    if (customerId1.contains("gid://shopify/MailingAddress/")) {
                        customerId1 = customerId1.replace("gid://shopify/MailingAddress/", "");
                        if (customerId1.contains("?"))
                            customerId1 = customerId1.split("\\?")[0];
                    }
                    AddressModel addressModel = new AddressModel(customerId1, address.getAddress1(), address.getAddress2(), address.getPhone(), address.getCompany(), address.getFirstName(), address.getLastName(), address.getZip(), address.getCountry(), address.getCity(), address.getProvince(), address.getCountryCode());
                    addressModel.setEncoded_id(address.getId().toString());
                    addressesList.add(addressModel);
                }
            }
        }

        // Orders are converted through toOrders, which returns an empty list when the connection
        // is missing.
        List<Customer.Order> orderList = toOrders(context, customer.getOrders());
        Customer.AddressBook addressBook = new Customer.AddressBook(addressesList);
        // The customer id is shortened by prefix removal only; unlike address and order ids, no
        // query suffix is cut.
        String customerId1 = customer.getId().toString();
        if (customerId1.contains("gid://shopify/Customer/"))
            customerId1 = customerId1.replace("gid://shopify/Customer/", "");

        return new Customer(customerId1, customerAccessToken2, customer.getFirstName(), customer.getLastName(), customer.getEmail(), defaultadd, addressBook, orderList, customer.getTags());
    }

    /**
     * Does the same mapping as toCustomer, but takes an already built Customer.CustomerAccessToken
     * and passes it through unchanged.
     */
    public static Customer toCustomerWithToken(Context context, Customer.CustomerAccessToken customerAccessToken, Storefront.Customer customer) {

        String customerId = "";

        MailingAddress defaultAddress = customer.getDefaultAddress();
        if (defaultAddress != null) {
            customerId = defaultAddress.getId().toString();
            if (customerId.contains("gid://shopify/MailingAddress/")) {
                customerId = customerId.replace("gid://shopify/MailingAddress/", "");
                if (customerId.contains("?"))
                    customerId = customerId.split("\\?")[0];
            }
        }

        AddressModel defaultadd = null;
        if (defaultAddress != null)
            defaultadd = new AddressModel(customerId, defaultAddress.getAddress1(), defaultAddress.getAddress2(), defaultAddress.getPhone(), defaultAddress.getCompany(), defaultAddress.getFirstName(), defaultAddress.getLastName(), defaultAddress.getZip(), defaultAddress.getCountry(), defaultAddress.getCity(), defaultAddress.getProvince(), defaultAddress.getCountryCode());

        if (defaultAddress != null)
            defaultadd.setEncoded_id(defaultAddress.getId().toString());

        List<AddressModel> addressesList = new ArrayList<AddressModel>();
        if(customer.getAddresses().getEdges() != null && customer.getAddresses().getEdges().size() > 0){
            List<MailingAddressEdge> mailingAddressEdges = customer.getAddresses().getEdges();
            for(int i = 0 ; i<mailingAddressEdges.size(); i++){
                MailingAddress address = mailingAddressEdges.get(i).getNode();
                if(address != null) {
                    String customerId1 = address.getId().toString();
                    if (customerId1.contains("gid://shopify/MailingAddress/")) {
                        customerId1 = customerId1.replace("gid://shopify/MailingAddress/", "");
                        if (customerId1.contains("?"))
                            customerId1 = customerId1.split("\\?")[0];
                    }
                    AddressModel addressModel = new AddressModel(customerId1, address.getAddress1(), address.getAddress2(), address.getPhone(), address.getCompany(), address.getFirstName(), address.getLastName(), address.getZip(), address.getCountry(), address.getCity(), address.getProvince(), address.getCountryCode());
                    addressModel.setEncoded_id(address.getId().toString());
                    addressesList.add(addressModel);
                }
            }
        }
        String customerId1 = customer.getId().toString();
        if (customerId1.contains("gid://shopify/Customer/"))
            customerId1 = customerId1.replace("gid://shopify/Customer/", "");

        Customer.AddressBook addressBook = new Customer.AddressBook(addressesList);
        List<Customer.Order> orderList = toOrders(context, customer.getOrders());

        return new Customer(customerId1, customerAccessToken, customer.getFirstName(), customer.getLastName(), customer.getEmail(), defaultadd, addressBook, orderList, customer.getTags());
    }

    /**
     * Wraps toOrder and handles missing input: a null connection, a null edge list or an empty
     * list gives an empty list, and orders that convert to null are left out.
     */
    public static List<Customer.Order> toOrders(Context context, Storefront.OrderConnection orders) {

        List<Customer.Order> orderList = new ArrayList<>();
        if (orders != null && orders.getEdges() != null && orders.getEdges().size() > 0) {
            List<OrderEdge> orderEdges = orders.getEdges();
            for (int i = 0; i < orderEdges.size(); i++) {
                Customer.Order order = toOrder(context, orderEdges.get(i).getNode());
                if (order != null)
                    orderList.add(order);
            }
        }
        return orderList;
    }

    /**
     * Converts one order with its line items and successful fulfillments, and returns null for a
     * null order. Only the line-item part is inside a try block: a failure there keeps the items
     * gathered so far and the order is still built, while failures in the later steps reach the
     * caller.
     */
    public static Customer.Order toOrder(Context context, Storefront.Order order) {

        if (order != null) {
            ArrayList<LineItem> lineItems = new ArrayList<>();
            try {
                if (order.getLineItems().getEdges() != null && order.getLineItems().getEdges().size() > 0) {
                    List<OrderLineItemEdge> orderLineItemEdges = order.getLineItems().getEdges();
                    for (int i = 0; i < orderLineItemEdges.size(); i++) {
                        OrderLineItem orderLineItem = orderLineItemEdges.get(i).getNode();
                        if (orderLineItem != null) {
                            String vId = "", pId = "", oId = "";
                            ImageInfo imageInfo = new ImageInfo();
                            // discountedAmount starts at zero. It is replaced by the variant price
                            // when one exists, and then by the line's discounted total when that
                            // is present, so the last available value wins.
                            BigDecimal discountedAmount = new BigDecimal(0);
                            if (orderLineItem.getVariant() != null) {
                                Storefront.ProductVariant product = orderLineItem.getVariant();
                                vId = product.getId().toString();
                                if (vId.contains("gid://shopify/ProductVariant/"))
                                    vId = vId.replace("gid://shopify/ProductVariant/", "");

                                // The variant title is what goes into the fourth LineItem
                                // argument.
                                oId = product.getTitle();
                                if (orderLineItem.getVariant().getPrice() != null)
                                    discountedAmount = new BigDecimal(orderLineItem.getVariant().getPrice().getAmount());
                                if (product.getProduct() != null && product.getProduct().getId() != null) {
                                    String productGid = product.getProduct().getId().toString();
                                    if (productGid.contains("gid://shopify/Product/"))
                                        pId = productGid.replace("gid://shopify/Product/", "");
                                }
                                if (product.getImage() != null) {
                                    Image image = product.getImage();
                                    imageInfo.setSrc(image.getUrl());
                                    imageInfo.setImageId(image.getId().toString());
                                }
                            }
                            // For a line with a discounted total, for example 30.00 for three
                            // units, the stored amount is the whole line total of 30.00, not a
                            // per-unit price.
                            if(orderLineItem.getDiscountedTotalPrice() != null)
                                discountedAmount = new BigDecimal(orderLineItem.getDiscountedTotalPrice().getAmount());

                            // Order lines pass null for the discount allocation list, and their
                            // custom attributes are copied in order through toAttributeMap.
                            LineItem item = new LineItem(vId, pId, orderLineItem.getTitle(), oId, orderLineItem.getQuantity(), null, discountedAmount, imageInfo, toAttributeMap(orderLineItem.getCustomAttributes()));
                            lineItems.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<Fulfillment> fulfillmentList = new ArrayList<>();

            // Only fulfillments whose line-item connection has at least one edge produce a
            // Fulfillment entry; the others are skipped entirely.
            if (order.getSuccessfulFulfillments() != null && order.getSuccessfulFulfillments().size() > 0) {
                List<Storefront.Fulfillment> fulfillment1 = order.getSuccessfulFulfillments();
                for (int i = 0; i < order.getSuccessfulFulfillments().size(); i++) {
                    String gqltName = order.getSuccessfulFulfillments().get(i).getGraphQlTypeName();
                    if (order.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges() != null && order.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges().size() > 0) {
                        List<FulfillmentLineItemEdge> fulfillmentLineItemEdges = order.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges();
                        List<LineItem> fulfilledItems = new ArrayList<>();
                        for (int j = 0; j < fulfillmentLineItemEdges.size(); j++) {
                            Storefront.OrderLineItem fulfiillementLineItem = order.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges().get(j).getNode().getLineItem();
                            if (fulfiillementLineItem != null) {
                                String vId = "", pId = "", lId = "";
                                ImageInfo imageInfo = new ImageInfo();
                                BigDecimal discountedAmount = new BigDecimal(0);
                                if (fulfiillementLineItem.getVariant() != null) {
                                    Storefront.ProductVariant product = fulfiillementLineItem.getVariant();
                                    vId = product.getId().toString();
                                    if (vId.contains("gid://shopify/ProductVariant/"))
                                        vId = vId.replace("gid://shopify/ProductVariant/", "");

                                    lId = product.getTitle();

                                    if (fulfiillementLineItem.getVariant().getPrice() != null && fulfiillementLineItem.getVariant().getPrice().getAmount() != null)
                                        discountedAmount = new BigDecimal(fulfiillementLineItem.getVariant().getPrice().getAmount());
                                    if (product.getProduct() != null && product.getProduct().getId() != null) {
                                        String productGid = product.getProduct().getId().toString();
                                        if (productGid.contains("gid://shopify/Product/"))
                                            pId = productGid.replace("gid://shopify/Product/", "");
                                    }
                                    if (product.getImage() != null) {
                                        Image image = product.getImage();
                                        imageInfo.setSrc(image.getUrl());
                                        imageInfo.setImageId(image.getId().toString());
                                    }
                                }

                                // A fulfilled line's amount is scaled to the fulfilled quantity. A
                                // discounted total of 30.00 for an ordered quantity of 3 gives
                                // 10.00 per unit, so a fulfillment of 2 units gives 20.00. Without
                                // a discounted total, the variant price, or zero, is kept
                                // unscaled.
                                Double totalDiscounts = Double.valueOf(0);
                                int quantity = order.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges().get(j).getNode().getQuantity();
                                if(fulfiillementLineItem.getDiscountedTotalPrice() != null) {
                                    Double dPrice = Double.valueOf(fulfiillementLineItem.getDiscountedTotalPrice().getAmount());
                                    int qty = fulfiillementLineItem.getQuantity();
                                    dPrice = dPrice / qty;
                                    totalDiscounts = dPrice * quantity;
                                    discountedAmount = new BigDecimal(totalDiscounts);
                                }

                                // The quantity stored is the fulfilled quantity from the
                                // fulfillment line, not the order line's quantity.
                                LineItem item = new LineItem(vId, pId, fulfiillementLineItem.getTitle(), lId, quantity, null, discountedAmount, imageInfo, toAttributeMap(fulfiillementLineItem.getCustomAttributes()));
                                fulfilledItems.add(item);
                            }
                        }
                        // A missing tracking company, number or URL is stored as the
                        // four-character text null, not as a null reference. Number and URL come
                        // from the first tracking entry only.
                        String company = order.getSuccessfulFulfillments().get(i).getTrackingCompany();
                        String number = "";
                        String url = "";
                        if (company != null)
                            company = order.getSuccessfulFulfillments().get(i).getTrackingCompany();
                        else
                            company = "null";

                        if (order.getSuccessfulFulfillments().get(i).getTrackingInfo() != null && order.getSuccessfulFulfillments().get(i).getTrackingInfo().size() > 0)
                            number = order.getSuccessfulFulfillments().get(i).getTrackingInfo().get(0).getNumber();
                        else
                            number = "null";

                        if (order.getSuccessfulFulfillments().get(i).getTrackingInfo() != null && order.getSuccessfulFulfillments().get(i).getTrackingInfo().size() > 0)
                            url = order.getSuccessfulFulfillments().get(i).getTrackingInfo().get(0).getUrl();
                        else
                            url = "null";

                        Fulfillment fulfillment = new Fulfillment(company, number, url, fulfilledItems);
                        fulfillmentList.add(fulfillment);
                    }
                }
            }

            // Order id shortening removes the Order gid prefix and, even without the prefix,
            // anything from the first ?. The full gid is passed to the Order constructor alongside
            // the short id.
            String orderId1 = "";
            if (order.getId() != null) {
                orderId1 = order.getId().toString();
                if (orderId1.contains("gid://shopify/Order/"))
                    orderId1 = orderId1.replace("gid://shopify/Order/", "");
                if (orderId1.contains("?"))
                    orderId1 = orderId1.split("\\?")[0];
            }

            if (order.getCanceledAt() != null)
                order.getCanceledAt().toString();
            // processedAt, totalPrice, financialStatus and fulfillmentStatus are read without
            // checks, so the query must supply them.
            Customer.Order customOrder = new Customer.Order(orderId1, order.getId().toString(), order.getOrderNumber(), order.getEmail(), order.getName(), order.getProcessedAt().toDate(), order.getCustomerUrl(),
                    order.getStatusUrl(), new BigDecimal(order.getTotalPrice().getAmount()), lineItems, order.getFinancialStatus().toString(), order.getFulfillmentStatus().toString(), order.getTotalPrice().getCurrencyCode().toString(), fulfillmentList);
            return customOrder;
        }
        return null;
    }

    /**
     * Converts line-level discount allocations into one entry per allocation whose discount
     * application is non-null. Script and automatic applications add their title; other
     * application types are still added with an empty application list, and every entry keeps the
     * GraphQL type name.
     */
    private static List<Checkout.DiscountAllocation> toDiscountAllocations(List<Storefront.DiscountAllocation> discountAllocations) {
        List<Checkout.DiscountAllocation> discountAllocationsList = new ArrayList<>();
        int len = discountAllocations.size();
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                Storefront.DiscountAllocation discountAllocation = discountAllocations.get(i);
                Storefront.DiscountApplication discountApplications = discountAllocations.get(i).getDiscountApplication();

                List<Checkout.DiscountApplication> discountApplications1 = new ArrayList<>();

                if (discountApplications != null) {
                    String graphQLName = discountApplications.getGraphQlTypeName();
                    if (graphQLName.equals("ScriptDiscountApplication")) {
                        Storefront.ScriptDiscountApplication scriptDiscountApplication = (Storefront.ScriptDiscountApplication) discountApplications;
                        String applTitle = scriptDiscountApplication.getTitle();
                        Checkout.DiscountApplication d = new Checkout.DiscountApplication(applTitle);
                        discountApplications1.add(d);
                    } else if (graphQLName.equals("AutomaticDiscountApplication")) {
                        Storefront.AutomaticDiscountApplication discountApplication1 = (Storefront.AutomaticDiscountApplication) discountApplications;
                        String title = discountApplication1.getTitle();
                        Checkout.DiscountApplication d = new Checkout.DiscountApplication(title);
                        discountApplications1.add(d);
                    }

                    // Amount and currency default to empty strings when there is no allocated
                    // amount.
                    String amount = "", currencyCode = "";
                    if(discountAllocation.getAllocatedAmount() != null) {
                        amount = discountAllocations.get(i).getAllocatedAmount().getAmount();
                        currencyCode = discountAllocations.get(i).getAllocatedAmount().getCurrencyCode().toString();
                    }

                    Checkout.DiscountAllocation allocationModel = new Checkout.DiscountAllocation(amount, currencyCode, discountApplications1, graphQLName);
                    discountAllocationsList.add(allocationModel);
                }
            }
        }
        return discountAllocationsList;
    }

    /**
     * completedAt is the checkout's completion time as a string, or null when the payment has no
     * checkout or the checkout is not completed; the other fields are copied straight from the
     * payment.
     */
    public static Payment toPayment(Storefront.Payment payment) {
        String completedAt = null;
        if (payment.getCheckout() != null && payment.getCheckout().getCompletedAt() != null)
            completedAt = payment.getCheckout().getCompletedAt().toString();

        return new Payment(payment.getId().toString(), payment.getNextActionUrl(), payment.getReady(), payment.getIdempotencyKey(), completedAt, payment.getErrorMessage());
    }

    /**
     * Builds a CartModel from a Storefront cart. Each line becomes a CartLineItem carrying its
     * selling-plan summary JSON, its own discounts plus the cart-level allocation at the same
     * index, its attributes and its stock flags. The cart itself adds the buyer, discount codes,
     * costs and attributes.
     */
    public static CartModel toCart(Storefront.Cart cart) {
        List<CartLineItem> cartLineItems = new ArrayList<>();
        List<Storefront.CartDiscountAllocation> cartDiscountAllocations = cart.getDiscountAllocations();
        for (int j = 0; j < cart.getLines().getEdges().size(); j++) {
            Storefront.BaseCartLineEdge edge = cart.getLines().getEdges().get(j);
            int quantity = edge.getNode().getQuantity();
            String id1 = edge.getNode().getId().toString();

            String spID = "";
            String spName = "", spDiscountAdj = "";

            String subDiscountValue = "";
            BaseCartLine baseCartLine = edge.getNode();
            // For a line bought under a selling plan, subDiscountValue becomes a JSON string with
            // planName, currencyStr, symbolStr, discountStr and price. For other lines it stays
            // empty, and so does spID.
            if (baseCartLine.getSellingPlanAllocation() != null) {
                SellingPlanAllocation sellingPlanAllocation = baseCartLine.getSellingPlanAllocation();
                String name = sellingPlanAllocation.getSellingPlan().getName();
                sellingPlanAllocation.getSellingPlan().getId();
                spID = sellingPlanAllocation.getSellingPlan().getId().toString();
                String priceTemp = "";
                List<SellingPlanAllocationPriceAdjustment> priceAdjustments = sellingPlanAllocation.getPriceAdjustments();
                // priceTemp ends up as the last adjustment's price amount; with no adjustments it
                // stays empty.
                for (SellingPlanAllocationPriceAdjustment priceAdjustment : priceAdjustments) {
                    String price = priceAdjustment.getPrice().getAmount();
                    String comparePrice = priceAdjustment.getCompareAtPrice().getAmount();
                    String perPrice = priceAdjustment.getPerDeliveryPrice().getAmount();
                    priceTemp = price;
                }
                // The currency text defaults to $. Fixed adjustments replace it with their
                // currency code name, percentage adjustments keep the default, and any other
                // adjustment type clears it; USD is then shown as $.
                String currencyCode = "$";
                String discountValue = "";
                List<SellingPlanPriceAdjustment> priceAdjustments1 = sellingPlanAllocation.getSellingPlan().getPriceAdjustments();
                if(priceAdjustments1.size() > 0) {
                    SellingPlanPriceAdjustmentValue priceAdjustmentValue = sellingPlanAllocation.getSellingPlan().getPriceAdjustments().get(0).getAdjustmentValue();
                    String discountType = "";
                    if (priceAdjustmentValue instanceof Storefront.SellingPlanFixedPriceAdjustment) {
                        Storefront.SellingPlanFixedPriceAdjustment sellingPlanFixedPriceAdjustment = (Storefront.SellingPlanFixedPriceAdjustment) priceAdjustmentValue;
                        currencyCode = sellingPlanFixedPriceAdjustment.getPrice().getCurrencyCode().name();
                        discountValue = sellingPlanFixedPriceAdjustment.getPrice().getAmount();
                        discountType = "fixedPrice";
                    } else if (priceAdjustmentValue instanceof Storefront.SellingPlanFixedAmountPriceAdjustment) {
                        Storefront.SellingPlanFixedAmountPriceAdjustment sellingPlanFixedAmountPriceAdjustment = (Storefront.SellingPlanFixedAmountPriceAdjustment) priceAdjustmentValue;
                        currencyCode = sellingPlanFixedAmountPriceAdjustment.getAdjustmentAmount().getCurrencyCode().name();
                        discountValue = sellingPlanFixedAmountPriceAdjustment.getAdjustmentAmount().getAmount();
                        discountType = "fixedAmount";
                    } else if (priceAdjustmentValue instanceof Storefront.SellingPlanPercentagePriceAdjustment) {
                        Storefront.SellingPlanPercentagePriceAdjustment sellingPlanPercentagePriceAdjustment = (Storefront.SellingPlanPercentagePriceAdjustment) priceAdjustmentValue;
                        discountValue = sellingPlanPercentagePriceAdjustment.getAdjustmentPercentage().toString();
                        discountType = "percent";
                    } else {
                        currencyCode = "";
                    }

                    if (currencyCode.equalsIgnoreCase("USD"))
                        currencyCode = "$";

                    // Fixed amounts put the symbol first and percentages put it last: a fixed
                    // amount of 5.00 gives $5.00, and a percentage whose text is 10.0 gives 10.0%.
                    // The symbol is $ for both fixed types whatever the currency code, and an
                    // unrecognised type keeps % with an empty value, giving just %.
                    String symbol = "%";
                    if (discountType.equalsIgnoreCase("fixedPrice") || discountType.equalsIgnoreCase("fixedAmount"))
                        symbol = "$";
                    spDiscountAdj = symbol;
                    if (spDiscountAdj.equalsIgnoreCase("$"))
                        spDiscountAdj = symbol + discountValue;
                    else
                        spDiscountAdj = discountValue + symbol;

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("planName", name);
                        jsonObject.put("currencyStr", currencyCode);
                        jsonObject.put("symbolStr", symbol);
                        jsonObject.put("discountStr", spDiscountAdj);
                        jsonObject.put("price", priceTemp);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subDiscountValue = "";
                    if(jsonObject != null)
                        subDiscountValue = jsonObject.toString();
                    AppLog.debug("SUBDISCOUNT", ""+subDiscountValue);
                } else {
                    // A plan with no price adjustments is summarised as 0% with price 0, keeping
                    // the plan name and the default currency text $.
                    spDiscountAdj = "0%";
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("planName", name);
                        jsonObject.put("currencyStr", currencyCode);
                        jsonObject.put("symbolStr", "%");
                        jsonObject.put("discountStr", spDiscountAdj);
                        jsonObject.put("price", "0");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subDiscountValue = "";
                    if(jsonObject != null)
                        subDiscountValue = jsonObject.toString();
                    AppLog.debug("SUBDISCOUNT", " after : " + subDiscountValue);
                }
            } else {
                // spName and spDiscountAdj are both empty on this path, so the logged message is
                // empty.
                AppLog.debug("SUBDISCOUNT", spName+""+spDiscountAdj);
            }


            // The merchandise is cast to ProductVariant, so a line whose merchandise is of another
            // type raises ClassCastException and ends the conversion.
            Storefront.ProductVariant o = (Storefront.ProductVariant) edge.getNode().getMerchandise();
            AppLog.info("ProductPrice", o.getTitle() + "..." + id1);
            // Unlike the product and order mappers, this method keeps variant and product ids as
            // full gids.
            String vId = o.getId().toString(), title = o.getTitle(), productId = o.getProduct().getId().toString();
            String productType = "";
            if (o.getProduct().getProductType() != null)
                productType = o.getProduct().getProductType();
            String pName = o.getProduct().getTitle();
            String price = o.getPrice().getAmount();
            boolean currentlyNotInStock = o.getCurrentlyNotInStock();
            boolean availableForSale = o.getAvailableForSale();
            // qtyAvail is -1 unless the variant is not available for sale and reports a quantity,
            // so a reported count appears only for such variants.
            int qtyAvail = -1;
            if (o.getQuantityAvailable() != null && !availableForSale)
                qtyAvail = o.getQuantityAvailable();
            ImageInfo imageInfo = null;
            // The line image is the parent product's featured image, not the variant's own image,
            // and it stays null when that image has no URL.
            if (o.getProduct().getFeaturedImage() != null && !TextUtils.isEmpty(o.getProduct().getFeaturedImage().getUrl())) {
                imageInfo = new ImageInfo();
                imageInfo.setImageId(o.getProduct().getFeaturedImage().getId().toString());
                imageInfo.setSrc(o.getProduct().getFeaturedImage().getUrl());
                imageInfo.setOriginalSrc(o.getProduct().getFeaturedImage().getUrl());
            }
            List<CartDiscountAllocation> cartLineDiscountAllocations = edge.getNode().getDiscountAllocations();
            List<CartLineItem.CartLineDiscount> lineDiscounts = new ArrayList<>();
            if (cartLineDiscountAllocations != null && cartLineDiscountAllocations.size() > 0) {
                // Line-level allocations are classified by GraphQL type name: custom ones keep
                // their title, code ones get a null title, and any other type is treated as
                // automatic and keeps its title.
                for (CartDiscountAllocation cartDiscountAllocation : cartLineDiscountAllocations) {
                    if (cartDiscountAllocation.getGraphQlTypeName().equalsIgnoreCase("CartCustomDiscountAllocation")) {
                        CartCustomDiscountAllocation cartCustomDiscountAllocation = (CartCustomDiscountAllocation) cartDiscountAllocation;
                        String title1 = cartCustomDiscountAllocation.getTitle();
                        CartLineItem.CartLineDiscount lineDiscount = new CartLineItem.CartLineDiscount(new BigDecimal(cartCustomDiscountAllocation.getDiscountedAmount().getAmount()), title1);
                        lineDiscounts.add(lineDiscount);
                    } else if (cartDiscountAllocation.getGraphQlTypeName().equalsIgnoreCase("CartCodeDiscountAllocation")) {
                        lineDiscounts.add(new CartLineItem.CartLineDiscount(new BigDecimal(cartDiscountAllocation.getDiscountedAmount().getAmount()), null));
                    } else {
                        CartAutomaticDiscountAllocation cartAutomaticDiscountAllocation = (CartAutomaticDiscountAllocation) cartDiscountAllocation;
                        lineDiscounts.add(new CartLineItem.CartLineDiscount(new BigDecimal(cartAutomaticDiscountAllocation.getDiscountedAmount().getAmount()), cartAutomaticDiscountAllocation.getTitle()));
                    }
                }
            }

            if (cartDiscountAllocations != null && cartDiscountAllocations.size() > 0) {
                if (j < cartDiscountAllocations.size() && cartDiscountAllocations.get(j) != null) {
                    if (cartDiscountAllocations.get(j).getGraphQlTypeName().equalsIgnoreCase("CartAutomaticDiscountAllocation")) {
                        Storefront.CartAutomaticDiscountAllocation cartAutomaticDiscountAllocation = (Storefront.CartAutomaticDiscountAllocation) cartDiscountAllocations.get(j);
                        lineDiscounts.add(new CartLineItem.CartLineDiscount(new BigDecimal(cartAutomaticDiscountAllocation.getDiscountedAmount().getAmount()), cartAutomaticDiscountAllocation.getTitle()));
                    } else if (cartDiscountAllocations.get(j).getGraphQlTypeName().equalsIgnoreCase("CartCustomDiscountAllocation")) {
                        Storefront.CartCustomDiscountAllocation cartCustomDiscountAllocation = (Storefront.CartCustomDiscountAllocation) cartDiscountAllocations.get(j);
                        lineDiscounts.add(new CartLineItem.CartLineDiscount(new BigDecimal(cartCustomDiscountAllocation.getDiscountedAmount().getAmount()), cartCustomDiscountAllocation.getTitle()));
                    } else {
                        lineDiscounts.add(new CartLineItem.CartLineDiscount(new BigDecimal(cartDiscountAllocations.get(j).getDiscountedAmount().getAmount()), null));
                    }
                }
            }

            // The price passed is the variant's unit price; discounts travel separately in
            // lineDiscounts, and the selling-plan id is empty for lines without a plan.
            CartLineItem lineItem = new CartLineItem(id1, spID, vId, productId, pName, title, quantity, new BigDecimal(price), lineDiscounts, toAttributeMap(edge.getNode().getAttributes()), currentlyNotInStock, availableForSale,
                    subDiscountValue, productType, qtyAvail, imageInfo);
            cartLineItems.add(lineItem);
        }
        // customerId1 stays null for a cart without a buyer customer, but the buyer identity
        // itself must be non-null.
        String customerId1 = null;
        if (cart.getBuyerIdentity().getCustomer() != null)
            customerId1 = cart.getBuyerIdentity().getCustomer().getId().toString();

        String checkOutURL = cart.getCheckoutUrl();

        // codeList stays null when the cart has no discount code list. The lambda converts each
        // code with toCartDiscountCode.
        List<CartModel.CartDiscountCode> codeList = null;
        if (cart.getDiscountCodes() != null) {
            codeList = Preconditions.mapItems(cart.getDiscountCodes(), code -> toCartDiscountCode(code));
        }
        // Tax and duty stay null when absent, while subtotal and total are read without checks in
        // the return statement.
        BigDecimal tax = null;
        if (cart.getCost().getTotalTaxAmount() != null)
            tax = new BigDecimal(cart.getCost().getTotalTaxAmount().getAmount());
        BigDecimal dutyAmt = null;
        if (cart.getCost().getTotalDutyAmount() != null)
            dutyAmt = new BigDecimal(cart.getCost().getTotalDutyAmount().getAmount());
        // The country code is empty when the buyer identity has none.
        String countryCode = "";
        if (cart.getBuyerIdentity().getCountryCode() != null)
            countryCode = cart.getBuyerIdentity().getCountryCode().toString();

        return new CartModel(cart.getId().toString(), customerId1, codeList, cartLineItems, checkOutURL, new BigDecimal(cart.getCost().getSubtotalAmount().getAmount()), new BigDecimal(cart.getCost().getTotalAmount().getAmount()), toAttributeMap(cart.getAttributes()), tax, dutyAmt, countryCode);
    }

    /**
     * Keeps only the applicable flag and the code text.
     */
    private static CartModel.CartDiscountCode toCartDiscountCode(Storefront.CartDiscountCode code) {
        return new CartModel.CartDiscountCode(code.getApplicable(), code.getCode());
    }

    /**
     * Builds a Checkout from a Storefront checkout: its line items, the available and selected
     * shipping rates, an order summary once the checkout has produced an order, the shipping
     * address, applied gift cards and shipping discount allocations.
     */
    public static Checkout toCheckout(Storefront.Checkout checkout) {
        Preconditions.checkNotNull(checkout, "checkout == null");
        List<LineItem> cartLineItems = null;
        Checkout.ShippingRate shippingRateInfo = null;
        Checkout.OrderInfo orderInfo = null;
        AppLog.info("Checkout", checkout + "...");
        // Line items go through toCheckoutLineItem, which reads variant, product and price without
        // null checks, so every line needs a variant with a product and a price.
        cartLineItems = Preconditions.mapItems(checkout.getLineItems().getEdges(), edge -> toCheckoutLineItem(edge));
        if (checkout.getShippingLine() != null) {
            shippingRateInfo = toShippingRateInfo(checkout.getShippingLine());
        }
        if (checkout.getOrder() != null) {
            Order order = checkout.getOrder();
            // The order summary keeps the raw order id object and the processedAt value, unlike
            // toOrder, which shortens the id and converts the date.
            orderInfo = new Checkout.OrderInfo(checkout.getOrder().getId(), order.getOrderNumber(), order.getProcessedAt(), order.getName(), order.getFulfillmentStatus(), order.getFinancialStatus());
        }

        Storefront.MailingAddress shippingAddress = checkout.getShippingAddress();
        // The checkout address keeps the full address gid and, unlike the customer address models,
        // carries no country code.
        Checkout.CheckoutAddress checkoutAddress = shippingAddress != null ? new Checkout.CheckoutAddress(shippingAddress.getId().toString(), shippingAddress.getAddress1(), shippingAddress.getAddress2(), shippingAddress.getPhone(), shippingAddress.getCompany(), shippingAddress.getFirstName(), shippingAddress.getLastName(), shippingAddress.getZip(), shippingAddress.getCountry(), shippingAddress.getCity(), shippingAddress.getProvince()) : null;

        List<Checkout.GiftCard2> giftCards = new ArrayList<>();
        if (checkout.getAppliedGiftCards() != null && checkout.getAppliedGiftCards().size() > 0) {
            for (int i = 0; i < checkout.getAppliedGiftCards().size(); i++) {
                AppliedGiftCard giftcard = checkout.getAppliedGiftCards().get(i);
                if (giftcard != null) {
                    // Gift cards keep id, last characters, balance and amount used, and null
                    // entries are skipped.
                    Checkout.GiftCard2 giftCard2 = new Checkout.GiftCard2(giftcard.getId().toString(), giftcard.getLastCharacters(), new BigDecimal(giftcard.getBalance().getAmount()), new BigDecimal(giftcard.getAmountUsed().getAmount()));
                    giftCards.add(giftCard2);
                }
            }
        }

        List<Checkout.DiscountAllocation> discountAllocations = new ArrayList<Checkout.DiscountAllocation>();
        if (checkout.getShippingDiscountAllocations() != null && checkout.getShippingDiscountAllocations().size() > 0) {
            List<DiscountAllocation> shippingDiscounts = checkout.getShippingDiscountAllocations();
            for (int i = 0; i < shippingDiscounts.size(); i++) {
                DiscountAllocation discountAllocation = shippingDiscounts.get(i);
                if(discountAllocation != null){
                    String amount = "", currencyCode = "";
                    if (discountAllocation.getAllocatedAmount() != null) {
                        amount = discountAllocation.getAllocatedAmount().getAmount();
                        currencyCode = discountAllocation.getAllocatedAmount().getCurrencyCode().toString();
                    }
                    // Shipping discounts carry only amount and currency; their application list
                    // and type name are null, unlike the line-level allocations from
                    // toDiscountAllocations.
                    Checkout.DiscountAllocation allocationModel = new Checkout.DiscountAllocation(amount, currencyCode, null, null);
                    discountAllocations.add(allocationModel);
                }
            }
        }

        // A checkout that does not report readiness is treated as ready.
        boolean readyInfo = checkout.getReady() != null ? checkout.getReady() : true;
        // The payment due is passed as its amount string, while tax, subtotal and total are
        // converted to BigDecimal.
        return new Checkout(checkout.getId().toString(), readyInfo, checkout.getWebUrl(), checkout.getCurrencyCode().toString(), checkout.getRequiresShipping(), cartLineItems, toShippingRates(checkout.getAvailableShippingRates()), shippingRateInfo, new BigDecimal(checkout.getTotalTax().getAmount()), new BigDecimal(checkout.getSubtotalPrice().getAmount()), new BigDecimal(checkout.getTotalPrice().getAmount()), checkout.getTaxesIncluded(), checkout.getPaymentDue().getAmount(), orderInfo, checkoutAddress, giftCards, discountAllocations, toAttributeMap(checkout.getCustomAttributes()), checkout.getNote());
    }

    /**
     * Uses the variant's id and price, the product id, the title, the variant title, the quantity,
     * the discount allocations and the attributes, with ids kept as full gids. The image uses the
     * variant image URL for both src and original src, and it is null when the variant has no
     * image.
     */
    private static LineItem toCheckoutLineItem(Storefront.CheckoutLineItemEdge edge) {
        LineItem cartLineItem;
        cartLineItem = new LineItem(edge.getNode().getVariant().getId().toString(), edge.getNode().getVariant().getProduct().getId().toString(), edge.getNode().getTitle(), edge.getNode().getVariant().getTitle(), edge.getNode().getQuantity(), toDiscountAllocations(edge.getNode().getDiscountAllocations()), new BigDecimal(edge.getNode().getVariant().getPrice().getAmount()), (edge.getNode().getVariant().getImage() != null ?
                new ImageInfo(edge.getNode().getVariant().getImage().getId().toString(), edge.getNode().getVariant().getImage().getUrl(), edge.getNode().getVariant().getImage().getUrl()) : null), toAttributeMap(edge.getNode().getCustomAttributes()));
        return cartLineItem;
    }

    /**
     * Copies attributes into an insertion-ordered map. A null or empty list gives an empty map,
     * never null, and a repeated key keeps its first position but takes the last value.
     */
    private static LinkedHashMap<String, String> toAttributeMap(List<Storefront.Attribute> attributes) {
        LinkedHashMap<String, String> attributeMap = new LinkedHashMap<>();
        if (attributes != null && attributes.size() > 0)
            for (Attribute attribute : attributes) {
                attributeMap.put(attribute.getKey(), attribute.getValue());
            }

        return attributeMap;
    }

    /**
     * A null argument gives a not-ready result with no rates, and a null rate list is treated as
     * empty.
     */
    public static Checkout.ShippingRates toShippingRates(Storefront.AvailableShippingRates availableShippingRates) {
        if (availableShippingRates == null)
            return new Checkout.ShippingRates(false, Collections.emptyList());
        List<Checkout.ShippingRate> shippingRateList = Preconditions.mapItems(availableShippingRates.getShippingRates() != null ? availableShippingRates.getShippingRates() : Collections.emptyList(), shippingRate -> toShippingRate(shippingRate));
        return new Checkout.ShippingRates(availableShippingRates.getReady(), shippingRateList);
    }

    /**
     * Converts a rate into its handle, its price as a BigDecimal and its title.
     */
    private static Checkout.ShippingRate toShippingRate(Storefront.ShippingRate shippingRate) {
        Checkout.ShippingRate shippingRate12 = new Checkout.ShippingRate(shippingRate.getHandle(), new BigDecimal(shippingRate.getPrice().getAmount()), shippingRate.getTitle());
        return shippingRate12;
    }

    /**
     * Builds the same kind of object as toShippingRate, here for the checkout's selected shipping
     * line.
     */
    static Checkout.ShippingRate toShippingRateInfo(Storefront.ShippingRate shippingRate) {
        Checkout.ShippingRate shippingRate11;
        shippingRate11 = new Checkout.ShippingRate(shippingRate.getHandle(), new BigDecimal(shippingRate.getPrice().getAmount()), shippingRate.getTitle());
        return shippingRate11;
    }

    /**
     * Matches by enum constant name; a Storefront brand with no constant of the same name makes
     * valueOf throw IllegalArgumentException.
     */
    private static com.shopify.buy3.pay.CardBrand toCardBrandType(Storefront.CardBrand cardBrand) {
        return com.shopify.buy3.pay.CardBrand.valueOf(cardBrand.name());
    }

    public static ShopInfo toShop(Storefront.Shop shop) {

        // Accepted brands are collected into a HashSet, so duplicates collapse and their order is
        // not kept.
        Set<com.shopify.buy3.pay.CardBrand> cardBrands = new HashSet<>(Preconditions.mapItems(shop.getPaymentSettings().getAcceptedCardBrands(), cardBrand -> toCardBrandType(cardBrand)));

        return new ShopInfo(shop.getName(), cardBrands, shop.getPaymentSettings().getCountryCode().name(), shop.getPaymentSettings().getCardVaultUrl());
    }

    /**
     * Refreshes the variant lists of already built products from newly fetched Storefront nodes,
     * matching them by shortened product id. The list passed in is changed in place and returned.
     * Null is returned when no nodes are given or when anything throws, and changes made before a
     * failure are kept.
     */
    public static ArrayList<ProductModel> updateProductVariants(Context context, List<Storefront.Node> shopifyProductList, ArrayList<ProductModel> florsProductList, boolean inventoryPolicy) {
        try {
            if (shopifyProductList != null && shopifyProductList.size() > 0) {
                for (int i = 0; i < shopifyProductList.size(); i++) {
                    if (shopifyProductList.get(i) != null) {
                        // Each non-null node must be a Product; any other node type throws
                        // ClassCastException and ends the update.
                        Storefront.Product nodeLocal = (Product) shopifyProductList.get(i);
                        String productId = nodeLocal.getId().toString();
                        if (productId.contains("gid://shopify/Product/"))
                            productId = productId.replace("gid://shopify/Product/", "");

                        for (int j = 0; j < florsProductList.size(); j++) {
                            ProductModel productModel = florsProductList.get(j);
                            // Only the first model with a matching id is updated, because the
                            // break skips any later models with the same id.
                            if (productId.equals(productModel.getProduct_id())) {
                                productModel.getVariantList().clear();
                                // The old list is cleared before being replaced. The variants are
                                // rebuilt with isShowOOS false, so unavailable variants are
                                // dropped unless inventoryPolicy is true.
                                productModel.setVariantList(ShopifyMapper.toVariants(context, nodeLocal.getVariants(), null, false, false, inventoryPolicy));
                                break;
                            }
                        }
                    }
                }

                return florsProductList;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Uses the same matching and return rules as updateProductVariants, but refreshes only the
     * title and, when at least one comes back, the metafields.
     */
    public static ArrayList<ProductModel> updateProductDetails(Context context, List<Storefront.Node> shopifyProductList, ArrayList<ProductModel> florsProductList, boolean inventoryPolicy, String shopId) {
        try {
            if (shopifyProductList != null && shopifyProductList.size() > 0) {
                for (int i = 0; i < shopifyProductList.size(); i++) {
                    if (shopifyProductList.get(i) != null) {
                        Storefront.Product nodeLocal = (Product) shopifyProductList.get(i);
                        String productId = nodeLocal.getId().toString();
                        if (productId.contains("gid://shopify/Product/"))
                            productId = productId.replace("gid://shopify/Product/", "");

                        // Metafields are converted once per node, before the list is searched,
                        // even when no model matches.
                        MetaFieldMapper metaFieldMapper = MetaFieldMapper.getInstance(context);
                        ArrayList<MetaFieldModel> metaFieldModelList = metaFieldMapper.toMetaFieldModels(nodeLocal.getMetafields());

                        for (int j = 0; j < florsProductList.size(); j++) {
                            ProductModel productModel = florsProductList.get(j);
                            if (productId.equals(productModel.getProduct_id())) {
                                if(metaFieldModelList != null && metaFieldModelList.size() > 0) {
                                    productModel.setMetaFieldModelArrayList(metaFieldModelList);
                                }
                                productModel.setTitle(nodeLocal.getTitle());
                                break;
                            }
                        }
                    }
                }
                return florsProductList;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Collects the shop's privacy, subscription, shipping and refund policies and its terms of
     * service, in that order, as JSON objects with body, handle, title and url. A failure on one
     * policy skips only that policy, and a null shop gives null.
     */
    public static JSONArray toShopPolicies(Shop shopifyShop) {
        JSONArray shopPolicies = new JSONArray();
        if (shopifyShop != null) {
            if (shopifyShop.getPrivacyPolicy() != null) {
                try {
                    String body = shopifyShop.getPrivacyPolicy().getBody();
                    String url = shopifyShop.getPrivacyPolicy().getUrl();
                    String title = shopifyShop.getPrivacyPolicy().getTitle();
                    String handle = shopifyShop.getPrivacyPolicy().getHandle();
                    JSONObject pp = new JSONObject();
                    pp.put("body", body);
                    pp.put("handle", handle);
                    pp.put("title", title);
                    pp.put("url", url);
                    // A policy with an empty or null body is left out, even when its title and URL
                    // are present.
                    if (!TextUtils.isEmpty(body))
                        shopPolicies.put(pp);
                } catch (Exception e) {
                }
            }

            if (shopifyShop.getSubscriptionPolicy() != null) {
                try {
                    String body = shopifyShop.getSubscriptionPolicy().getBody();
                    String url = shopifyShop.getSubscriptionPolicy().getUrl();
                    String title = shopifyShop.getSubscriptionPolicy().getTitle();
                    String handle = shopifyShop.getSubscriptionPolicy().getHandle();
                    JSONObject pp = new JSONObject();
                    pp.put("body", body);
                    pp.put("handle", handle);
                    pp.put("title", title);
                    pp.put("url", url);
                    if (!TextUtils.isEmpty(body))
                        shopPolicies.put(pp);
                } catch (Exception e) {
                }
            }

            if (shopifyShop.getShippingPolicy() != null) {
                try {
                    String body = shopifyShop.getShippingPolicy().getBody();
                    String url = shopifyShop.getShippingPolicy().getUrl();
                    String title = shopifyShop.getShippingPolicy().getTitle();
                    String handle = shopifyShop.getShippingPolicy().getHandle();
                    JSONObject pp = new JSONObject();
                    pp.put("body", body);
                    pp.put("handle", handle);
                    pp.put("title", title);
                    pp.put("url", url);
                    if (!TextUtils.isEmpty(body))
                        shopPolicies.put(pp);
                } catch (Exception e) {
                }
            }

            if (shopifyShop.getRefundPolicy() != null) {
                try {
                    String body = shopifyShop.getRefundPolicy().getBody();
                    String url = shopifyShop.getRefundPolicy().getUrl();
                    String title = shopifyShop.getRefundPolicy().getTitle();
                    String handle = shopifyShop.getRefundPolicy().getHandle();
                    JSONObject pp = new JSONObject();
                    pp.put("body", body);
                    pp.put("handle", handle);
                    pp.put("title", title);
                    pp.put("url", url);
                    if (!TextUtils.isEmpty(body))
                        shopPolicies.put(pp);
                } catch (Exception e) {
                }
            }

            if (shopifyShop.getTermsOfService() != null) {
                try {
                    String body = shopifyShop.getTermsOfService().getBody();
                    String url = shopifyShop.getTermsOfService().getUrl();
                    String title = shopifyShop.getTermsOfService().getTitle();
                    String handle = shopifyShop.getTermsOfService().getHandle();
                    JSONObject pp = new JSONObject();
                    pp.put("body", body);
                    pp.put("handle", handle);
                    pp.put("title", title);
                    pp.put("url", url);
                    if (!TextUtils.isEmpty(body))
                        shopPolicies.put(pp);
                } catch (Exception e) {
                }
            }

            return shopPolicies;
        }
        return null;
    }

    /**
     * Builds filter models from a collection's product filters; a null collection or a null
     * products connection gives an empty list. Selected values start empty with a count of 0.
     */
    public static List<FilterModel> toFilters(Storefront.Collection collection) {

        List<FilterModel> filtersList = new ArrayList<>();
        if (collection != null) {
            if (collection.getProducts() != null) {
                List<Storefront.Filter> filters = collection.getProducts().getFilters();
                try {
                    for (Storefront.Filter filter : filters) {

                        FilterModel filterModel = new FilterModel();

                        ArrayList<FilterValueModel> selectedValues = new ArrayList<>();
                        FilterValueModel filterValueModel = null;

                        filterModel.setId(filter.getId());
                        filterModel.setName(filter.getLabel());

                        // A price_range filter is given the type slider and its values are
                        // rewritten below; any other filter keeps its own type name.
                        if (filter.getType().toString().equalsIgnoreCase("price_range"))
                            filterModel.setType("slider");
                        else
                            filterModel.setType(filter.getType().toString());

                        filterModel.setSelectedValues(selectedValues);
                        filterModel.setValues_selected_count(selectedValues.size());

                        ArrayList<FilterValueModel> values = new ArrayList<>();

                        for (Storefront.FilterValue value : filter.getValues()) {
                            filterValueModel = new FilterValueModel();
                            filterValueModel.setId(value.getId());
                            filterValueModel.setLabel(value.getLabel());
                            filterValueModel.setInput_type(value.getInput());
                            filterValueModel.setValue(value.getLabel());

                            // For a slider, the value's input JSON is parsed and its price min and
                            // max are joined with a comma; for example, input
                            // {"price":{"min":10,"max":50}} gives 10,50 as both value and label. A
                            // missing min or max gives an empty part, and an input without a price
                            // object throws.
                            if(filterModel.getType().equalsIgnoreCase("slider")) {
                                JSONObject jsonObjectTemp = new JSONObject(filterValueModel.getInput_type());
                                JSONObject jsonObjectResult = jsonObjectTemp.getJSONObject("price");
                                String result = jsonObjectResult.optString("min")+","+jsonObjectResult.optString("max");
                                filterValueModel.setValue(result);
                                filterValueModel.setLabel(result);
                                filterValueModel.setPosition(-1);
                                filterValueModel.setRequired(false);
                            }

                            values.add(filterValueModel);
                        }

                        filterModel.setValues(values);

                        filtersList.add(filterModel);
                    }
                } catch (Exception e) {
                    // Any exception ends the whole loop, and the filters already added are kept
                    // and returned.
                    e.printStackTrace();
                }
            }
        }

        return filtersList;
    }

    /**
     * Builds the currency list from the localization's available countries, merges store overrides
     * from currValues, chooses the selected currency and saves the lists to SharedPreferences. It
     * returns one JSON object per country in country order; after a JSONException it returns only
     * the objects added before the failure.
     */
    public static JSONArray toCurrencies(Context context, Storefront.Localization localization, String currValues, String defaultCurrency) {

        // The editor writes to the SharedPreferences file named after the package, and each
        // putString below is applied immediately.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();

        CurrencyModel selectedCurrencyModel = AppConfig.settings.getSelectedCurrency();
        String saveCurrency = "";
        if(selectedCurrencyModel != null)
            saveCurrency = selectedCurrencyModel.getName();

        // savedDataArray is the returned array. jsonArray below refers to the same object, so the
        // entries put into jsonArray are what the caller receives.
        JSONArray savedDataArray = new JSONArray();
        try {
            JSONArray currencyArray = null;

            // currValues is a JSON array of override objects with value (the currency code),
            // format and decimal; null or empty means no overrides.
            if (currValues != null) {
                if (currValues.length() > 0)
                    currencyArray = new JSONArray(currValues);
            }

            JSONArray jsonArray = savedDataArray;

            Map<String, List<String>> currencieslist = new LinkedHashMap<>();

            // Set once the store default currency has been selected
            int temp = 0;
            for (int i = 0; i < localization.getAvailableCountries().size(); i++) {
                Country countries = localization.getAvailableCountries().get(i);
                // Layout of currencycodes for each country: index 0 is the country ISO code, 1 the
                // currency symbol, 2 the currency ISO code, 3 the format and 4 the decimal count.
                // The list is stored under the country name.
                List<String> currencycodes = new ArrayList<>();
                currencycodes.add(countries.getIsoCode().toString());
                currencycodes.add(countries.getCurrency().getSymbol().toString());
                currencycodes.add(countries.getCurrency().getIsoCode().toString());

                CurrencyModel currencyModel1 = new CurrencyModel();
                // The default format joins the country's currency symbol with the placeholder name
                // taken from the store's original format, between its last { and its first }. For
                // a store format of ${{amount}} the name is amount, so a country using the euro
                // gets €{{amount}}.
                String currency_format = countries.getCurrency().getSymbol() + "{{" + AppConfig.settings.getStore_currency_original_format().substring(AppConfig.settings.getStore_currency_original_format().lastIndexOf("{") + 1, AppConfig.settings.getStore_currency_original_format().indexOf("}"))+"}}";
                currencyModel1.setCurrency_format(currency_format);
                currencyModel1.setDecimal("2");
                currencyModel1.setName(countries.getCurrency().getIsoCode().toString() + " - " + countries.getName());

                String currency_decimal = "2";
                if (currencyArray != null) {
                    for (int k = 0; k < currencyArray.length(); k++) {
                        JSONObject jsonObject = currencyArray.getJSONObject(k);
                        String currencyCode = jsonObject.getString("value");
                        // An override whose value equals this currency's ISO code replaces the
                        // format and the decimal count, and only the first matching override is
                        // used.
                        if (countries.getCurrency().getIsoCode().toString().equalsIgnoreCase(currencyCode)) {
                            currency_format = jsonObject.getString("format");
                            currencyModel1.setCurrency_format(currency_format);
                            // When the override's text before {{ differs from the country's
                            // symbol, that prefix is HTML-decoded, trimmed and put at index 1 in
                            // place of the symbol; for example, &euro;{{amount}} gives €.
                            if (!currencycodes.get(1).equalsIgnoreCase(currencyModel1.getCurrency_format().split("\\{\\{")[0])) {
                                currencycodes.remove(1);
                                String currencySymbol = Html.fromHtml(currencyModel1.getCurrency_format().split("\\{\\{")[0]).toString();
                                currencySymbol = currencySymbol.trim();
                                currencycodes.add(1, currencySymbol);
                            }
                            currency_decimal = jsonObject.getString("decimal");
                            currencyModel1.setDecimal(currency_decimal);
                            break;
                        }
                    }
                }
                currencyModel1.setCurrency_code(countries.getCurrency().getIsoCode().toString());
                currencyModel1.setCountryCode(countries.getIsoCode().toString());
                // The position records the country index, which is later compared with a saved
                // currency's position.
                currencyModel1.setPosition(i);

                currencycodes.add(currency_format);
                currencycodes.add(currency_decimal);
                // The map is a LinkedHashMap keyed by country name, so countries keep their order,
                // and a repeated name keeps its first place but takes the last list.
                currencieslist.put(countries.getName(), currencycodes);

                // With no saved currency, only the first country whose currency code equals
                // defaultCurrency is selected, and later countries with the same code are ignored.
                if(saveCurrency.isEmpty()) {
                    if (temp == 0 && currencyModel1.getCurrency_code().equalsIgnoreCase(defaultCurrency)) {
//                    Store Selected currency
                        AppConfig.settings.setSelectedCurrency(currencyModel1);
//                    Store currencyFormat
                        String currencyFormat = Html.fromHtml(currencyModel1.getCurrency_format()).toString();
                        currencyFormat = currencyFormat.trim();
                        // The chosen format is HTML-decoded, trimmed and normalised before it is
                        // stored as the app's currency format, and the model's string form is
                        // saved under the selected-currency key.
                        currencyFormat = AnalyticsTracker.getInstance(context).normalizeCurrencyFormat(currencyFormat);
                        AppConfig.settings.setCurrency_format(currencyFormat);
                        editor.putString(context.getString(StringIds.key_selected_currency), currencyModel1.toString()).apply();
                        temp = 1;
                    }
                } else {
                    // With a saved currency, a country is selected when its name matches the saved
                    // name, or when a language with a country code is set and the saved position
                    // equals this index. No once-only guard applies here, so the last matching
                    // country decides the final selection.
                    if (currencyModel1.getName().equalsIgnoreCase(saveCurrency)
                            || (AppConfig.settings.getSelectedLanguage() != null && AppConfig.settings.getSelectedLanguage().getCountry_code() != null && selectedCurrencyModel.getPosition() == i)) {
                        //Update selected Currency
//                    Store Selected currency
                        AppConfig.settings.setSelectedCurrency(currencyModel1);
//                    Store currencyFormat
                        String currencyFormat = Html.fromHtml(currencyModel1.getCurrency_format()).toString();
                        currencyFormat = currencyFormat.trim();
                        currencyFormat = AnalyticsTracker.getInstance(context).normalizeCurrencyFormat(currencyFormat);
                        AppConfig.settings.setCurrency_format(currencyFormat);
                        editor.putString(context.getString(StringIds.key_selected_currency), currencyModel1.toString()).apply();
                    }
                }

                // Each country's model is added by parsing its toString form as JSON, so a
                // toString that is not a JSON object raises JSONException and ends the loop.
                JSONObject jsonObject = new JSONObject(currencyModel1.toString());
                jsonArray.put(jsonObject);
            }

            // The per-country lists and the full currency array are saved only after every country
            // succeeds. A JSONException earlier skips both writes, although a selection made
            // before the failure stays saved.
            JSONObject dateObject = new JSONObject(currencieslist);
            editor.putString(context.getString(StringIds.key_localisation_currencies), dateObject.toString()).apply();

            editor.putString(context.getString(StringIds.key_currency_list), jsonArray.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The returned array is the same one written to preferences under the currency-list key.
        return savedDataArray;
    }

}
