/*
 * Ties a configurator activity's lifecycle to the shared AppComponent fetched from ServiceLocator,
 * and calls checkState before each forwarded call. bind must run first: it stores the activity,
 * starts a main-thread consumer that runs actions queued on orderedEvents in arrival order, marks
 * the controller ready, registers it as the global presenter and selects the pending 3D mode or
 * the viewer. onStart and onPause attach and detach the dialog container that ShowDialogAction
 * draws into, and unbind tears this down. Saved state travels as a map of enum keys to
 * Serializable values, converted to and from Bundle entries by enum name.
 */
package app.catalog.controller

import app.analytics.ServiceLocator

import android.os.Bundle
import android.view.ViewGroup
import app.activities.base.BaseActivity
import app.configurator.android.ConfiguratorController as ConfiguratorPresenterHolder
import app.cache.SubscriptionRegistry
import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorController.SavedStateKeys
import app.fields.switches.AppConfiguratorController
import app.fields.switches.BaseController.ControllerPlacement
import app.enums.switchmaps.VisualizationDialog
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.Serializable
import java.util.HashMap

/**
 * Implementation of the configurator supporting activity.
 */
class AppConfiguratorControllerImpl(instanceKey: ControllerPlacement) :
    BaseControllerImpl(instanceKey),
    AppConfiguratorController {

    /**
     * True only when the flag has been set and the AppComponent reports started; the setter
     * changes the flag alone.
     */
    override var isReady: Boolean
        get() =
            ready && ServiceLocator.get<AppComponent>().started
        set(value) {
            ready = value
        }

    private val subscriptions = SubscriptionRegistry()
    /**
     * Serialized so that actions pushed from several threads reach the subscriber one at a time;
     * the subscriber added in bind runs them on the main thread.
     */
    internal val orderedEvents: Subject<() -> Unit> = PublishSubject.create<() -> Unit>().toSerialized()
    internal val dialogs = VisualizationDialog()

    // region Lifecycle
    override fun bind(activity: BaseActivity) {
        this.activity = activity
        // Stored under a fixed key so that disposeAll in unbind stops the consumer; a
        // PublishSubject does not replay actions emitted before bind subscribes.
        subscriptions.add("ORDERED_EVENTS") {
            orderedEvents.observeOn(AndroidSchedulers.mainThread()).subscribe {
                it.invoke()
            }
        }

        ready = true

        ConfiguratorPresenterHolder.getInstance().presenter = this
        val manager = ServiceLocator.get<AppComponent>()
        manager.checkState()
        manager.bind()
        val modeManager = ServiceLocator.get<AppComponent>()
        modeManager.checkState()
        // Fall back to the viewer when no 3D mode is pending
        modeManager.mode3dSelector.select(modeManager.pendingMode3d?.second ?: Mode3d.VIEWER)
    }

    override fun onResume() {
        val manager = ServiceLocator.get<AppComponent>()
        manager.checkState()
        manager.onResume()
    }

    override fun onStart() {
        val hostedView: ViewGroup = activity.overlayContainer
        dialogs.apply {
            container.reset()
            container.view = hostedView
            container.attach()
        }.let {
            it.enabled = true
        }

        val manager = ServiceLocator.get<AppComponent>()
        manager.checkState()
        manager.onStart()
    }

    override fun onPause() {
        // Disabling first makes ShowDialogAction skip requests while the container is being reset.
        dialogs.apply {
            enabled = false
            container.reset()
        }

        val manager = ServiceLocator.get<AppComponent>()
        manager.checkState()
        manager.onStop()
    }

    override fun onStop() {
        val manager = ServiceLocator.get<AppComponent>()
        manager.checkState()
        manager.onPause()
    }

    override fun unbind() {
        val manager = ServiceLocator.get<AppComponent>()
        manager.checkState()
        manager.unbind()
        // Cleared only if the holder still points here, so a newer controller bound in the
        // meantime stays registered.
        if (ConfiguratorPresenterHolder.getInstance().presenter == this) {
            ConfiguratorPresenterHolder.getInstance().presenter = null
        }
        subscriptions.disposeAll()
        super.unbind()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        // Each key is stored under its enum name.
        val serializables: MutableMap<Enum<*>, Serializable> = HashMap()
        val manager = ServiceLocator.get<AppComponent>()
        manager.checkState()
        manager.saveState(serializables)
        // Each entry becomes a Bundle entry named after its enum constant; a null outState throws
        // here unless the map is empty.
        for ((key, value) in serializables) {
            outState!!.putSerializable(key.name, value)
        }
    }

    override fun onRetrieveInstanceState(savedState: Bundle?) {
        super.onRetrieveInstanceState(savedState)

        val serializables: MutableMap<Enum<*>, Serializable>?
        if (savedState != null) {
            serializables = HashMap()

            // Only SavedStateKeys constants are read back, and absent keys are skipped; a null
            // bundle passes Optional.absent to restoreState.
            for (key in SavedStateKeys.values()) {
                val value = savedState.getSerializable(key.name)
                if (value != null) {
                    serializables[key] = value
                }
            }
        } else {
            serializables = null
        }

        val manager = ServiceLocator.get<AppComponent>()
        manager.checkState()
        manager.restoreState(Optional.fromNullable(serializables))
    }
    // endregion

    override fun exit() {
    }
}
