package app.ui.util

import android.content.Context
import android.util.TypedValue
import app.furniture.projects.ProjectSendType
import app.print.HtmlPrinter
import com.talrerel.osmose.android.maga.R

/**
 * Resolves from the resources, and caches, the direct-send mode and the main and secondary senders.
 */
object SenderStyleResolver {
	
	enum class DirectSendMode {
		/**
		 * Disables the direct-sender.
		 */
		DISABLED,
		/**
		 * Enables the direct-sender style.
		 */
		ENABLED,
		/**
		 * Enables the link-sender style.
		 */
		LINK,
	}
	
	/**
	 * These caches never reset, so a resource change after the first call is ignored until the
	 * process restarts.
	 */
	private var cachedDirectSendMode: DirectSendMode? = null
	private var mainDirectSendInitialized = false
	private var mainDirectSend: ProjectSendType? = null
	
	private var secondaryDirectSendInitialized = false
	private var secondaryDirectSend: ProjectSendType? = null
	
	/**
	 * Helper for resolving the direct-sender style.
	 *
	 * @param [context] A context.
	 *
	 * @return [DirectSendMode.DISABLED] if the direct-sender is disabled, [DirectSendMode.ENABLED] if the direct-sender
	 * is enabled, [DirectSendMode.LINK] for the link shortcut style.
	 */
	fun resolveDirectSendMode(context: Context): DirectSendMode {
		// An unknown resource id resolves to DISABLED.
		val directSenderStyle = cachedDirectSendMode ?: run {
			
			val outValue = TypedValue()
			context.resources.getValue(R.id.direct_sender_style_value, outValue, true)
			
			when (outValue.resourceId) {
				R.id.direct_sender_style_disabled -> DirectSendMode.DISABLED
				R.id.direct_sender_style_enabled -> DirectSendMode.ENABLED
				R.id.direct_sender_style_link -> DirectSendMode.LINK
				else -> DirectSendMode.DISABLED
			}
		}
		
		cachedDirectSendMode = directSenderStyle
		return directSenderStyle
	}
	
	/**
	 * @param [context] A context.
	 *
	 * @return If the direct-sender style is enabled or disabled.
	 */
	fun isDirectSendEnabled(context: Context): Boolean = resolveDirectSendMode(context) != DirectSendMode.DISABLED
	
	fun resolveMainSender(context: Context): ProjectSendType? {
		// The initialized flag separates "not resolved yet" from a resolved null.
		if (!mainDirectSendInitialized) {
			if (resolveDirectSendMode(context) == DirectSendMode.DISABLED) {
				mainDirectSend = null
			}
			else {
				
				// The cached type is shared with resolveSecondarySender, so whichever runs first
				// fixes it for both.
				val senderType = SenderHelper.cachedVersion ?: run {
					val outValue = TypedValue()
					context.resources.getValue(R.id.sender_style_value, outValue, true)
					
					when (outValue.resourceId) {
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
				}.run {
					// Falls back to plain mail when printing is not supported
					if (equals(ProjectSendType.MAIL_WITH_PDF) && !HtmlPrinter.isPrintCompatible()) ProjectSendType.MAIL
					else this
				}
				
				SenderHelper.cachedVersion = senderType
				
				// Any mail-capable type is shown as plain MAIL for the main sender; for example
				// MAIL_WITH_PDF becomes MAIL.
				mainDirectSend = when {
					senderType.enableMail() -> ProjectSendType.MAIL
					else -> senderType
				}
			}
			mainDirectSendInitialized = true
		}
		
		return mainDirectSend
	}
	
	fun resolveSecondarySender(context: Context): ProjectSendType? {
		if (!secondaryDirectSendInitialized) {
			// No secondary sender exists without a main sender, so this resolves the main first.
			if (resolveMainSender(context) == null) {
				secondaryDirectSend = null
			}
			else {
				
				val senderType = SenderHelper.cachedVersion ?: run {
					val outValue = TypedValue()
					context.resources.getValue(R.id.sender_style_value, outValue, true)
					
					when (outValue.resourceId) {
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
				}.run {
					// Falls back to plain mail when printing is not supported
					if (equals(ProjectSendType.MAIL_WITH_PDF) && !HtmlPrinter.isPrintCompatible()) ProjectSendType.MAIL
					else this
				}
				
				SenderHelper.cachedVersion = senderType
				
				// Only mail-capable types are kept here, so the secondary mirrors the detailed
				// mail type that main collapsed to MAIL.
				secondaryDirectSend = when (senderType) {
					else -> if (senderType.enableMail()) senderType else null
				}
			}
			secondaryDirectSendInitialized = true
		}
		
		return secondaryDirectSend
	}
}
