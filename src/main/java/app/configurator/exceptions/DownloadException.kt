/*
 * IOException subclass whose companion checks a whole cause chain.
 */
package app.configurator.exceptions

import java.io.IOException

/** A file of the catalog could not be downloaded. */
class DownloadException(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        /** True when the error, or one of its causes, is a failed download or transfer. */
        @JvmStatic
        fun isDownloadError(error: Throwable?): Boolean {
            var current = error
            while (current != null) {
                // DownloadException is itself an IOException, so any IOException in the chain,
                // such as a FileNotFoundException, gives true. A null error gives false.
                if (current is DownloadException || current is IOException) return true
                current = current.cause
            }
            return false
        }
    }
}
