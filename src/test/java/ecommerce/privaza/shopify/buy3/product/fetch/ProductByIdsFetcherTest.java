package ecommerce.privaza.shopify.buy3.product.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.shopify.buy3.Storefront;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import ecommerce.privaza.shopify.common.SDKUtility;
import io.reactivex.observers.TestObserver;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import standin.StandInServer;

/**
 * Products are fetched by id through the GraphClient made from the stored shop domain and
 * Storefront token, and mapped with their variants, selling plans and metafields.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductByIdsFetcherTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static TestObserver<ArrayList<ProductModel>> fetchWithToken(String ids, String token) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("shop_url", StandInServer.SHOP_HOST)
                .putString("sdk_api_key", token)
                .commit();
        SDKUtility.getInstance(context).initializeBuyClient();
        ConfigModel metafields = new ConfigModel();
        ArrayList<Storefront.HasMetafieldsIdentifier> identifiers = new ArrayList<>();
        identifiers.add(new Storefront.HasMetafieldsIdentifier("custom", "material"));
        metafields.object1 = identifiers;
        TestObserver<ArrayList<ProductModel>> observer = new ProductByIdsFetcher(SDKUtility.graphClient(), context, "", false)
                .fetchByIds(ids, metafields)
                .test();
        for (int i = 0; i < 500 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return observer;
    }

    @Test
    public void mapsEachProductWithVariantsSellingPlansAndMetafields() throws InterruptedException {
        ArrayList<ProductModel> products = fetchWithToken("1003,1001", server.state().credentials.get("sdk_api_key")).values().get(0);

        assertEquals(2, products.size());
        ProductModel coffee = products.get(0);
        assertEquals("House Coffee Beans", coffee.getTitle());
        assertEquals(2, coffee.getVariantList().size());
        assertEquals(40.0f, coffee.getVariantList().get(1).getPrice(), 0.001f);
        assertEquals(2, coffee.getVariantList().get(0).getVariantSubscriptionPlanModel().size());
        ProductModel tee = products.get(1);
        assertTrue(tee.getJsonObject().contains("100% cotton"));
        assertTrue(tee.getVariantList().get(0).getOriginal_price() > tee.getVariantList().get(0).getPrice());
    }
}
