/*
 * Shows a web form in a dialog-style screen and reacts when the page reaches one of two authorized
 * URLs. The companion's start packs the form parameters into the intent, and onCreate reads them
 * back, binds the views, wires the buttons and the outside tap, then calls reloadContent.
 * reloadContent loads the base URL plus the parameters' suffix, with callbacks for the success and
 * failure URLs. Those callbacks and the web view's loading listener all go through refreshButtons.
 * refreshButtons stores the shared state field, which decides whether the main button retries or
 * closes.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView
import com.talrerel.osmose.android.util.views.TalrerelWebView.WebViewLoadingListener
import app.analytics.Analytics
import app.analytics.Analytics2 as AnalyticsEvents
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController
import java.util.HashMap

class WebViewFormActivity : AppCompatActivity(), WebViewLoadingListener {

    private var webviewView: WebviewView? = null
    private var parameters: QuoteController.WebFormParameters? = null
    private var state = WebviewDialogState.IDLE

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is locked before super.onCreate, so the screen is created in the locked
        // orientation.
        AppUtils.lockOrientation(this, true)
        super.onCreate(savedInstanceState)

        // The parameters are read from the key that start writes, so this activity is meant to be
        // opened through start.
        parameters = intent.getSerializableExtra(WEB_FORM_PARAMETERS_KEY) as QuoteController.WebFormParameters
        if (parameters == null) {
            throw IllegalArgumentException("Parameters are not optional !")
        }

        setContentView(R.layout.webview_form_activity)
        val root = findViewById<View>(R.id.webview_background)!!
        val newWebviewView = WebviewView(root)
        // Only FAILURE turns the main button into a retry that reloads and goes back to IDLE; in
        // IDLE or SUCCESS it closes the screen.
        newWebviewView.mainButton.setOnClickListener {
            when (state) {
                WebviewDialogState.FAILURE -> {
                    reloadContent()
                    refreshButtons(WebviewDialogState.IDLE)
                }
                else -> {
                    onBackPressed()
                }
            }
        }
        newWebviewView.secondaryButton.setOnClickListener {
            onBackPressed()
        }

        with(newWebviewView.webview) {
            setLoadingView(newWebviewView.loadingView)
            setLoadingListener(this@WebViewFormActivity)
        }
        // Joins title and subtitle, so a title "Home" with subtitle "Quote" shows "Home - Quote".
        newWebviewView.title.text = "${parameters!!.title} - ${parameters!!.subtitle}"
        webviewView = newWebviewView

        (root.parent as View).setOnClickListener {
            // A tap on the root's parent, the area around the form, closes the screen like the
            // back button.
            onBackPressed()
        }
        reloadContent()
    }

    override fun onDestroy() {
        // Once the holder is cleared, a later refreshButtons or reloadContent call does nothing.
        this.webviewView = null
        super.onDestroy()
    }

    override fun onLoadingStateChanged(isLoading: Boolean) {
        // Re-applies the current state so the enabled flags follow the web view's finished-loading
        // status.
        refreshButtons(state)
    }

    private fun reloadContent() {
        // The state is reset first, so a retry always starts from IDLE until the page reports an
        // outcome again.
        state = WebviewDialogState.IDLE

        // Each authorized URL maps to the action run when the web view reaches it
        val textToCallables = HashMap<String, Optional<Runnable>>()
        textToCallables[AppUtils.getString(this, R.string.sender_webview_success_url)] =
                Optional.of<Runnable>(Runnable { setSuccess() })
        textToCallables[AppUtils.getString(this, R.string.sender_webview_failure_url)] =
                Optional.of<Runnable>(Runnable { setFailureWithRetry() })

        webviewView?.let {
            // The loaded URL is the main URL string with the parameters' urlSuffix appended;
            // reaching either mapped URL runs its callback.
            it.webview.loadWithAuthorizedUrls(AppUtils.getString(it, R.string.sender_webview_main_url) + parameters!!.urlSuffix, textToCallables)
        }
    }

    private fun setSuccess() {
        // The analytics event is sent only on the success URL, not on failure or cancel.
        Analytics.sendBasicEvent(AnalyticsEvents.EventActions.SEND_WEB_FORM)
        refreshButtons(WebviewDialogState.SUCCESS)
    }

    private fun setFailureWithRetry() {
        refreshButtons(WebviewDialogState.FAILURE)
    }

    /**
     * State changes only while the view holder exists; after onDestroy the call is ignored and the
     * state stays as it was.
     */
    private fun refreshButtons(newState: WebviewDialogState) {
        val webviewView = this.webviewView
        if (webviewView != null) {
            state = newState

            val mainText: String
            var mainEnabled = true
            var secondaryText: String? = null
            var secondaryEnabled = false

            when (state) {
                WebViewFormActivity.WebviewDialogState.IDLE -> {
                    mainText = AppUtils.getString(webviewView, android.R.string.cancel)
                }
                WebViewFormActivity.WebviewDialogState.SUCCESS -> {
                    mainText = AppUtils.getString(webviewView, R.string.close)
                    // Close and Retry stay disabled until the page has finished loading;
                    // onLoadingStateChanged calls this again to enable them.
                    mainEnabled = webviewView.webview.hasFinishedLoading()
                }
                WebViewFormActivity.WebviewDialogState.FAILURE -> {
                    mainText = AppUtils.getString(webviewView, R.string.retry)
                    mainEnabled = webviewView.webview.hasFinishedLoading()
                    secondaryText = AppUtils.getString(webviewView, android.R.string.cancel)
                    secondaryEnabled = true
                }
                else -> throw IllegalArgumentException("Unsupported state : $state")
            }
            webviewView.mainButton.text = mainText
            webviewView.mainButton.isEnabled = mainEnabled
            TalrerelAnimator.animate(webviewView.mainButton, TransitionType.ALPHA_IN).start()

            // In IDLE and SUCCESS the secondary text is null and the button fades out; only
            // FAILURE shows a Cancel button.
            webviewView.secondaryButton.text = secondaryText
            webviewView.secondaryButton.isEnabled = secondaryEnabled
            TalrerelAnimator.animate(webviewView.secondaryButton, if (secondaryText != null) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT).start()
        }
    }

    internal enum class WebviewDialogState {
        FAILURE,
        IDLE,
        SUCCESS
    }

    /**
     * Each view is looked up once, on first access, and the lookup fails with an exception if the
     * layout lacks that id.
     */
    protected class WebviewView(root: View) : FragmentViewContent(root) {
        internal val webview by lazy {
            findView<TalrerelWebView>(R.id.webview)!!
        }
        internal val title by lazy {
            findView<TalrerelTextView>(R.id.webviewform_title)!!
        }
        internal val mainButton by lazy {
            findView<TalrerelButton>(R.id.webviewform_button_main_button)!!
        }
        internal val secondaryButton by lazy {
            findView<TalrerelButton>(R.id.webviewform_button_secondary_button)!!
        }
        internal val loadingView by lazy {
            findView<View>(R.id.webview_loading)!!
        }
    }

    companion object {
        private const val WEB_FORM_PARAMETERS_KEY = "WebFormParametersKey"
        fun start(parent: Activity, urlParameters: QuoteController.WebFormParameters) {
            parent.startActivity(Intent(parent, WebViewFormActivity::class.java).apply {
                putExtra(WEB_FORM_PARAMETERS_KEY, urlParameters)
            })
            // Uses the same fade as onBackPressed, so opening and closing look alike.
            parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
