// Stands in for TeamPresenceState of the Intercom Android SDK (not served at this name): the
// support team a chat sheet presents, here as the teammates' names.
package io.intercom.android.sdk.views.holder

class TeamPresenceState(val teammateNames: List<String>)
