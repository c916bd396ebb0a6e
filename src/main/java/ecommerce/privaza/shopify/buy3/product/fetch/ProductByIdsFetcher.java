/*
 * Loads product records for a comma-separated list of product ids and maps them to ProductModel
 * objects. fetchByIds turns each id into a Shopify product global id and builds a product query
 * whose image part comes from ImageQueryGenerator, limited to one image when useSingleImage is
 * set. It sends the query through the wrapped cart ProductQuery client and maps the returned nodes
 * with the shared MetaFieldMapper.
 */
package ecommerce.privaza.shopify.buy3.product.fetch;

import android.content.Context;

import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphClient;

import ecommerce.privaza.shopify.buy3.localization.ProductQuery;
import ecommerce.privaza.shopify.buy3.localization.ProductQueryWithLimit;
import ecommerce.privaza.shopify.buy3.mapper.MetaFieldMapper;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import com.shopify.graphql.support.ID;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

@SuppressWarnings("ALL")
public final class ProductByIdsFetcher {
    private final ecommerce.plobalapps.shopify.buy3.cart.ProductQuery client;
    private final boolean useSingleImage;
    private final Context context;
    private final String sourceType;

    public ProductByIdsFetcher(GraphClient client, Context context, String sourceType, boolean useSingleImageMeta) {
        this.client = new ecommerce.plobalapps.shopify.buy3.cart.ProductQuery(client);
        this.context = context;
        this.useSingleImage = useSingleImageMeta;
        // The source type is passed both to the image query and to the mapper.
        this.sourceType = sourceType;
    }

    public Single<ArrayList<ProductModel>> fetchByIds(String ids, ConfigModel configModel) {
        // No trimming is done, so "12, 34" keeps the leading space on the second id; an empty
        // string still yields one element and so one ID.
        String[] tempArray = ids.split(",");
        List<ID> productIds = new ArrayList<>();
        for (int i = 0; i < tempArray.length; i++) {
            productIds.add(new ID(IDutility.getEndPointwithID("gid://shopify/Product/", tempArray[i])));
        }
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // When configModel.object1 is present it is cast to a raw ArrayList and passed to the
        // query; configModel itself must be non-null.
        Storefront.ProductQueryDefinition imageDefinition = new ProductQuery(ImageQueryGenerator.INSTANCE.getImageQuery(this.context, sourceType, -1), configModel.object1 != null ? (ArrayList) configModel.object1 : null, this.context);
        // The replacement query asks for at most 1 image, and the unlimited query built just above
        // is then discarded.
        if (useSingleImage)
            imageDefinition = new ProductQueryWithLimit(ImageQueryGenerator.INSTANCE.getImageQuery(this.context, sourceType, -1), 1, configModel.object1 != null ? (ArrayList) configModel.object1 : null, this.context);

        // The mapper is a shared instance, so setting sourceType and image mode here also affects
        // other users of it until they set their own.
        MetaFieldMapper mapper = MetaFieldMapper.getInstance(context);
        mapper.setSourceType(sourceType);
        mapper.setUseSingleImage(useSingleImage);
        return client.fetchNodes(productIds, imageDefinition, "")
                .map(mapper::mapProducts)
                .onErrorResumeNext(ProductByIdsFetcher::toRxError);
    }

    /**
     * Error instances are rethrown as a new Error that keeps only the message, dropping cause and
     * stack trace; any other Throwable is passed on unchanged.
     */
    private static SingleSource toRxError(Throwable e) throws Exception {
        return Single.error((e instanceof Error) ? new Error(e.getMessage()) : e);
    }
}
