// Stands in for the TemporaryExpectationsComponent composable of the Intercom Android SDK (not
// served at this name): the line telling when the team usually replies, shown as its text.
package io.intercom.android.sdk.m5.components

import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun TemporaryExpectationsComponent(expectationsText: String) {
    AndroidView(factory = { TextView(it) }, modifier = Modifier.fillMaxWidth(), update = { it.text = expectationsText })
}
