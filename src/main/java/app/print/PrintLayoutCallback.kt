package app.print

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import app.print.HtmlPrintClient
import java.io.File

/**
 * Layout callback, that finish the job and calls onDone.
 * Lives in android.print because the callback's constructor is not public outside of it.
 */
internal class PrintLayoutCallback(
	private val client: HtmlPrintClient,
	private val outputFile: File,
	private val adapter: PrintDocumentAdapter
) : PrintDocumentAdapter.LayoutResultCallback() {
	override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
		// Here the save is performed (writing to session)
		outputFile.createNewFile()
		// The descriptor is opened read-write on the file created just above, so an existing file
		// is not truncated before the write.
		val pfd = ParcelFileDescriptor.open(outputFile, ParcelFileDescriptor.MODE_READ_WRITE)
		// The write is started with a result callback that reports the file once it is written.
		adapter.onWrite(
			arrayOf(PageRange.ALL_PAGES),
			pfd,
			CancellationSignal(),
			object : PrintDocumentAdapter.WriteResultCallback() {
				override fun onWriteFinished(pages: Array<PageRange>) {
					// Call onDone's callback
					client.onDone?.invoke(outputFile)
				}

				override fun onWriteFailed(error: CharSequence?) {
					// A failed write is reported with no file
					client.onDone?.invoke(null)
				}
			}
		)
	}
}
