/*
 * Streams download keys for pending document files as a Flowable. It queries the document file
 * table with the file and fileable types that the requirement needs, then turns each row into a
 * document and each document into a download key.
 */
package app.datalayer.cached

import app.datalayer.DataResult
import app.configuration.DataRequirement
import app.download.DocumentFiles
import app.download.DocumentKey
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class RowFlowable<T>(private val source: DocumentData, private val query: DataRequirement) : FlowableOnSubscribe<DocumentKey> {
    override fun subscribe(emitter: FlowableEmitter<DocumentKey>) {
        source.cacheManager().documentFileTable().queryPending(
            source.fileTypesForDownload(query),
            source.fileableTypesForDownload(query),
        ).use { results: DataResult ->
            try {
                // Stops reading rows as soon as the subscriber cancels; use still closes the
                // result.
                while (!emitter.isCancelled && results.moveToNext()) {
                    emitter.onNext(DocumentFiles.downloadFor(source.extractDocument(results)))
                }
                if (!emitter.isCancelled) {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
}
