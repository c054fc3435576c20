/*
 * Assembles a quote from recap views and wraps the merged sendables with quote-level details. A
 * quote is made through one of the two factory methods, which keep only views whose configuration
 * has furniture and turn each into a by-reference or full-configuration sendable. Account details
 * start empty and are set afterwards through setEcolixAccountInfo, before toSimpleMap reads them.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

class QuoteEcolix private constructor(
    sendables: List<Sendable>,
    customerName: String? = null,
    externalTokenId: String? = null,
) : Quote(sendables) {
    /**
     * External token ID, null when empty.
     */
    private val externalTokenId: String?

    /**
     * Customer name of this quote, null when empty.
     */
    private val customerName: String?

    private var ecolixLogin: String = ""
    private var ecolixPassword: String = ""
    private var ecolixStoreCode: String = ""

    /**
     * Empty strings are stored as null, so the output map holds null rather than an empty value
     * for a missing token or customer.
     */
    init {
        this.externalTokenId =
            if (externalTokenId == null || externalTokenId.isEmpty()) null else externalTokenId
        this.customerName = if (customerName == null || customerName.isEmpty()) null else customerName
    }

    fun setEcolixAccountInfo(login: String, password: String, storeCode: String) {
        this.ecolixLogin = login
        this.ecolixPassword = password
        this.ecolixStoreCode = storeCode
    }

    /**
     * Account fields are written even if setEcolixAccountInfo was never called, in which case they
     * are empty strings. The base map is added after them, so an attribute name that matches one
     * of these keys replaces it. The whole result sits under the single key quote.
     */
    override fun toSimpleMap(): Map<String, Any?> {
        val quoteInfos: MutableMap<String, Any?> = LinkedHashMap()
        quoteInfos["externalTokenId"] = externalTokenId
        quoteInfos["customer"] = customerName

        quoteInfos["ecolix_login"] = ecolixLogin
        quoteInfos["ecolix_password"] = ecolixPassword
        quoteInfos["ecolix_storecode"] = ecolixStoreCode

        quoteInfos.putAll(super.toSimpleMap())
        val output: MutableMap<String, Any?> = LinkedHashMap()
        output["quote"] = quoteInfos
        return output
    }

    companion object {
        @JvmStatic
        fun byReferences(
            itemsToSend: List<ProjectRecapView>,
            externalTokenId: String?,
        ): QuoteEcolix {
            val artifacts: MutableList<Sendable> = mutableListOf<Sendable>()
            // Tracks the project of the first furniture item. A later item from another instance,
            // compared by identity rather than equals, clears singleProject but keeps this first
            // reference.
            var nullableSameProjectRef: Project? = null
            var singleProject: Boolean = true
            for (product: ProjectRecapView in itemsToSend) {
                if (product.configuration.hasFurniture()) {
                    nullableSameProjectRef =
                        if (nullableSameProjectRef == null) {
                            product.project()
                        } else if (nullableSameProjectRef === product.project()) {
                            nullableSameProjectRef
                        } else {
                            singleProject = false
                            nullableSameProjectRef
                        }
                    artifacts.add(
                        QuoteFurnitureByReference(
                            product.configuration,
                            product.quantity.toLong(),
                        ),
                    )
                }
            }
            // The customer name is only sent when all items belong to the same project
            var customerName: String? = null
            // When no view has furniture, the reference stays null and the quote carries no
            // customer name.
            if (singleProject && nullableSameProjectRef != null) {
                val customerTag: Optional<LocalTag> =
                    nullableSameProjectRef.firstTagOfCategory(
                        LocalTag.ProjectTagCategory.CUSTOMER_NAME,
                    )
                if (customerTag.isPresent) {
                    customerName = customerTag.get().name()
                }
            }
            return QuoteEcolix(artifacts, customerName, externalTokenId)
        }

        /**
         * Sends each furniture configuration with a fixed quantity of one and never a customer
         * name, whatever the view's own quantity.
         */
        @JvmStatic
        fun fullConfiguration(
            itemsToSend: List<ProjectRecapView>,
            externalTokenId: String?,
        ): QuoteEcolix {
            val artifacts: MutableList<Sendable> = ArrayList()
            for (product: ProjectRecapView in itemsToSend) {
                if (product.configuration.hasFurniture()) {
                    artifacts.add(
                        QuoteFullConfiguration(
                            product.configuration,
                        ),
                    )
                }
            }
            return QuoteEcolix(artifacts, null, externalTokenId)
        }
    }
}
