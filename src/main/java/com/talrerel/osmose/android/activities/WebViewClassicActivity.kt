/*
 * Shows the web_link page in a TalrerelWebView placed in the base activity's content frame.
 * Previous and Next buttons, and the Back key, move through the web view's history. The webView
 * field is set once in onCreate and then read by the click listeners and onKeyDown. onStart marks
 * the WEB_LINK drawer item.
 */
package com.talrerel.osmose.android.activities

import app.activities.base.BaseActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import app.navigation.model.NavigationDrawerItem
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView

/**
 * An activity that displays an HTML page using a [WebView]. Previous and Next buttons
 * navigate backward and forward in the visited pages.
 */
class WebViewClassicActivity : BaseActivity() {
    /**
     * Null until onCreate finds the view. The listeners and onKeyDown null-check it before use.
     */
    var webView: TalrerelWebView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtils.lockOrientation(this, false, 2)
        super.onCreate(savedInstanceState)
        // The activity title is cleared, and the page heading is shown in webview_title instead.
        title = ""

        // The layout is inflated into the content frame of the activity.
        val parent = findViewById<ViewGroup>(R.id.content_frame)
        this.layoutInflater.inflate(R.layout.webview_classic_activity, parent, true)
        val titleView = findViewById<TalrerelTextView>(R.id.webview_title)
        titleView?.text = AppUtils.getString(this, R.string.website_in_menu)

        this.webView = findViewById<TalrerelWebView>(R.id.webview)

        // The !! makes onCreate throw if the inflated layout is missing either navigation button.
        val previous = findViewById<TalrerelImageButton>(R.id.webview_previous)!!
        previous.setOnClickListener { webView?.goBack() }

        val next = findViewById<TalrerelImageButton>(R.id.webview_next)!!
        next.setOnClickListener { webView?.goForward() }

        // run calls loadPage, initialize, setLoadingView and setPageChangeListener on the web view
        // in that order. The !! throws if R.id.webview was not found.
        webView!!.run {
            loadPage(AppUtils.getString(this@WebViewClassicActivity, R.string.web_link), HashMap())
            this.initialize()

            val loadingView = this@WebViewClassicActivity.findViewById<View>(R.id.webview_loading)
            this.setLoadingView(loadingView)

            this.setPageChangeListener(object : TalrerelWebView.PageChangeListener {

            })
        }

    }


    /**
     * Back steps through page history before leaving the screen. For example, after the start page
     * and one followed link, the first Back returns to the start page and gives true. Once
     * canGoBack is false, the key goes to super for normal handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView!!.canGoBack()) {
            webView?.goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }

    /**
     * Passes the WEB_LINK drawer item to refreshDrawerSelectionOf before calling super.onStart.
     */
    override fun onStart() {
        refreshDrawerSelectionOf(NavigationDrawerItem.getInstance(NavigationDrawerItem.NavigationItemType.WEB_LINK))
        super.onStart()
    }

    companion object {
        /**
         * Starts the activity with a plain intent that has no extras. The page to load always
         * comes from the web_link resource.
         */
        fun launch(parent: Activity) =
            parent.startActivity(Intent(parent, WebViewClassicActivity::class.java))
    }
}
