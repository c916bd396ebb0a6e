package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static beltanex.android.app.ScreenTestSupport.tapRow;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import beltanex.android.app.activities.LiveStreamingActivity;
import beltanex.android.app.activities.LiveStreamingListActivity;
import standin.StandInServer;

/** Live shopping: the list of the shop's streams, opening one, and chatting in it. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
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
    public void theListOpensAStreamWhoseChatTakesAMessage() {
        startApp();
        LiveStreamingListActivity list = Robolectric.buildActivity(LiveStreamingListActivity.class).setup().get();
        awaitText(list, "Upcoming Streams");
        awaitText(list, "Coffee tasting");
        tapRow(awaitText(list, "Autumn collection live"));
        Intent open = nextScreen(list);
        assertEquals(LiveStreamingActivity.class.getName(), open.getComponent().getClassName());

        LiveStreamingActivity stream = Robolectric.buildActivity(LiveStreamingActivity.class, open).setup().get();
        awaitText(stream, "You are watching");
        ((EditText) stream.findViewById(R.id.live_stream_chat_input)).setText("Is the jacket waterproof?");
        stream.findViewById(R.id.live_stream_chat_send).performClick();
        RecyclerView chatList = stream.findViewById(R.id.live_stream_chat_list);
        await(() -> findText(chatList, "Is the jacket waterproof?") != null);
        assertEquals("", ((EditText) stream.findViewById(R.id.live_stream_chat_input)).getText().toString());
        List<Map<String, Object>> chat = server.state().chats.get("71");
        assertEquals(1, chat.size());
        assertEquals(StandInServer.SHOP_HOST + "-guest", chat.get(0).get("user_id"));
    }
}
