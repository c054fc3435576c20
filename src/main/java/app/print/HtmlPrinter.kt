package app.print

import android.app.Activity
import android.os.Build
import java.io.File

/**
 * A converter `WebView` to PDF or to print
 */
internal object HtmlPrinter {
	/**
	 * True if the device is compatible with printing
	 */
	private val printCompatible: Boolean by lazy {
		// Printing to a PDF through createPrintDocumentAdapter(title) requires API 21 or higher,
		// so older devices report false here.
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
	}

	/**
	 * Print given HTML document via the system's print activity.
	 */
	@Suppress("unused")
	fun printHtml(activity: Activity, toPrint: String) {
		HtmlPrintClient(activity).loadHtml(toPrint, null)
	}

	/**
	 * Save an HTML document as PDF on disk. This will work only with Lollipop and up.
	 */
	fun saveHtmlAsPdf(activity: Activity, toSave: String, outputFile: File, onDone: (File?) -> Unit) {
		// onDone receives null when the device is below Lollipop or the write fails, otherwise the
		// output file once it is written.
		HtmlPrintClient(activity, outputFile = outputFile).loadHtml(toSave, onDone)
	}

	/**
	 * True if the device is compatible with printing
	 */
	fun isPrintCompatible(): Boolean {
		return printCompatible
	}
}
