/*
 * Runs as the step after authentication: it takes the session token, builds the quote, posts it
 * and pulls out the returned address. The quote is built inside fromCallable, so the files are
 * read on whatever scheduler subscribes. Each attached file is embedded as Base64 text with no
 * line breaks.
 */
package api.connexion

import android.content.Context
import android.util.Base64
import app.analytics.ServiceLocator
import app.configuration.reference.switchmaps.QuoteGenerator
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.io.File

/**
 * Sends the projects, with the form's answers, to the connector under the session it opened, and
 * gives the address where the connector shows the sent project.
 */
class SpiProjectSendFunction(
    private val projects: List<ProjectRecapView>,
    private val formResult: SenderFormResult,
    private val context: Context,
) : Function<String, SingleSource<String>> {

    override fun apply(sessionToken: String): SingleSource<String> =
        Single.fromCallable {
            // QuoteGenerator must be registered in ServiceLocator before subscription, or get
            // fails the stream with IllegalStateException.
            ServiceLocator.get<QuoteGenerator>().createSpiQuote(projects, formResult, sessionToken) { file: File ->
                Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            }
        }.flatMap { quote -> APIConnexion.spiAuthApi(context).sendProject(quote) }
            .map { answer ->
                answer[URL_KEY]?.toString() ?: throw IllegalStateException("The connector returned no address")
            }

    private companion object {
        const val URL_KEY = "url"
    }
}
