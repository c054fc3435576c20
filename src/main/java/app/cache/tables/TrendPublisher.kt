/*
 * Streams trend rows from the cache's query to a subscriber and skips any row that extractTrend
 * returns as null. It stops early on cancellation, and use() closes the result in every case.
 */
package app.cache.tables

import app.database.sql.DBResult
import com.talrerel.osmose.core.model.objects.server.Trend
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class TrendPublisher(val cache: TrendCache) : FlowableOnSubscribe<Trend> {
  override fun subscribe(emitter: FlowableEmitter<Trend>) {
    cache.databaseResultFor().use { trends: DBResult ->
      try {
        while (!emitter.isCancelled && trends.moveToNext()) {
          cache.extractTrend(trends)?.let(emitter::onNext)
        }
        // A cancelled stream gets no completion, and read errors go to onError.
        if (!emitter.isCancelled) emitter.onComplete()
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }
}
