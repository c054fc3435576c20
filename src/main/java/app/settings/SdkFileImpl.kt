/*
 * Provides Android file operations for the provider base class, rooted in the app's internal files
 * directory, which is created at construction if it is missing. The companion resolves the
 * internal, external, download, picture and cache locations; the download and picture folders use
 * a sanitised subfolder name, taken from custom strings when a hook is set. Downloads go through
 * the shared HTTP client into a target file, with debug switches that can reduce the request to
 * headers only or force a cache URL to fail. Deletes run a recursive shell remove, drain its
 * output on helper threads, and fall back to the base delete on error.
 */
package app.settings

import android.content.Context
import android.os.Environment
import android.util.Log
import app.download.DocumentFiles
import app.download.FileProviderImpl
import app.ui.util.DebugUtils
import app.util.AppUtils
import com.google.common.base.Optional
import com.google.common.collect.Sets
import com.google.common.io.ByteStreams
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import catalog.logs.CameraError
import app.datalayer.AppSession
import errors.ErrorCodeException
import errors.StorageFullException
import okhttp3.Request
import sdk.TalrerelSdk
import sdk.PermissionStrings
import sdk.http.HttpClientHolder
import sdk.prefs.PrefsHolder
import text.PreferenceHookHolder
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL

/**
 * Android implementation of FileProviderImpl
 */
open class SdkFileImpl(private val context: Context) : FileProviderImpl(internalDirectory(context).apply { if (!exists()) mkdirs() }) {
    companion object {
        fun internalDirectory(context: Context): File {
            return context.filesDir
        }

        /** Root of the SDK's files: the internal storage root the provider works in. */
        fun sdkDirectory(context: Context): File = internalDirectory(context)

        /* Public downloads folder, optionally with the application subfolder. */
        fun downloadDirectory(context: Context, subFolder: Boolean): File {
            var downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // Without the subfolder this is the shared public downloads folder; with it, it is a
            // child folder of that, named after the application. Nothing is created here.
            if (subFolder) {
                downloadDir = File(downloadDir, AppUtils.safeFileName(subfolderName(context)))
            }
            return downloadDir
        }

        /** Where the application files are kept now. */
        fun currentDirectory(context: Context): File = internalDirectory(context)

        /** Where earlier versions kept the application files: the external files directory. */
        fun previousDirectory(context: Context): File? = externalFilesDirectory(context)

        /** The catalog cache database file. */
        fun cacheFile(context: Context): File = context.getDatabasePath(CACHE_FILE_NAME)

        /** The catalog cache database file of earlier versions, in the previous directory. */
        fun previousCacheFile(context: Context): File? = previousDirectory(context)?.let { File(it, CACHE_FILE_NAME) }

        private const val CACHE_FILE_NAME = "catalog_cache.db"

        /**
         * This can be null when shared storage is unavailable, and previousDirectory and
         * previousCacheFile pass that null on to their callers.
         */
        fun externalFilesDirectory(context: Context): File? {
            return context.getExternalFilesDir(null)
        }

        /**
         * This is always the application subfolder of the public pictures folder, with no general
         * variant. externalDirectoryFor creates it when needed.
         */
        fun pictureDirectory(context: Context): File {
            val picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            return File(picDir, AppUtils.safeFileName(subfolderName(context)))
        }

        /* Subfolder name, looked up through the custom strings when they are set. */
        private fun subfolderName(context: Context): String {
            val stringId = PermissionStrings.subfolder
            // With a custom strings hook set, the customised text is preferred, and the resource
            // string is used only when AppUtils.getString yields null.
            return if (PreferenceHookHolder.getHook() != null) {
                AppUtils.getString(context, stringId) ?: context.getString(stringId)
            } else {
                context.getString(stringId)
            }
        }
    }

    // Clears the internal cache directory and, when the platform provides one, the external cache
    // directory, both through the model's file provider.
    override fun clearFileCache() {
        Model.files().delete(context.cacheDir.absolutePath)
        context.externalCacheDir?.let {
            Model.files().delete(it.absolutePath)
        }
    }

