/*
 * Renders TeammateSheetContent in a ComposeView on a Robolectric activity and reads its shown text
 * twice. expectations is Compose state, so setting it to null recomposes the same content, and
 * each idle call advances time before shown(view) is read. Both checks compare the whole shown
 * list, so the reply-time text must be the only text the sheet shows here, and nothing at all once
 * it is null.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import beltanex.android.app.ScreenTestSupport.idle
import beltanex.android.app.ScreenTestSupport.shown
import io.intercom.android.sdk.views.holder.TeamPresenceState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/** The support chat sheet shows the reply-time line it is given, and none when it is given none. */
@RunWith(RobolectricTestRunner::class)
class TeammateSheetContentTest {

    @Test
    fun theSheetShowsTheReplyTimeOnlyWhenGiven() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity)
        activity.setContentView(view)
        var expectations by mutableStateOf<String?>("We usually reply in a few hours")
        view.setContent {
            TeammateSheetContent(teamPresenceState = TeamPresenceState(listOf("Ann", "Bob")), expectationsText = expectations)
        }
        idle(Duration.ofMillis(100))
        assertEquals(listOf("We usually reply in a few hours"), shown(view))

        expectations = null
        idle(Duration.ofMillis(100))
        assertEquals(emptyList<String>(), shown(view))
    }
}
