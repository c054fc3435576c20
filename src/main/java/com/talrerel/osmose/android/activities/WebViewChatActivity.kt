/*
 * Shows a chat page in a TalrerelWebView over a background view, with the orientation locked
 * first. The URL comes from the chat_url string resource. A separate loading view is handed to the
 * web view, and tapping the background closes the screen through back handling.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewChatActivity : AppCompatActivity() {

    /**
     * AppUtils.lockOrientation is called before super.onCreate, so whatever it sets up is in place before the base
     * activity starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtils.lockOrientation(this, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_chat_activity)
        // The !! makes onCreate throw if the layout has no webview_background view. The super@
        // qualifier sends the tap straight to AppCompatActivity's back handling.
        findViewById<View>(R.id.webview_background)!!.setOnClickListener {
            super@WebViewChatActivity.onBackPressed()
        }

        val webview = findViewById<TalrerelWebView>(R.id.webview)!!
        webview.loadPage(AppUtils.getString(this, R.string.chat_url), HashMap())
        val loadingView = findViewById<View>(R.id.webview_loading)
        webview.setLoadingView(loadingView)

    }
}
