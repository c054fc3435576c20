/*
 * Builds a send-multiple intent for an email with an optional subject, body, recipient, CC and
 * file attachments, then starts it. onSent fires right after the activity is started, not when
 * mail is delivered. onError fires when no app can handle the intent.
 */
package app.ui.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.util.TalrerelFileProvider
import java.io.File

object EmailSender {
    fun sendEmail(
        context: Context,
        subject: String? = null,
        text: CharSequence? = null,
        email: String? = null,
        cc: String? = null,
        attachments: Collection<File>? = null,
        onSent: (() -> Unit)? = null,
        onError: ((ActivityNotFoundException) -> Unit)? = null,
    ) {
        try {
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"))
                .apply {
                    type = "text/html"
                    if (subject != null) putExtra(Intent.EXTRA_SUBJECT, subject)
                    if (text != null) putExtra(Intent.EXTRA_TEXT, text)
                    // Recipient and CC are wrapped in one-element arrays, because EXTRA_EMAIL and
                    // EXTRA_CC take string arrays.
                    if (email != null) putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                    if (cc != null) putExtra(Intent.EXTRA_CC, arrayOf(cc))
                    if (attachments != null) {
                        // Each file becomes a content URI through the app's file provider; an
                        // empty collection adds no stream extra.
                        ArrayList<Uri>().apply {
                            attachments.forEach {
                                add(TalrerelFileProvider.uriForFile(context, it))
                            }
                        }.takeIf { it.isNotEmpty() }
                            ?.let { putParcelableArrayListExtra(Intent.EXTRA_STREAM, it) }
                    }
                }
            context.startActivity(intent)
            onSent?.invoke()
        } catch (e: ActivityNotFoundException) {
            onError?.invoke(e)
        }
    }
}
