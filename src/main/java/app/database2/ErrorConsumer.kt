package app.database2

import app.errors.ErrorMapper
import app.function.Consumer

internal val ERROR_CONSUMER = object : Consumer<Throwable> {
    override fun consume(throwable: Throwable) {
        // Each error is mapped and reported; nothing is passed back to the caller.
        ErrorMapper.map(throwable).reporter.report()
    }
}
