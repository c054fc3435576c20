package app.chooser.targets

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets

import app.core.errors.ErrorReport

import io.reactivex.functions.Consumer

/**
 * Assumes every emitted error is a Throwable; other types throw ClassCastException.
 */
class ErrorConsumer<T>(val subscriber: TargetsSubscriber) : Consumer<T> {

    override fun accept(error: T) {
        ChooserConfigurableTargets.getErrorPresenter(subscriber.targets).show(ErrorReport.from(error as Throwable).message)
    }
}
