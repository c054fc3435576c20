/*
 * Abstract base for a fragment-backed navigation controller that holds lazily built navigation
 * data, a set of recyclable views and two listener registries. A navigation change enters through
 * bind: it lets subclasses see the hierarchy, passes the item and direction to each navigation
 * listener, then runs notifyNavigationChanged so the subclass and the button listeners update.
 * Forcing or cancelling a button state and reloadSearch run only that button path for the current
 * item. initControllerInternal records the fragment manager, sets the controller up again when it
 * is not ready or its container or mode changed, and otherwise relinks existing fragments by tag.
 * Saved state keeps the search fields and container id, and restoring marks the controller ready
 * only when a positive container id comes back.
 */
package app.catalog.controller

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.fields.switches.BaseController.ControllerPlacement
import app.fields.switches.BaseNavigationController
import app.fields.switches.BaseNavigationController.BaseData
import app.navigation.FragmentNavigator
import app.navigation.FragmentNavigator.FragmentManagerProvider
import app.navigation.FragmentNavigator.NavigationItem
import app.ui.util.AnimationDirection
import com.talrerel.osmose.android.interfaces.controllers.NavigationButtonsListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import app.ui.util.AnimationMode
import com.talrerel.osmose.android.activities.fragments.BaseFragment.FragmentOpeningMode
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import java.util.ArrayList
import java.util.HashSet
import app.cache.SubscriptionRegistry

abstract class BaseNavigationControllerImpl<ITEM : NavigationItem, BUTTON : Enum<*>, SEARCH : Search<*>> protected constructor(key: ControllerPlacement) : FragmentController(key), BaseNavigationController<ITEM, BUTTON>, FragmentManagerProvider {
    /**
     * Only ever replaced by a non-null manager in initControllerInternal; outside code reads it
     * through navigationFragmentManager, which hides it once its state is saved.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * Disposed on every onPause.
     */
    protected val helper = SubscriptionRegistry()
    /**
     * A listener implementing both interfaces is kept in both sets.
     */
    private val listeners = ListenerRegistry()
    /**
     * The navigation data, created lazily by [createData].
     *
     * @return the current [BaseNavigationController.BaseData]
     */
    val data: BaseData<ITEM, BUTTON, SEARCH> by lazy { createData() }
    /**
     * A set containing all the [View] that can be recycled but are not currently on
     * screen.
     */
    val recycledViews: MutableSet<View> = HashSet<View>()

    /**
     * Removes the object from both sets whatever its type; removing an object that was never
     * attached changes nothing.
     */
    override fun detachListener(listener: Any) {
        listeners.buttonListeners.remove(listener)
        listeners.navigationListeners.remove(listener)
    }

    override fun attachListener(listener: Any) {
        listeners.register(listener)
    }

    fun onItemClicked(item: ITEM) {
        // The item is displayed only when closeActionMode returns false, so a click that closes
        // the action mode does nothing else.
        if (!getActivity.closeActionMode()) {
            data.navigation?.displayItem(item)
        }
    }

    /**
     * True as soon as any navigation listener reports empty; with no navigation listeners the
     * result is false.
     */
    override fun isEmpty(): Boolean {
        for (call in listeners.navigationListeners)
            if (call.isEmpty) return true
        return false
    }

    /**
     * Gets the [FragmentManager].
     *
     * @return the navigation [FragmentManager], or null if its state is saved (or if it is null).
     */
    override val navigationFragmentManager: FragmentManager?
        get() = if (fragmentManager != null && !fragmentManager!!.isStateSaved) fragmentManager else null

    /**
     * Runs the full bind path with no animation direction; does nothing when there is no
     * navigation or no current item.
     */
    fun notifyCurrentNavigation() {
        val current: ITEM? = data.navigation?.current
        if (current != null) {
            bind(current, null)
        }
    }

    /**
     * Unlike notifyCurrentNavigation, this reaches only the subclass hook and the button
     * listeners, not the navigation listeners.
     */
    fun reloadSearch() {
        val current: ITEM? = data.navigation?.current
        if (current != null) {
            notifyNavigationChanged(current)
        }
    }

    override fun onStart() {
        data.navigation?.started = true
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // An unready controller writes nothing, not even the superclass state.
        if (!isReady) return
        super.onSaveInstanceState(outState)
        onSaveInstanceStateInternal(outState!!)
        // The same tagFor keys are read back in onRestoreInstanceState.
        outState.putSerializable(this.tagFor("BaseNavigation_SEARCH_STATE_KEY"), data.searchState.allFields())
        outState.putInt(this.tagFor("BaseNavigationController_CONTAINER_KEY"), data.navigationContainer)
    }

    override fun onRestoreInstanceState(savedState: Bundle?) {
        super.onRestoreInstanceState(savedState)
        // The superclass restores before the ready check, unlike saving, where the check comes
        // first.
        if (!isReady || savedState == null) return
        onRetrieveInstanceStateInternal(savedState)
        (data.searchState as Search<Field<*>>).addAll(savedState.getSerializable(this.tagFor("BaseNavigation_SEARCH_STATE_KEY")) as Collection<Field<*>>)
        data.navigationContainer = savedState.getInt(this.tagFor("BaseNavigationController_CONTAINER_KEY"), -1)
        // A missing key yields -1, which is reset to 0 and leaves the controller unready; a saved
        // id such as 5 reloads the old state and makes it ready.
        if (data.navigationContainer > 0) {
            reloadOldState()
            ready = true
        } else {
            data.navigationContainer = 0
            ready = false
        }
    }

    protected abstract fun reloadOldState()
    abstract fun onRetrieveInstanceStateInternal(savedState: Bundle)
    abstract fun onSaveInstanceStateInternal(outState: Bundle)

