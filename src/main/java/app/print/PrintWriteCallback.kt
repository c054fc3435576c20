package app.print

import android.print.PrintDocumentAdapter

/**
 * This WriteResultCallback class just ignores the write results.
 */
internal class PrintWriteCallback : PrintDocumentAdapter.WriteResultCallback()
