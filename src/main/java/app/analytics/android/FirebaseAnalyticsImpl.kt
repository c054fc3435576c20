/*
 * Wraps the Firebase Analytics instance that logs shortcut selections, generic events, the user id
 * and user properties. Collection is switched off as soon as the wrapper is built, and
 * AnalyticsImpl.configure later turns it on only when both the app resource and the stored
 * preference allow it.
 */
package app.analytics.android

import android.content.Context
import android.os.Bundle
import app.analytics.Analytics2
import com.google.common.base.Optional
import com.google.firebase.analytics.FirebaseAnalytics
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut

/** Gives access to Firebase Android specifics **/
internal class FirebaseAnalyticsImpl(appContext: Context) : AnalyticsImpl.AnalyticsApi,
                                                            Analytics2 {

    val firebaseAnalytics = FirebaseAnalytics.getInstance(appContext)

    init {
        firebaseAnalytics.setAnalyticsCollectionEnabled(false)
    }

    fun selectShortcut(shortcut: HomePageShortcut) {
        val bundle = Bundle()
        // The shortcut title is the item id, so shortcuts with the same title are reported as one
        // item.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, shortcut.title)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "shortcut")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    override fun onUserIdChanged(userId: Optional<String>) {
        // An absent id becomes null, which clears the user id.
        firebaseAnalytics.setUserId(userId.orNull())
    }

    override fun sendFirebaseEvent(eventData: Analytics2.FirebaseEventData) {
        Bundle().apply {
            // String entries are put first and long entries after them, so a key present in both
            // maps ends up holding the long value.
            eventData.stringValues.forEach { putString(it.key, it.value) }
            eventData.longValues.forEach { putLong(it.key, it.value) }
        }.let { firebaseAnalytics.logEvent(eventData.eventName, it) }
    }

    override fun setUserProperty(name: String, value: String) {
        firebaseAnalytics.setUserProperty(name, value)
    }
}
