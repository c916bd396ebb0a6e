// Stands in for the TeamPresenceAvatars composable of the Intercom Android SDK (not served at this
// name): one round avatar per teammate, in a row, each described by the teammate's name.
package io.intercom.android.sdk.views.holder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun TeamPresenceAvatars(teamPresenceState: TeamPresenceState) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        for (name in teamPresenceState.teammateNames) {
            // Each teammate is drawn here as a plain grey circle, whereas the SDK's avatars show a
            // picture or initials.
            Box(Modifier.size(32.dp).semantics { contentDescription = name }.drawBehind { drawCircle(Color.LightGray) })
        }
    }
}