    /**
     * Forwards the call to every navigation listener.
     */
    override fun clear() {
        for (call in listeners.navigationListeners)
            call.clear()
    }

    /**
     * Initialize the navigation.
     *
     * @param idContainer the navigation container id
     * @param openMode    the opening mode
     */
    fun initController(idContainer: Int, openMode: FragmentOpeningMode) {
        // The container and mode are stored before reloadOldState runs, so the subclass can read
        // them there.
        data.navigationContainer = idContainer
        openingMode = openMode
        data.navigation?.onPause()
        reloadOldState()
        ready = true
    }

    fun cancelForcedButtonState(button: BUTTON) {
        // Removing the override and then notifying makes the button listeners fall back to the
        // normal state for the current item.
        data.buttons.buttonsForcedStates.remove(button)
        val current: ITEM? = data.navigation?.current
        if (current != null) {
            notifyNavigationChanged(current)
        }
    }

    override fun onPause() {
        // Also sets navigation started to false, so initControllerInternal skips fragment
        // relinking until onStart sets it again.
        helper.disposeAll()
        recycledViews.clear()
        data.navigation?.started = false
    }

    fun forceButtonState(button: BUTTON, forced: Boolean) {
        // The override is kept per button until cancelForcedButtonState removes it; the button
        // listeners are told at once.
        data.buttons.buttonsForcedStates[button] = forced
        val current: ITEM? = data.navigation?.current
        if (current != null) {
            notifyNavigationChanged(current)
        }
    }

    /**
     * Tells the controller that the given root `View` can be recycled now that it is not
     * on screen. Recycling means that, when the controller will load again, despite
     * the root View garbage collection, the said view may be recreated and the search fields will
     * be rebound to the new View instance.
     *
     * @param viewToRecycle the view that can be recycled for memory purposes
     */
    fun recycleView(viewToRecycle: View) {
        // Views without the text inputs tag are ignored and never kept.
        if (viewToRecycle.getTag(R.id.text_inputs_tag_key) != null) {
            recycledViews.add(viewToRecycle)
        }
    }

    /**
     * Notify all the button listeners.
     *
     * @param item the new current item
     */
    private fun notifyNavigationChanged(item: ITEM) {
        // The subclass hook runs before any button listener.
        onNavigationItemChanged(item)
        for (call in listeners.buttonListeners)
            call.updateButtons(item)
    }

    protected abstract fun onNavigationItemChanged(item: ITEM)

    /**
     * Called before calling the listeners.
     *
     * @param newNavigation the new navigation
     */
    open fun onNavigationChangedInternal(newNavigation: ArrayList<ITEM>) {}

    fun initControllerInternal(containerId: Int, mode: FragmentOpeningMode, fm: FragmentManager?) {
        // A null manager keeps the one recorded earlier.
        if (fm != null) {
            fragmentManager = fm
        }
        // When ready, a changed container or a different mode object triggers setup and returns at
        // once; when not ready, setup runs and then falls through to the fragment relinking below.
        if (isReady) {
            if (data.navigationContainer != containerId) {
                initController(containerId, mode)
                return
            } else if (openingMode !== mode) {
                initController(containerId, mode)
                return
            }
        } else {
            initController(containerId, mode)
        }
        // Stops when no manager was recorded or its state is saved.
        if (navigationFragmentManager == null) return
        val navigation: FragmentNavigator<ITEM>? = data.navigation
        // Relinking happens only for a navigation that has been started.
        if (navigation == null || !navigation.started) return
        val fragmentManagerProvider: FragmentManagerProvider = navigation.fragmentManagerProvider
        val fragmentManager: FragmentManager? = fragmentManagerProvider.navigationFragmentManager
        if (fragmentManager == null) {
            throw IllegalStateException("No fragment manager provider is present !")
        } else {
            // Rebuilds the tag-to-fragment map from the fragments the manager still holds for each
            // hierarchy item.
            navigation.fragments.clear()
            for (item in navigation.hierarchy) {
                val tag: String = navigation.getTag(item)
                val fragment: Fragment? = fragmentManager.findFragmentByTag(tag)
                if (fragment != null) navigation.fragments[tag] = fragment
            }
            if (navigation.isRootDisplayed) {
                val current: ITEM? = navigation.current
                // When the root is displayed and the current item has no live fragment, it is
                // removed from the hierarchy before displayItem shows it again with no animation.
                if (current != null && !navigation.fragments.containsKey(navigation.getTag(current))) {
                    navigation.hierarchy.remove(current)
                    navigation.displayItem(current, AnimationMode.INSTANT)
                }
            }
        }
    }

    override fun bind(item: ITEM, direction: AnimationDirection?) {
        // Order: subclass sees the hierarchy, then navigation listeners get the item and
        // direction, then the subclass hook and button listeners update.
        onNavigationChangedInternal(data.navigation!!.hierarchy)
        for (call in listeners.navigationListeners) call.onNavigationChanged(item, direction)
        notifyNavigationChanged(item)
    }

    abstract fun createData(): BaseData<ITEM, BUTTON, SEARCH>
    private inner class ListenerRegistry {
        val buttonListeners: MutableSet<NavigationButtonsListener<ITEM>> = HashSet()
        val navigationListeners: MutableSet<NavigationListener<ITEM>> = HashSet()

        fun register(listener: Any) {
            // The type argument is not checked at runtime; listeners are assumed to use this
            // controller's item type.
            if (listener is NavigationButtonsListener<*>) buttonListeners.add(listener as NavigationButtonsListener<ITEM>)
            if (listener is NavigationListener<*>) navigationListeners.add(listener as NavigationListener<ITEM>)
        }
    }
}
