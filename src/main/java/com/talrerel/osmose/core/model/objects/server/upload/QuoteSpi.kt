package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import java.io.File

/**
 * Represents a part of the 'SPI' quote format.
 *
 * Keys expected:
 *
 * - **sessionID**: the session token;
 * - **talrerelFile**: 'products' and 'project' keys;
 *
 * @param sendables the objects to send, with their appropriate key in the produced Map.
 * @param sessionToken the current session token.
 * @sample [com.talrerel.osmose.core.model.objects.server.upload.QuoteSpiConfiguration].
 * @sample [com.talrerel.osmose.core.model.objects.server.upload.QuoteSpiProjectInfo].
 */
class QuoteSpi private constructor(
    sendables: List<Sendable>,
    private val sessionToken: String,
) : Quote(sendables) {

    /**
     * The token sits at the top level beside "talrerelFile", which wraps the map built by the
     * parent from the sendables.
     */
    override fun toSimpleMap(): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        map["sessionID"] = sessionToken
        map["talrerelFile"] = super.toSimpleMap()

        return map
    }

    companion object {
        @JvmStatic
        fun fullConfiguration(
            itemsToSend: List<ProjectRecapView>,
            formResult: SenderFormResult,
            sessionToken: String,

            /**
             * Encodes the given file to Base64.
             */
            base64Encoder: (File) -> String,
        ): QuoteSpi {
            val sendables: MutableList<Sendable> = ArrayList()

            // Extract the optional photo.
            var photoFilePath: String? = null
            // Items without furniture are skipped entirely, so they add neither a product nor a
            // photo.
            itemsToSend.filter {
                it.configuration.hasFurniture()
            }.forEach { recapView ->
                val photo = recapView.project().photo().orNull()
                if (photo != null) {
                    photoFilePath = photo
                }

                val spiConfiguration = QuoteSpiConfiguration(recapView.configuration)
                sendables.add(spiConfiguration)
            }

            // Base64 encoding.
            val base64Photo = photoFilePath?.let { base64Encoder(File(it)) }

            // Fill the quote with its thusly built project info.
            sendables.add(QuoteSpiProjectInfo(formResult, base64Photo))

            return QuoteSpi(sendables, sessionToken)
        }
    }
}
