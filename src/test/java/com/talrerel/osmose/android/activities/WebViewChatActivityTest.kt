/*
 * Checks that WebViewChatActivity loads the URL from ChatLauncher.getChatUrl into its web view,
 * and that a click on the background view finishes the activity.
 */
package com.talrerel.osmose.android.activities

import android.view.View
import android.webkit.WebView
import app.ui.util.ChatLauncher
import com.talrerel.osmose.android.maga.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewChatActivityTest {

    @Test
    fun chatScreenLoadsTheChatPageAndClosesOnItsBackground() {
        val activity = Robolectric.buildActivity(WebViewChatActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)!!

        // lastLoadedUrl is the URL the WebView shadow recorded from the last load call.
        assertEquals(ChatLauncher.getChatUrl(activity), shadowOf(webView).lastLoadedUrl)

        activity.findViewById<View>(R.id.webview_background)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
