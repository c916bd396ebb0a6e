package ecommerce.plobalapps.shopify.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import ecommerce.plobalapps.shopify.AppResourceIds;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ResponseModel;
import standin.StandInServer;

/** Signing in with the shop's customer accounts and asking for a password reset, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAccountTest {
    private static StandInServer server;
    private Context context;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void storeShop() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("shop_url", StandInServer.SHOP_HOST)
                .putString("sdk_api_key", server.state().credentials.get("sdk_api_key"))
                .commit();
        SDKUtility.getInstance(context).initializeBuyClient();
        SDKUtility.setCustomer(null);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    private static final class Result implements TaskCallback {
        final AtomicReference<Object> completed = new AtomicReference<>(), failed = new AtomicReference<>();

        @Override public void onTaskCompleted(Object response) { completed.set(response); }
        @Override public void onTaskFailed(Object error) { failed.set(error); }
        boolean answered() { return completed.get() != null || failed.get() != null; }
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheShopsCodeAndTheRightOneSignsIn() throws InterruptedException {
        Result wrong = new Result();
        new CustomerLogin(-1, null, context, "jane@example.com", "not-her-password", wrong).execute();
        await(wrong::answered);
        ResponseModel refusal = (ResponseModel) wrong.failed.get();
        assertEquals("UNIDENTIFIED_CUSTOMER", refusal.getResponseCodeString());
        assertEquals("Unidentified customer", refusal.getResponse());

        Result right = new Result();
        new CustomerLogin(-1, null, context, "jane@example.com", "secret123", right).execute();
        await(right::answered);
        assertEquals("", right.completed.get());
        assertEquals("jane@example.com", SDKUtility.getCustomer().email);
        assertEquals("1 Main St", SDKUtility.getCustomer().addresses.items.get(0).getAddress1());
        assertTrue(!SDKUtility.getCustomerAccessToken().accessToken.isEmpty());
    }

    @Test
    public void aPasswordResetForAnUnknownEmailSaysNoAccountWasFound() throws InterruptedException {
        AtomicReference<Bundle> reply = new AtomicReference<>();
        Messenger screen = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                reply.set(message.getData());
            }
        });
        new CustomerRequestHandler(7, screen, context, "nobody@example.com").fetchCustomer();
        await(() -> reply.get() != null);
        assertEquals(context.getString(AppResourceIds.StringIds.customerNotFoundMessage),
                reply.get().getString(context.getString(AppResourceIds.StringIds.responseMessageKey)));

        reply.set(null);
        new CustomerRequestHandler(7, screen, context, "jane@example.com").fetchCustomer();
        await(() -> reply.get() != null);
        assertEquals(context.getString(AppResourceIds.StringIds.requestSuccessMessage),
                reply.get().getString(context.getString(AppResourceIds.StringIds.responseMessageKey)));
        assertTrue(server.state().recoveryEmails.contains("jane@example.com"));
    }
}
