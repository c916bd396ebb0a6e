package ecommerce.privaza.shopify.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.shopify.buy3.CreditCard;

import ecommerce.plobalapps.shopify.account.CheckoutRequest2;
import ecommerce.plobalapps.shopify.requests.ShippingRatesRequest;
import ecommerce.plobalapps.shopify.tasks.FetchCheckoutTask;
import ecommerce.plobalapps.shopify.tasks.UpdateShippingLineTask;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.buy3.model.Payment;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import standin.StandInServer;

/** A guest's single-page checkout against the stand-in shop: address, shipping, codes, and a card payment. */
@RunWith(RobolectricTestRunner.class)
public class CardCheckoutTest {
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

    private static final class Result implements TaskCallback {
        final AtomicReference<Object> completed = new AtomicReference<>(), failed = new AtomicReference<>();

        @Override public void onTaskCompleted(Object response) { completed.set(response); }
        @Override public void onTaskFailed(Object error) { failed.set(error); }

        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && completed.get() == null && failed.get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue("no answer", completed.get() != null || failed.get() != null);
            return this;
        }
    }

    /** A new checkout for one Classic Tee (20.00) shipped to Austin, Texas. */
    @Before
    public void checkoutOneTee() throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("shop_url", StandInServer.SHOP_HOST)
                .putString("sdk_api_key", server.state().credentials.get("sdk_api_key"))
                .commit();
        SDKUtility sdk = SDKUtility.getInstance(context);
        sdk.initializeBuyClient();
        sdk.setCheckoutNew(null);
        SDKUtility.CartLineItemList = Collections.singletonList(
                new LineItem("gid://shopify/ProductVariant/2001", "1001", "Classic Tee", "S", 1, null, new BigDecimal("20.00"), null, new HashMap<>()));
        AddressModel address = new AddressModel();
        address.setFirst_name("Sam");
        address.setLast_name("Guest");
        address.setAddress1("5 Elm St");
        address.setCity("Austin");
        address.setState("Texas");
        address.setCountry("United States");
        address.setPincode("73301");
        address.setMobile("+15550123");
        Result created = new Result();
        new CheckoutRequest2(-1, null, context, address, "sam@example.com", new ArrayList<>(), new HashMap<>(), "", "", created).checkout();
        created.await();
        assertEquals("", created.completed.get());
    }

    private Object apply(String code) throws InterruptedException {
        Bundle data = new Bundle();
        data.putSerializable("TAG", context.getString(R.string.tag_apply));
        data.putString(context.getString(R.string.tag_code), code);
        Result result = new Result();
        new ApplyCouponTask(-1, null, context, data, result).execute();
        return result.await().failed.get();
    }

    private Result pay(String cardNumber) throws InterruptedException {
        Bundle data = new Bundle();
        data.putString("TAG", context.getString(R.string.add));
        data.putString(context.getString(R.string.tag_model_json), new Gson().toJson(new CreditCard(cardNumber, "Sam", "Guest", "12", "2030", "123")));
        Result result = new Result();
        new AccountTask(-1, null, context, data, SDKUtility.getInstance(context).getCheckoutNew().shippingAddress, result).execute();
        if (!(result.await().failed.get() instanceof Payment)) return result;
        // The shop settles a card payment afterwards: it is followed as the checkout screen does.
        Result settled = new Result();
        new CreditCardPaymentTask(Robolectric.buildActivity(Activity.class).get(), ((Payment) result.failed.get()).id, context.getString(R.string.credit_card), settled).process();
        return settled.await();
    }

    @Test
    public void aCheckoutPaidByCardBecomesAnOrder() throws Exception {
        Result rates = new Result();
        new ShippingRatesRequest(-1, null, context, context.getString(R.string.list), new Bundle(), rates).fetch();
        @SuppressWarnings("unchecked") List<Checkout.ShippingRate> offered = (List<Checkout.ShippingRate>) rates.await().completed.get();
        assertEquals("standard", offered.get(0).id);

        Result shipping = new Result();
        new UpdateShippingLineTask(-1, null, context, context.getString(R.string.set_shipping_charge), offered.get(1), shipping).start();
        assertEquals("Express", ((Checkout) shipping.await().completed.get()).shippingLine.title);

        assertEquals(null, apply("SAVE10"));
        Checkout discounted = SDKUtility.getInstance(context).getCheckoutNew();
        // 20.00 less 10%, 8% tax on 18.00, 15.00 shipping
        assertEquals(0, new BigDecimal("34.44").compareTo(new BigDecimal(discounted.paymentDue)));

        assertEquals("Your card was declined.", pay("4000000000000002").failed.get());
        Payment payment = (Payment) pay("4242424242424242").completed.get();
        assertNotNull(payment.completedAt);

        Result order = new Result();
        new FetchCheckoutTask(-1, null, context, null, true, "", order).start();
        JSONObject answer = (JSONObject) order.await().completed.get();
        assertEquals(context.getString(R.string.title_thank_you), answer.getString(context.getString(R.string.title)));
        assertEquals(SDKUtility.getInstance(context).getCheckoutNew().order.orderNumber.toString(), answer.getString(context.getString(R.string.order_id)));
    }

    @Test
    public void aCodeThatIsNoDiscountIsAppliedAsAGiftCard() throws InterruptedException {
        assertEquals(null, apply("GIFT-0001-ABCD"));
        assertEquals("ABCD", SDKUtility.getInstance(context).getCheckoutNew().appliedGiftCards.get(0).lastCharacters);

        assertEquals("Discount code Unable to find a valid discount matching the code entered", apply("NO-SUCH-CODE"));
    }
}
