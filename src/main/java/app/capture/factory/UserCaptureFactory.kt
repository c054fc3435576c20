package app.capture.factory

import app.function.BiFunction
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture

/**
 * Stateless singleton that builds a UserCapture from an id and an optional constraint.
 */
object UserCaptureFactory : BiFunction<Long, Optional<*>, UserCapture> {
    override fun apply(id: Long, constraint: Optional<*>): UserCapture =
            UserCapture(id, constraint)
}
