/*
 * Builds content URIs for the app's files through FileProvider; every helper ends in getUriForFile
 * with the package-based authority.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * The app's file provider: hands out content URIs for its files (screenshots, mail attachments,
 * PDFs) under the authority "<application id>.fileprovider".
 */
class TalrerelFileProvider : FileProvider() {
    companion object {
        /**
         * The authority must equal the one the provider is declared with in the manifest, or
         * getUriForFile throws.
         */
        @JvmStatic
        fun authority(context: Context): String = context.packageName + ".fileprovider"

        @JvmStatic
        fun uriForFile(context: Context, file: File): Uri = getUriForFile(context, authority(context), file)

        /**
         * Another name for uriForFile, with the same result.
         */
        @JvmStatic
        fun uriFor(context: Context, file: File): Uri = uriForFile(context, file)

        @JvmStatic
        fun contentUri(context: Context, file: File): Uri = uriForFile(context, file)
    }
}
