/*
 * Fetches product variants for a comma-separated list of variant ids and maps them to ProductModel
 * objects through the shared MetaFieldMapper. fetchVariants turns each id into a ProductVariant
 * global id and requests the nodes through the wrapped cart ProductQuery client with a
 * ProductVariantQueryBuilder. The image part of that builder comes from imageDefinition, which
 * sizes images from AnalyticsTracker and a dimension resource and picks a transform from the app's
 * image view type.
 */
package ecommerce.privaza.shopify.buy3.product.fetch;

import android.content.Context;

import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphClient;

import ecommerce.privaza.shopify.AppResourceIds;
import ecommerce.plobalapps.shopify.buy3.cart.ProductQuery;
import ecommerce.privaza.shopify.buy3.localization.ProductVariantQueryBuilder;
import ecommerce.privaza.shopify.buy3.mapper.MetaFieldMapper;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import com.shopify.graphql.support.ID;

import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.model.ProductModel;

@SuppressWarnings("ALL")
public final class VariantFetcher {
    private final ProductQuery client;
    private final Context context;

    private int defaultImageWidth = 250;

    public VariantFetcher(GraphClient client, Context context) {
        this.client = new ProductQuery(client);
        this.context = context;
    }

    public Single<ArrayList<ProductModel>> fetchVariants(String ids) {
        // No trimming or filtering is applied, so each comma-separated piece, including an empty
        // one, becomes its own ID.
        String[] tempArray = ids.split(",");
        List<ID> productIds = new ArrayList<>();
        for (int i = 0; i < tempArray.length; i++) {
            productIds.add(new ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", tempArray[i])));
        }

        MetaFieldMapper mapper = MetaFieldMapper.getInstance(context);
        // Unlike the product fetchers, this leaves the shared mapper's source type and
        // single-image setting as they are.
        return client.fetchVariantNodes(productIds, new ProductVariantQueryBuilder(imageDefinition()))
                .map(mapper::mapVariants)
                .onErrorResumeNext(VariantFetcher::toRxError);
    }

    /**
     * Error instances become a new Error with just the message; other throwables are passed on
     * unchanged.
     */
    private static SingleSource toRxError(Throwable e) throws Exception {
        return Single.error((e instanceof Error) ? new Error(e.getMessage()) : e);
    }

    private Storefront.ImageQueryDefinition imageDefinition() {
        return new Storefront.ImageQueryDefinition() {
            @Override
            public void define(Storefront.ImageQuery query) {
                // Both sizes are halved with integer division; the cast applies to getDimension
                // before dividing, so a dimension of 251.6 gives 251 and then 125.
                int height = AnalyticsTracker.getInstance(context.getApplicationContext()).getSize() / 2;
                int width = (int) context.getResources().getDimension(AppResourceIds.DimenKeys.DEFAULT_IMAGE_WIDTH) / 2;

                if (AppConfig.current.getImageConfigModel() != null) {
                    String viewType = AppConfig.current.getImageConfigModel().getImage_view_type();
                    switch (viewType) {
                        // "vertical" and "square" share one transform with true as the first flag;
                        // other view types pass false for both flags.
                        case "vertical":
                        case "square":
                            query.id().url(arguments -> applyVerticalTransform(width, height, arguments)).altText();
                            break;
                        default:
                            query.id().url(arguments -> applyPlainTransform(width, height, arguments)).altText();
                            break;
                    }
                } else {
                    // With no image config the transform sets the second flag instead, on the same
                    // width and height.
                    query.id().url(arguments -> applyCroppedTransform(width, height, arguments)).altText();
                }
            }

            private static void applyVerticalTransform(int width, int height, Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(true, false, width, height));
            }

            private static void applyPlainTransform(int width, int height, Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, false, width, height));
            }

            private static void applyCroppedTransform(int width, int height, Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, true, width, height));
            }
        };
    }
}
