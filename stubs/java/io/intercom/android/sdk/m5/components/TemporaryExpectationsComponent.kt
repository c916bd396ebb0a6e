// Stands in for the TemporaryExpectationsComponent composable of the Intercom Android SDK (not
// served at this name): the line telling when the team usually replies, described by its text.
package io.intercom.android.sdk.m5.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun TemporaryExpectationsComponent(expectationsText: String) {
    Box(Modifier.fillMaxWidth().semantics { contentDescription = expectationsText })
}
