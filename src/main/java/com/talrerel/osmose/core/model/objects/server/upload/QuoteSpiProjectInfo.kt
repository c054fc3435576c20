/*
 * Builds the "project" map of the SPI quote from the sender form's last name, first name, email
 * and project name. Any missing form value is sent as an empty string. The four allow_*_usage
 * flags are always false, whatever the form holds.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

/**
 * The quote project info, for SPI format.
 *
 * @param formResult the information to send to server.
 * @param base64ProjectPhoto the encoded project photo.
 */
class QuoteSpiProjectInfo(
    private val formResult: SenderFormResult,
    private val base64ProjectPhoto: String?,
) : SendableObject {
    override fun attributeName(): String = "project"

    override fun toSimpleMap(): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()

        // Without an encoded photo the photo_base64 key is left out entirely, rather than sent as
        // null.
        base64ProjectPhoto?.let { map["photo_base64"] = it }
        map["client_last_name"] = formResult.stringValueOf(SenderFormField.LAST_NAME) ?: ""
        map["client_first_name"] = formResult.stringValueOf(SenderFormField.FIRST_NAME) ?: ""
        map["client_email"] = formResult.stringValueOf(SenderFormField.EMAIL) ?: ""
        map["project_name"] = formResult.stringValueOf(SenderFormField.PROJECT_NAME) ?: ""

        map["allow_email_usage"] = false
        map["allow_sms_usage"] = false
        map["allow_phone_usage"] = false
        map["allow_mail_usage"] = false

        return map
    }
}
