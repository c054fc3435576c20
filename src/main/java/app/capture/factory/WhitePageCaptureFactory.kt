package app.capture.factory

import app.function.BiFunction
import com.google.common.base.Optional
import java.util.Date
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * Stateless singleton that builds a WhitePageCapture from an id and an optional capture date.
 */
object WhitePageCaptureFactory : BiFunction<Long, Optional<Date>, WhitePageCapture> {
    override fun apply(id: Long, constraint: Optional<Date>): WhitePageCapture =
            WhitePageCapture(id, constraint)
}
