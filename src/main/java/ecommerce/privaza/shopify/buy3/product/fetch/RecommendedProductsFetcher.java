/*
 * Fetches Storefront product recommendations for one product and maps them to ProductModel
 * objects. fetchRecommendations builds a product query around the image definition from
 * imageDefinition(), optionally limited to one image, and picks the recommendation intent from
 * configModel.object2. It then configures the shared MetaFieldMapper and sends the request through
 * the wrapped cart ProductQuery client. imageDefinition chooses an image URL transform from the
 * app's ImageConfigModel, and the transform helpers read the imageSize field that define sets
 * before registering them.
 */
package ecommerce.privaza.shopify.buy3.product.fetch;

import android.content.Context;

import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphClient;

import ecommerce.privaza.shopify.AppResourceIds;
import ecommerce.privaza.shopify.buy3.localization.ProductQueryWithLimit;
import ecommerce.privaza.shopify.buy3.localization.ProductQuery;
import ecommerce.privaza.shopify.buy3.mapper.MetaFieldMapper;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;

import com.shopify.graphql.support.ID;

import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;

@SuppressWarnings("ALL")
public final class RecommendedProductsFetcher {
    private final ecommerce.plobalapps.shopify.buy3.cart.ProductQuery client;
    private final boolean useSingleImage;
    private final Context context;
    /**
     * Holds the pixel size used by the image transforms; it is rewritten on every define call, so
     * it reflects the latest query built rather than a fixed setting.
     */
    private int imageSize;
    private final String sourceType;

    public RecommendedProductsFetcher(GraphClient client, Context context, String sourceType, boolean useSingleImage) {
        this.client = new ecommerce.plobalapps.shopify.buy3.cart.ProductQuery(client);
        this.context = context;
        // When the flag is true the query is limited to one image, as in ProductByIdsFetcher.
        this.useSingleImage = useSingleImage;
        this.sourceType = sourceType;
    }

    public Single<ArrayList<ProductModel>> fetchRecommendations(String productId, ConfigModel configModel) {
        ID emptyId = new ID(IDutility.getEndPointwithID("gid://shopify/Product/", productId));
        Storefront.ProductQueryDefinition productQueryDefinition = new ProductQuery(imageDefinition(), configModel.object1 != null ? (ArrayList) configModel.object1 : null, context);
        if (useSingleImage) {
            // imageDefinition() is called again here, so the one-image query uses a second,
            // separate image definition instance.
            productQueryDefinition = new ProductQueryWithLimit(imageDefinition(), 1, configModel.object1 != null ? (ArrayList) configModel.object1 : null, context);
        }

        MetaFieldMapper mapper = MetaFieldMapper.getInstance(context);
        mapper.setSourceType(sourceType);
        mapper.setUseSingleImage(useSingleImage);
        // RELATED is the default; only the exact, case-sensitive value "complementary" in object2
        // switches to COMPLEMENTARY, and any other value keeps RELATED.
        Storefront.ProductRecommendationIntent intent = Storefront.ProductRecommendationIntent.RELATED;
        if (configModel.object2!=null){
            switch (String.valueOf(configModel.object2)){
                case "complementary":
                    intent = Storefront.ProductRecommendationIntent.COMPLEMENTARY;
                    break;
            }
        }
        return client.fetchRecommendations(emptyId, intent, productQueryDefinition)
                .map(mapper::mapRecommendations)
                .onErrorResumeNext(RecommendedProductsFetcher::toRxError);
    }

    private static SingleSource toRxError(Throwable e) throws Exception {
        return Single.error((e instanceof Error) ? new Error(e.getMessage()) : e);
    }

    private Storefront.ImageQueryDefinition imageDefinition() {
        return new Storefront.ImageQueryDefinition() {
            @Override
            public void define(Storefront.ImageQuery query) {
                // The base size comes from the app dimension resource and applies whenever no
                // config override below changes it.
                imageSize = (int) context.getResources().getDimension(AppResourceIds.DimenKeys.IMAGE_SIZE);
                if (AppConfig.current.getImageConfigModel() != null) {
                    ImageConfigModel imageConfigModel = AppConfig.current.getImageConfigModel();
                    String viewType = imageConfigModel.getImage_view_type();
                    switch (viewType) {
                        case "square":
                            // A positive half width replaces the base size with half of it, e.g.
                            // half_width_px 600 gives imageSize 300; zero or negative keeps the
                            // dimension value.
                            if (imageConfigModel.getHalf_width_px() > 0)
                                imageSize = imageConfigModel.getHalf_width_px() / 2;
                            // "fill" is compared exactly and requests a square box cropped from
                            // the top; any other alignment fits the image inside the square
                            // without cropping.
                            if (imageConfigModel.getImage_alignment_type().equals("fill"))
                                query.id().url(arguments -> applyTopCropTransform(arguments)).altText();
                            else
                                query.id().url(arguments -> applyFitTransform(arguments)).altText();
                            break;
                        case "vertical":
                            if (imageConfigModel.getHalf_width_px() > 0)
                                imageSize = imageConfigModel.getHalf_width_px() / 2;
                            // For vertical images the box is imageSize wide and 1.5 times as tall,
                            // e.g. 300 by 450; "fill" and other alignments differ only in the
                            // first flag passed to imageTransformInput.
                            if (imageConfigModel.getImage_alignment_type().equals("fill"))
                                query.id().url(arguments -> applyVerticalFillTransform(arguments)).altText();
                            else
                                query.id().url(arguments -> applyVerticalFitTransform(arguments)).altText();
                            break;
                        default:
                            // Unknown view types get the same square transform as the case with no
                            // image config at all.
                            query.id().url(arguments -> defaultSquareTransform(arguments)).altText();
                            break;
                    }
                } else {
                    // Without an image config the dimension resource size is used for a square
                    // box.
                    query.id()
                            .url(arguments -> applyCroppedSquareTransform(arguments)).altText();
                }
            }

            private void applyTopCropTransform(Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(
                        new Storefront.ImageTransformInput()
                                .setMaxWidth(imageSize)
                                .setMaxHeight(imageSize)
                                .setCrop(Storefront.CropRegion.TOP)
                );
            }

            private void applyFitTransform(Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(
                        new Storefront.ImageTransformInput()
                                .setMaxWidth(imageSize)
                                .setMaxHeight(imageSize)
                );
            }

            private void applyVerticalFillTransform(Storefront.ImageQuery.UrlArguments arguments) {
                // The scaled height is truncated to int, so imageSize 201 gives a height of 301.
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(true, false, imageSize, (int) (imageSize * 1.5)));
            }

            private void applyVerticalFitTransform(Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, false, imageSize, (int) (imageSize * 1.5)));
            }

            private void applyCroppedSquareTransform(Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, true, imageSize, imageSize));
            }

            private void defaultSquareTransform(Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, true, imageSize, imageSize));
            }
        };
    }
}
