/*
 * Tracks page loads in a WebView and intercepts chosen URLs. The client installed by initialize
 * turns page start and finish into the loading flag, the loading view's visibility and listener
 * calls, and it sends every navigation through handleUrl. The loading and finished flags together
 * answer hasFinishedLoading.
 */
package com.talrerel.osmose.android.util.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.common.base.Optional

/**
 * Web view of the app: shows a loading view while a page loads, tells a [WebViewLoadingListener]
 * about it, reports page changes to a [PageChangeListener], and runs the action bound to an
 * authorized URL when navigation reaches it.
 */
open class TalrerelWebView : WebView {

    interface PageChangeListener {
        fun onPageChanged(url: String?) {}
    }

    interface WebViewLoadingListener {
        fun onLoadingStateChanged(isLoading: Boolean)
    }

    private var loadingView: View? = null
    private var loadingListener: WebViewLoadingListener? = null
    private var pageChangeListener: PageChangeListener? = null
    /**
     * Keys are URL prefixes; an absent Optional blocks the URL without running anything.
     */
    private var authorizedUrls: Map<String, Optional<Runnable>> = emptyMap()
    private var loading = false
    private var finished = false

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initialize() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            // Both overloads route to handleUrl, so newer and older Android versions intercept
            // alike; returning true stops the WebView from loading the URL.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleUrl(request.url.toString())

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                setLoading(true)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // finished is set before the loading flag drops, so a listener told of the change
                // already sees hasFinishedLoading as true.
                finished = true
                setLoading(false)
                pageChangeListener?.onPageChanged(url)
            }
        }
    }

    /** An authorized URL runs its action (when present) and is not loaded. */
    private fun handleUrl(url: String): Boolean {
        // A key matches every URL that starts with it, including one with a query added; with no
        // match the URL loads as usual.
        val action = authorizedUrls.entries.firstOrNull { url.startsWith(it.key) }?.value ?: return false
        if (action.isPresent) action.get().run()
        return true
    }

    private fun setLoading(isLoading: Boolean) {
        loading = isLoading
        loadingView?.visibility = if (isLoading) View.VISIBLE else View.GONE
        loadingListener?.onLoadingStateChanged(isLoading)
    }

    fun loadPage(url: String, headers: Map<String, String>) {
        // Cleared so that hasFinishedLoading stays false until this page is done.
        finished = false
        loadUrl(url, headers)
    }

    fun loadWithAuthorizedUrls(url: String, urls: Map<String, Optional<Runnable>>) {
        // Copied, so later changes to the caller's map have no effect; the page loads with no
        // extra headers.
        authorizedUrls = HashMap(urls)
        loadPage(url, HashMap())
    }

    fun hasFinishedLoading(): Boolean = finished && !loading

    fun setLoadingView(view: View?) {
        loadingView = view
        // Set to match the current state, so a view set during a load shows at once.
        view?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun setLoadingListener(listener: WebViewLoadingListener?) {
        loadingListener = listener
    }

    fun setPageChangeListener(listener: PageChangeListener?) {
        pageChangeListener = listener
    }
}
