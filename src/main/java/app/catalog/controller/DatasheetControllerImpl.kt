/*
 * Keeps the datasheet state for one furniture item. setFurnitureId clears the kept data, records
 * the id and parametric information, then reads the configuration asynchronously and either
 * downloads its predefined project or passes it straight to ConfigurationConsumer. The id and
 * parametric information round-trip through the instance Bundle, and restoring reloads through
 * setFurnitureId. All async work sits in one SubscriptionRegistry, which onStop disposes.
 * Listeners are sorted into base and album sets.
 */
package app.catalog.controller

import android.os.Bundle
import app.cache.ControllerUtils.readConfiguration
import app.cache.ProjectLoadAction
import app.cache.SubscriptionRegistry
import app.fields.switches.BaseController
import app.ui.flow.DatasheetController
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetAlbumListener
import com.talrerel.osmose.android.interfaces.controllers.datasheet.DatasheetBaseListener
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.Furniture
import java.util.HashSet

/**
 * Controller implementation for the datasheet.
 */
class DatasheetControllerImpl(instanceKey: BaseController.ControllerPlacement) : BaseControllerImpl(instanceKey), DatasheetController {
    /**
     * Subscription registry.
     */
    private val subscriptions = SubscriptionRegistry()

    /**
     * Listeners manager.
     */
    val mListeners = ListenerManager()

    /**
     * Kept data.
     */
    override val data = DatasheetController.DatasheetData()

    /**
     * How the datasheet was opened; the fragment sets it once, on its first attach.
     */
    private var openingMode: BaseFragment.FragmentOpeningMode = BaseFragment.FragmentOpeningMode.NORMAL
    var openingModeSet = false

    fun setOpeningMode(fragmentOpeningMode: BaseFragment.FragmentOpeningMode) {
        openingMode = fragmentOpeningMode
    }

    /**
     * {@inheritDoc}
     */
    override fun onStop() {
        // Disposes every subscription added here, including configuration reads and the
        // ProjectDownload entry.
        subscriptions.disposeAll()
    }

    /**
     * {@inheritDoc}
     */
    override fun onRetrieveInstanceState(savedState: Bundle?) {
        super.onRetrieveInstanceState(savedState)

        // With no Bundle the kept data stays untouched; the reset below happens only when
        // restoring.
        if (null == savedState) return

        // Reset the kept data.
        val d = this.data
        d.furnitureId = null
        d.parametricInformation = null
        d.configuration = null
        d.views.clear()
        d.albumOpened = false

        // Read under the key onSaveInstanceState writes; a null id leaves the data reset and loads
        // nothing.
        val furnitureId = savedState.getSerializable(key("Datasheet_Furniture_Id_Key")) as Long?

        if (furnitureId == null) return

        // Reloading goes through setFurnitureId, which resets the data again and starts a fresh
        // configuration read.
        setFurnitureId(
            furnitureId,
            savedState.getSerializable(key("Datasheet_Parametric_Key")) as ParametricInformation?
        )
    }

    /**
     * {@inheritDoc}
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Both values are written even when null, so a later restore can tell nothing was open.
        outState?.putSerializable(key("Datasheet_Furniture_Id_Key"), data.furnitureId)
        outState?.putSerializable(key("Datasheet_Parametric_Key"), data.parametricInformation)
    }

    /**
     * {@inheritDoc}
     */
    override fun attachListener(listener: Any) {
        mListeners.attachListener(listener)
    }

    /**
     * {@inheritDoc}
     */
    override fun detachListener(listener: Any) {
        // Removes from both sets directly; removing an object a set does not hold changes nothing,
        // so any listener type is accepted.
        mListeners.listeners.remove(listener)
        mListeners.albumListeners.remove(listener)
    }

    /**
     * {@inheritDoc}
     */
    override fun setFurnitureId(furnitureId: Long, parametricInformation: ParametricInformation?) {
        // Reset the kept data.
        val d = this.data
        d.furnitureId = null
        d.parametricInformation = null
        d.configuration = null
        d.views.clear()
        d.albumOpened = false

        this.data.furnitureId = furnitureId
        this.data.parametricInformation = parametricInformation
        // The read runs under subscriptions; its success lambda either starts a project download
        // or uses the configuration directly, and failures go to onError.
        readConfiguration(
            furnitureId,
            Optional.fromNullable(parametricInformation),
            subscriptions,
            { configuration ->
                val errorConsumer = CartErrorConsumer<Throwable>(this)
                val configurationConsumer = ConfigurationConsumer<Configuration>(this)
                // When the configuration names a predefined project, ProjectLoadAction gets both
                // consumers and is registered as ProjectDownload, so onStop disposes it.
                if (configuration.predefinedProject() != null) {
                    subscriptions.add(
                        "ProjectDownload",
                        ProjectLoadAction(configuration, configurationConsumer, errorConsumer, subscriptions)
                    )
                } else {
                    configurationConsumer.accept(configuration)
                }
            },
            {
                onError(it)
            }
        )
    }

    /**
     * {@inheritDoc}
     */
    override fun dispatchCloseAlbum() {
        // Iterates the HashSet directly, so a listener that detaches itself inside closeAlbum
        // risks a ConcurrentModificationException.
        for (listener in mListeners.albumListeners) {
            listener.closeAlbum()
        }
    }

    /**
     * Whether the furniture has a main photo.
     */
    fun hasPhoto(furniture: Furniture): Boolean {
        return furniture.mainPhoto().isPresent
    }

    /**
     * Listeners manager.
     */
    class ListenerManager {
        /**
         * Listeners.
         */
        val listeners = HashSet<DatasheetBaseListener>()
        /**
         * Album listeners.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        val albumListeners = HashSet<DatasheetAlbumListener>()

        /**
         * Attach a listener (to be sorted).
         */
        fun attachListener(listener: Any) {
            // A listener implementing both interfaces lands in both sets, and one implementing
            // neither is ignored; attaching the same listener twice adds nothing.
            if (listener is DatasheetBaseListener)
                listeners.add(listener)
            if (listener is DatasheetAlbumListener)
                albumListeners.add(listener)
        }
    }

    companion object {
        /**
         * Trigger error.
         */
        fun DatasheetControllerImpl.onError(throwable: Throwable) {
            // Errors that arrive while the controller is not ready are dropped without being shown.
            if (isReady) activity.onError(
                app.ui.util.ErrorMapper.mapError(throwable, activity)
            )
        }
    }
}
