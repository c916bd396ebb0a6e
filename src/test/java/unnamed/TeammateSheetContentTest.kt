package unnamed

import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import beltanex.android.app.activities.ForceMaintenanceActivity
import io.intercom.android.sdk.views.holder.TeamPresenceState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The support chat sheet: the team's avatars, and the reply-time line only when there is one. */
@RunWith(RobolectricTestRunner::class)
class TeammateSheetContentTest {

    @Test
    fun theSheetShowsTheTeamAndTheReplyTimeOnlyWhenGiven() {
        val activity = Robolectric.buildActivity(ForceMaintenanceActivity::class.java).setup().get()
        val view = ComposeView(activity)
        activity.setContentView(view)
        var expectations by mutableStateOf<String?>("We usually reply in a few hours")
        view.setContent {
            TeammateSheetContent(teamPresenceState = TeamPresenceState(listOf("Ann", "Bob")), expectationsText = expectations)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("Ann", "Bob", "We usually reply in a few hours"), descriptions(view))

        expectations = null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("Ann", "Bob"), descriptions(view))
    }

    private fun descriptions(view: ComposeView): List<String> {
        val out = ArrayList<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { out.addAll(it) }
            node.children.forEach { walk(it) }
        }
        walk((view.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
        return out
    }
}
