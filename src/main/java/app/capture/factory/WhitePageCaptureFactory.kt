package app.capture.factory

import app.function.BiFunction
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * Stateless singleton that builds a WhitePageCapture from an id and an optional constraint.
 */
object WhitePageCaptureFactory : BiFunction<Long, Optional<*>, WhitePageCapture> {
    override fun apply(id: Long, constraint: Optional<*>): WhitePageCapture =
            WhitePageCapture(id, constraint)
}
