package app.print

import android.app.Activity
import android.content.Context
import android.os.Build
import android.print.PrintAttributes
import app.print.PrintLayoutCallback
import android.print.PrintManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import java.io.File

internal class HtmlPrintClient(
	private val activity: Activity,
	private val landscape: Boolean = false,
	private val outputFile: File? = null
) : WebViewClient() {

	/**
	 * Callback that is called with the destination save file (can be null) when the process is finished (or failed).
	 */
	var onDone: ((File?) -> Unit)? = null

	/**
	 * Creating the WebView needs the Activity context and has to happen on the UI thread.
	 */
	private val webView: WebView = WebView(activity)

	/**
	 * The client registers itself so that onPageFinished fires for its own WebView.
	 */
	init {
		// Internal callback: will perform the print / pdf save
		webView.webViewClient = this
	}

	/**
	 * Loads the HTML document to transform it
	 * @param onDone callback called when the process is done, with the null file if error, or the destination File if done.
	 */
	fun loadHtml(toPrint: String, onDone: ((File?) -> Unit)?) {
		// Save callback
		this.onDone = onDone

		// Load document in WebView
		webView.loadDataWithBaseURL(null, toPrint, "text/HTML", "UTF-8", null)
	}

	// Called once the HTML has finished loading: saves it as PDF if an output file is set, else prints it.
	override fun onPageFinished(view: WebView, url: String) {

		// Title
		val title = AppUtils.getString(activity, R.string.app_name) + " Document"

		// Choose of A4 size and landscape / portrait
		val mediaSize =
			if (landscape) PrintAttributes.MediaSize.ISO_A4.asLandscape()
			else PrintAttributes.MediaSize.ISO_A4.asPortrait()

		// Print attributes: media size, 600 dpi, no margins
		val attr = PrintAttributes.Builder().apply {
			setMediaSize(mediaSize)
			// The two "talrerel" strings are the resolution's id and label, and 600 by 600 is
			// the dpi.
			setResolution(PrintAttributes.Resolution("talrerel", "talrerel", 600, 600))
			setMinMargins(PrintAttributes.Margins.NO_MARGINS)
		}.build()

		// A set output file means a PDF save; otherwise the system print dialog opens.
		if (outputFile != null) {
			if (HtmlPrinter.isPrintCompatible()) {
				val adapter = view.createPrintDocumentAdapter(title)
				// Only the layout callback is passed, and that callback goes on to start the write
				// itself.
				adapter.onLayout(null, attr, null, PrintLayoutCallback(this, outputFile, adapter), null)
			} else {
				// Below Lollipop no PDF can be produced, so the caller is told with a null file.
				onDone?.invoke(null)
			}
		} else {
			// Without a PrintManager the method returns silently, and onDone is not invoked.
			val printManager = activity.getSystemService(Context.PRINT_SERVICE) as? PrintManager ?: return
			printManager.print(
				title,
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webView.createPrintDocumentAdapter(title)
				} else {
					@Suppress("DEPRECATION")
					webView.createPrintDocumentAdapter()
				},
				attr
			)
		}
	}

	/**
	 * Returning false lets the WebView load every navigation itself.
	 */
	override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
		return false
	}
}
