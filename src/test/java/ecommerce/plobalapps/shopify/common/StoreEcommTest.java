package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import standin.StandInServer;

/** The shop settings of the maker's init config are stored, and the screens' config reads them back. */
@RunWith(RobolectricTestRunner.class)
public class StoreEcommTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theInitConfigStoresTheShopCredentialsAndEverySettingsSection() throws Exception {
        Request init = new Request.Builder().url(StandInServer.MAKER_BASE_URL + "api/init")
                .header("api-key", server.state().credentials.get("maker_api_key"))
                .header("app-id", server.state().credentials.get("maker_app_id")).build();
        JSONObject answer = new JSONObject(new OkHttpClient().newCall(init).execute().body().string());
        Context context = RuntimeEnvironment.getApplication();
        Utility utility = Utility.getInstance(context);

        utility.storeEcomm(answer.getJSONObject("app").getJSONObject("dependency_json").getJSONObject("ecomm"), true);
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        assertTrue(utility.isEcomDataAvial());
        assertEquals(StandInServer.SHOP_HOST, utility.getShop_url());
        assertEquals(server.state().credentials.get("sdk_api_key"), prefs.getString("sdk_api_key", ""));
        // the checkout and global sections come late: no section before them failed
        assertEquals("list", prefs.getString("shipping_view_type", ""));
        ConfigModel plp = GetConfigHandlerNew.INSTANCE.getPLPConfig(context).blockingFirst();
        assertEquals("shopify_filters", ((IntegrationsModel) plp.object1).getType());
        assertEquals("searchspring", ((IntegrationsModel) plp.object2).getType());
        assertEquals("https://search.app-maker.example/api/search/search.json", ((IntegrationsModel) plp.object2).getUrl());
    }
}
