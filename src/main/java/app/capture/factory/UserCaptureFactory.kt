package app.capture.factory

import app.function.BiFunction
import com.google.common.base.Optional
import java.util.Date
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture

/**
 * Stateless singleton that builds a UserCapture from an id and an optional capture date.
 */
object UserCaptureFactory : BiFunction<Long, Optional<Date>, UserCapture> {
    override fun apply(id: Long, constraint: Optional<Date>): UserCapture =
            UserCapture(id, constraint)
}
