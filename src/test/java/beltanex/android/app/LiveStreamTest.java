package beltanex.android.app;

import static beltanex.android.app.ScreenTestSupport.await;
import static beltanex.android.app.ScreenTestSupport.awaitText;
import static beltanex.android.app.ScreenTestSupport.findText;
import static beltanex.android.app.ScreenTestSupport.nextScreen;
import static beltanex.android.app.ScreenTestSupport.open;
import static beltanex.android.app.ScreenTestSupport.openFeature;
import static beltanex.android.app.ScreenTestSupport.openRow;
import static beltanex.android.app.ScreenTestSupport.startApp;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Live shopping: a stream in progress shows the live button, which opens the shop's streams; a stream's chat takes a message under the sender's name. */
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
    public void theLiveButtonOpensTheStreamsAndAStreamsChatShowsWhoWrote() {
        Activity screen = openFeature(startApp(), "Account");
        awaitText(screen, "Live");
        screen.findViewById(R.id.layout_live_Streaming_button).performClick();
        Activity list = open(nextScreen(screen));
        awaitText(list, "Upcoming Streams");
        awaitText(list, "Coffee tasting");

        Activity stream = openRow(list, "Autumn collection live");
        awaitText(stream, "You are watching");
        ((EditText) stream.findViewById(R.id.live_stream_chat_input)).setText("Is the jacket waterproof?");
        stream.findViewById(R.id.live_stream_chat_send).performClick();
        await(() -> findText(stream.findViewById(R.id.live_stream_chat_list), "Is the jacket waterproof?") != null);
        assertNotNull("the sender's name", findText(stream.findViewById(R.id.live_stream_chat_list), "guest"));
    }
}