    override fun download(documentId: Optional<Long>, url: String, absoluteFilePath: String) {
        val fileUrl = URL(url)
        val file = File(absoluteFilePath)
        if (TalrerelSdk.IS_DEBUG) {
            Log.d("FileProvider", "Will download ${fileUrl} on thread ${Thread.currentThread().id}")
        }
        // Any earlier file at the path is removed first, so after a header-only or failed request
        // nothing stale remains at absoluteFilePath.
        file.delete()
        val requestBuilder = Request.Builder().url(fileUrl)
        val enableDebugDownload = ModelConfiguration.enableDebugDownload
        val glob = PrefsHolder.editor
        // in debug mode, outside of a loading phase, only the headers are requested
        val load = if (glob != null && DebugUtils.isDebugModeEnabled) {
            // When the activity callbacks or their loading flag are null, headRequestsOnly
            // decides. For example, headRequestsOnly true gives load false, and the request
            // becomes a HEAD.
            TalrerelApplication.helpers.activityCallbacks?.isLoading ?: !DebugUtils.headRequestsOnly
        } else {
            true
        }
        if (!load) {
            requestBuilder.head()
        }
        // Blocks the calling thread until the response headers arrive.
        val response = HttpClientHolder.client().newCall(requestBuilder.build()).execute()

        var responseOK = response.isSuccessful
        // A header-only response has no content to copy, but its body is still closed to release
        // the connection.
        if (!load) response.body()?.close()
        if (enableDebugDownload && url.contains("/cache/")) {
            // in case of cache search, we return file not found
            responseOK = false
        }
        if (responseOK) {
            if (load) {
                // The target file is written only after a successful full request, and the body is
                // streamed into it rather than held in memory.
                val output = BufferedOutputStream(FileOutputStream(file))
                val input = BufferedInputStream(response.body()!!.byteStream())
                try {
                    @Suppress("UnstableApiUsage")
                    ByteStreams.copy(input, output)
                    output.flush()
                    if (TalrerelSdk.IS_DEBUG) {
                        Log.d("FileProvider", "Successfuly downloaded ${fileUrl} on thread ${Thread.currentThread().id}")
                    }
                } catch (e: Exception) {
                    file.delete()
                    // Disk-full errors are recognised by the ENOSPC text in the IOException
                    // message and wrapped in StorageFullException. Other errors are rethrown
                    // unchanged, after the partial file has been deleted.
                    if (e is IOException && e.message?.contains("ENOSPC") == true) {
                        throw StorageFullException(e)
                    } else {
                        throw e
                    }
                } finally {
                    // Runs whether or not the copy succeeded, closing the file, the body stream
                    // and then the body itself.
                    output.close()
                    input.close()
                    response.body()!!.close()
                }
            }
        } else {
            response.body()?.close()
            val errorMessage = StringBuilder(50)
            // The forced cache failure reports 404 instead of the real status. For example, a 200
            // response for a URL containing /cache/ becomes "Http error 404".
            val errorCode = if (enableDebugDownload && url.contains("/cache/")) 404 else response.code()
            errorMessage.append("Http error ").append(errorCode)
            errorMessage.append(". Cannot download file : ").append(fileUrl.toString())
            //We should log additional infos about the document
            if (documentId.isPresent()) {
                // Only the first document returned is described, and an id that matches no
                // document adds nothing to the message.
                val documents = AppSession.dataLayer().documentData().getDocumentsByIds(Sets.newHashSet(documentId.get()))
                if (!documents.isEmpty()) {
                    errorMessage.append('\n')
                    errorMessage.append(DocumentFiles.describe(documents[0]))
                }
            }
            // The HTTP status, or the forced 404, travels as the exception's error code together
            // with the assembled message.
            throw ErrorCodeException(errorCode, errorMessage.toString())
        }
    }

    // Maps the three supported directory types to folders and creates them if absent. Any other
    // type, or a folder that cannot be made, raises IllegalArgumentException.
    override fun externalDirectoryFor(directoryType: ExternalDirectoryType): String {
        val checkedDirectory = when (directoryType) {
            ExternalDirectoryType.DOWNLOADS -> downloadDirectory(context, true)
            ExternalDirectoryType.DOWNLOADS_GENERAL -> downloadDirectory(context, false)
            ExternalDirectoryType.SCREENSHOTS -> pictureDirectory(context)
            else -> throw IllegalArgumentException("Unsuported directory type : " + directoryType)
        }
        if (!checkedDirectory.exists() && !checkedDirectory.mkdirs()) {
            throw IllegalArgumentException("Cannot create external directory : " + checkedDirectory.absolutePath)
        }
        return checkedDirectory.absolutePath
    }

    // Paths that do not exist are ignored. The path reaches sh as $1, with -- filling $0, so rm
    // receives it as one quoted word.
    public override fun delete(file: String) {
        if (File(file).exists()) {
            val runtime = Runtime.getRuntime()
            try {
                // POSIX shell recursive delete
                @Suppress("ExecRuntime")
                val process = runtime.exec(arrayOf("sh", "-c", "rm -r \"\$1\"", "--", file))
                // drain both output streams of the process
                StreamGobbler(process.errorStream).start()
                // Both streams are read so that rm cannot stall on a full pipe before waitFor
                // returns.
                StreamGobbler(process.inputStream).start()
                process.waitFor()
            } catch (e: Exception) {
                // If starting or waiting on the shell throws, the error is reported and the base
                // class delete runs instead.
                CameraError.ErrorFactory.create(e).camera.report()
                super.delete(file)
            }
        }
    }

    // Reads a stream line by line on its own thread until it ends, discarding the text.
    class StreamGobbler(private val inputStream: InputStream) : Thread() {
        override fun run() {
            try {
                val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                // read the output from the command
                do {
                    val s = bufferedReader.readLine()
                } while (s != null)
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }
}
