/*
 * Checks live shopping end to end on one StandInServer shared by the class. The path starts at a
 * collection, adds an item and opens the cart, where the live button must not overlap the order
 * bar. Tapping the button opens the streams list, and a stream's chat shows a sent message
 * together with the sender's name. Every screen is opened from the intent the previous one
 * started, so the steps must run in this order.
 */
package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.drawn;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.layOut;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tap;
import static beltanex.android.app.cart.CartTestSupport.addToCart;
import static beltanex.android.app.cart.CartTestSupport.openCart;
import static beltanex.android.app.catalog.CatalogApp.openCollection;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Live shopping: a stream in progress shows the live button, clear of the screen's bottom bar, which opens the shop's streams; a stream's chat takes a message under the sender's name. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
    /**
     * Started once before the class and stopped after it, so every test in the class sees the same
     * server state.
     */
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
    public void theLiveButtonOpensTheStreamsAndAStreamsChatShowsWhoWrote() {
        Activity products = openCollection(startApp(), "Accessories");
        addToCart(products, "Canvas Tote");
        Activity screen = openCart(products);
        // The live button appears only after the cart loads, so the test waits for its text before
        // measuring anything.
        awaitText(screen, "Live");
        // the button keeps clear of the screen's bottom bar
        View root = screen.getWindow().getDecorView();
        // Without this layout pass the views have no size, and both rectangles below would be
        // empty and never intersect, so the check would pass for nothing.
        layOut(root);
        View live = screen.findViewById(R.id.layout_live_Streaming_button);
        // Both rectangles are in the decor view's coordinates, so they can be compared directly.
        // For example, a button ending at y=1900 and an order bar starting at y=1900 share no
        // pixels, which passes.
        assertFalse(Rect.intersects(drawn(live, root), drawn(screen.findViewById(R.id.layout_place_order), root)));
        tap(live);
        // The tap only records a started intent; open builds that screen as the system would.
        Activity list = open(nextScreen(screen));
        awaitText(list, "Upcoming Streams");
        awaitText(list, "Coffee tasting");

        // The stream row is tapped and its screen opened only after the list shows it; "You are
        // watching" then confirms the stream screen has loaded.
        Activity stream = openRow(list, "Autumn collection live");
        awaitText(stream, "You are watching");
        ((EditText) stream.findViewById(R.id.live_stream_chat_input)).setText("Is the jacket waterproof?");
        // The input was filled with setText rather than key events, so the send button must read
        // the field's text as it stands.
        tap(stream.findViewById(R.id.live_stream_chat_send));
        // The message reaches the list only after the send round trip, hence the wait rather than
        // a direct check.
        await(() -> findText(stream.findViewById(R.id.live_stream_chat_list), "Is the jacket waterproof?") != null);
        // findText matches whole texts exactly, so the sender's name must be a TextView of its own
        // inside the chat list.
        assertNotNull("the sender's name", findText(stream.findViewById(R.id.live_stream_chat_list), "guest"));
    }
}
