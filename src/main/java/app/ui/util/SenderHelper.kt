/*
 * Chooses the mode used to send a project, reading it from a resource value and caching it, and
 * gives the label of the matching send action. getSenderVersion resolves the mode, and
 * getFlavorString turns a mode and a string key into localized text.
 */
package app.ui.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.StringRes
import app.furniture.projects.ProjectSendType
import app.print.HtmlPrinter
import com.talrerel.osmose.android.maga.R

object SenderHelper {
    enum class SenderStrings {
        SEND
    }

    internal var cachedVersion: ProjectSendType? = null

    fun getSenderVersion(context: Context): ProjectSendType {
        // On the first call, the resource value is resolved and its resourceId tells which
        // sender_style id it points to. An unknown id falls back to MAIL.
        var result = cachedVersion ?: run {
            val typedValue = TypedValue()
            context.resources.getValue(R.id.sender_style_value, typedValue, true)
            when (typedValue.resourceId) {
                R.id.sender_style_connector -> ProjectSendType.CONNECTOR
                R.id.sender_style_furniture_link -> ProjectSendType.FURNITURE_LINK
                R.id.sender_style_mail -> ProjectSendType.MAIL
                R.id.sender_style_mail_pdf -> ProjectSendType.MAIL_WITH_PDF
                R.id.sender_style_print -> ProjectSendType.PRINT
                R.id.sender_style_quote_form -> ProjectSendType.QUOTE_FORM
                R.id.sender_style_spi_form -> ProjectSendType.SPI_FORM
                R.id.sender_style_webview_form -> ProjectSendType.WEBVIEW_FORM
                else -> ProjectSendType.MAIL
            }
        }
        // The PDF mode falls back to MAIL when HTML printing is not compatible. The check runs on
        // every call, including cached ones.
        if (result == ProjectSendType.MAIL_WITH_PDF &&
            !HtmlPrinter.isPrintCompatible()
        ) {
            result = ProjectSendType.MAIL
        }
        // After a fallback, the cache holds MAIL, so later calls skip the printing check's effect
        // entirely.
        cachedVersion = result
        return result
    }

    fun getFlavorString(
        context: Context,
        version: ProjectSendType,
        key: SenderStrings,
    ): String {
        // CART has a label here even though getSenderVersion never returns it.
        @StringRes var stringId: Int? = null
        // SEND is the only key, so the else branch cannot be reached with the current enum.
        return when (key) {
            SenderStrings.SEND -> {
                stringId = when (version) {
                    ProjectSendType.CART -> R.string.add_to_cart
                    ProjectSendType.CONNECTOR -> R.string.generate_quote
                    ProjectSendType.FURNITURE_LINK -> R.string.see_on_website
                    ProjectSendType.MAIL -> R.string.send_by_mail
                    ProjectSendType.MAIL_WITH_PDF -> R.string.send_by_mail
                    ProjectSendType.PRINT -> R.string.print
                    ProjectSendType.QUOTE_FORM -> R.string.send_to_store
                    ProjectSendType.SPI_FORM -> R.string.request_quote
                    ProjectSendType.WEBVIEW_FORM -> R.string.request_quote
                }
                context.getString(stringId!!)
            }
            else -> throw IllegalArgumentException("Unsupported sender string : ${key.name}")
        }
    }
}
