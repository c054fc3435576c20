/*
 * Implements the analytics interface with empty methods, so Firebase events, user id changes and
 * user properties are all dropped.
 */
package app.settings

import app.analytics.Analytics2
import com.google.common.base.Optional

open class NoOpEventListener : Analytics2 {
    override fun sendFirebaseEvent(eventData: Analytics2.FirebaseEventData) {
    }

    override fun onUserIdChanged(userId: Optional<String>) {
    }

    override fun setUserProperty(name: String, value: String) {
    }
}
