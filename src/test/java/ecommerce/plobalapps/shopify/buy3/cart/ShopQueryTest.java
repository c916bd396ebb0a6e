package ecommerce.plobalapps.shopify.buy3.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.shopify.buy3.GraphError;
import com.shopify.buy3.Storefront;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ecommerce.privaza.shopify.common.SDKUtility;
import io.reactivex.observers.TestObserver;
import standin.StandInServer;

/** The shop is read through the GraphClient made from the stored shop domain and Storefront token. */
@RunWith(RobolectricTestRunner.class)
public class ShopQueryTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static TestObserver<Storefront.Shop> fetchShopWithToken(String token) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("shop_url", StandInServer.SHOP_HOST)
                .putString("sdk_api_key", token)
                .commit();
        SDKUtility.getInstance(context).initializeBuyClient();
        TestObserver<Storefront.Shop> observer = new ShopQuery(SDKUtility.graphClient())
                .fetchShop(shop -> shop.name().paymentSettings(settings -> settings.acceptedCardBrands().countryCode()))
                .test();
        for (int i = 0; i < 500 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return observer;
    }

    @Test
    public void readsTheShopsNameAndPaymentSettings() throws InterruptedException {
        Storefront.Shop shop = fetchShopWithToken(server.state().credentials.get("sdk_api_key")).values().get(0);

        assertEquals("Demo Shop", shop.getName());
        assertTrue(shop.getPaymentSettings().getAcceptedCardBrands().contains(Storefront.CardBrand.VISA));
        assertEquals(Storefront.CountryCode.US, shop.getPaymentSettings().getCountryCode());
    }

    @Test
    public void aWrongStorefrontTokenFailsTheCall() throws InterruptedException {
        fetchShopWithToken("not-the-token").assertError(GraphError.class);
    }
}
