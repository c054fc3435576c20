/*
 * Each builder takes the projects' recap views and returns one upload: a value map for the Ecolix
 * quote, a value map for the SPI quote, or the query and titles of the web form. allItemsHaveTheme
 * runs its check on that same list.
 */
package com.talrerel.osmose.core.controller.controllers.quote

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import java.io.File
import java.io.Serializable

/**
 * Builds what the sender uploads for a quote of the projects' items: the Ecolix and SPI quote
 * maps, and the parameters of the web quote form.
 */
interface QuoteController {
    /**
     * The web form's part of the url and what the form screen shows as its title.
     *
     * @property urlSuffix the query to put after the form's base url
     * @property title the product's name
     * @property subtitle the names of the product's shades
     */
    data class WebFormParameters(
        val urlSuffix: String,
        val title: String,
        val subtitle: String,
    ) : Serializable

    /**
     * The external token is a Guava Optional that may be absent, while login, password and store
     * code are plain text.
     */
    fun createEcolixQuote(
        data: List<ProjectRecapView>,
        externalToken: Optional<String>,
        login: String,
        password: String,
        storeCode: String
    ): Map<String, Any>

    /** Whether every item can be quoted as the current form view asks. */
    fun allItemsHaveTheme(data: List<ProjectRecapView>): Boolean

    /**
     * Files are turned into text only through the encoder function the caller passes in.
     */
    fun createSpiQuote(
        data: List<ProjectRecapView>,
        formResult: SenderFormResult,
        sessionToken: String,
        base64Encoder: (File) -> String
    ): Map<String, Any>

    fun createWebFormParameters(data: List<ProjectRecapView>): WebFormParameters
}
