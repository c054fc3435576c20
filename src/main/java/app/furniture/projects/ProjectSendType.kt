/*
 * Lists the ways a project can be sent, each fixing a screenshot type and whether it reaches the
 * cart, the project list and secondary mail.
 */
package app.furniture.projects

import app.cache.CaptureHelper.ScreenshotType
import app.cache.CaptureHelper.ScreenshotType.PROJECT

@Suppress("UNUSED")
enum class ProjectSendType(
    val screenshotType: ScreenshotType? = null,
    val addToCart: Boolean = false,
    val addToProjects: Boolean = false,
    private val enableSecondaryMailSend: Boolean = false
) {

    CART(PROJECT, addToCart = true, addToProjects = true),
    CONNECTOR(addToProjects = true, enableSecondaryMailSend = true),
    /**
     * With no arguments, the defaults apply: no screenshot type and all three flags false.
     */
    FURNITURE_LINK,
    MAIL(PROJECT, addToProjects = true),
    MAIL_WITH_PDF(PROJECT),
    PRINT(PROJECT),
    QUOTE_FORM(PROJECT, addToProjects = true),
    SPI_FORM(PROJECT, addToProjects = true),
    WEBVIEW_FORM(addToProjects = true, enableSecondaryMailSend = true);


    /**
     * Only CONNECTOR and WEBVIEW_FORM return true.
     */
    fun enableMail(): Boolean {
        return enableSecondaryMailSend
    }

}
