/*
 * Stacks a team presence avatar row above an optional expectations message in one vertical column,
 * 16 dp apart.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.intercom.android.sdk.m5.components.TemporaryExpectationsComponent
import io.intercom.android.sdk.views.holder.TeamPresenceAvatars
import io.intercom.android.sdk.views.holder.TeamPresenceState

@Composable
fun TeammateSheetContent(
    modifier: Modifier = Modifier,
    teamPresenceState: TeamPresenceState,
    expectationsText: String? = null
) {
    // The caller's modifier applies only to this outer Column.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        TeamPresenceAvatars(teamPresenceState = teamPresenceState)
        // With a null expectationsText only the avatars render, and no gap appears because
        // spacedBy adds space only between children.
        if (expectationsText != null) {
            TemporaryExpectationsComponent(expectationsText)
        }
    }
}
