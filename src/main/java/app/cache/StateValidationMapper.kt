/*
 * Turns a validation state into a Single: VALID emits the stored value of the validation action,
 * NO_MODEL_ERROR fails with an AppException carrying the no-model text, and any other state fails
 * with a RuntimeException carrying the generic error text.
 */
package app.cache

import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import app.error.AppException
import io.reactivex.Single
import io.reactivex.functions.Function

class StateValidationMapper<T, R>(private val state: ConfiguratorOpener.ValidationAction)
    : Function<ConfiguratorOpener.StateValidation, Single<out T>>
{
    @Throws(Exception::class)
    override fun apply(state: ConfiguratorOpener.StateValidation): Single<T> {
        when (state) {
            // this.state is the constructor's action, not the parameter of the same name.
            ConfiguratorOpener.StateValidation.VALID -> return Single.just(this.state.value) as Single<T>
            ConfiguratorOpener.StateValidation.NO_MODEL_ERROR -> return Single.error<T>(AppException(Model.instance().text(Strings.ERROR_NO_MODEL)))
            else -> return Single.error<T>(RuntimeException(Model.instance().text(Strings.ERROR_GENERIC)))
        }
    }
}
