package app.chooser.targets

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget

import app.ui.adapters.TargetsAdapter

import io.reactivex.functions.Consumer

/**
 * The unchecked cast assumes the stream emits List<ConfigurableTarget>.
 */
class TargetsConsumer<T>(val subscriber: TargetsSubscriber) : Consumer<T> {

    override fun accept(targets: T) {
        // Drops the result silently once the adapter is gone.
        val adapter = ChooserConfigurableTargets.getAdapter(subscriber.targets) ?: return

        val actions = (targets as List<ConfigurableTarget>)
            .map { TargetsAdapter.Item(adapter, it) }
            .toList()

        // Items are set through the list view's post, running on its UI thread.
        adapter.listView.post({ adapter.setItems(actions) })
    }
}
