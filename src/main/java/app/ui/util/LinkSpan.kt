/*
 * A tap on this span calls EmailSender.sendEmail with the view's context, the app_name string,
 * null and the stored url.
 */
package app.ui.util

import android.content.Context
import android.text.style.ClickableSpan
import android.view.View
import com.talrerel.osmose.android.maga.R

class LinkSpan(
    val url: String,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        val context: Context = widget.context
        val appName: String =
            context.getString(R.string.app_name)
        EmailSender.sendEmail(context, appName, null, url)
    }
}
