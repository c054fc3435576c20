/*
 * Gives every screen of the app a shared frame: a navigation drawer that can also host a content
 * fragment, a toolbar with a separate menu bar, a set of controllers chosen per subclass, and a
 * registry of listeners that content attaches. onCreate creates and binds the controllers before
 * super.onCreate restores fragments, then builds DrawerManager and only after it ToolbarManager,
 * whose view holder reads drawerManager. DrawerManager keeps a DrawerMode, which records whether
 * the drawer is open or closed and whether it shows content, and reports each change to
 * ToolbarManager. ToolbarManager holds one ToolbarState per group of modes and applies the
 * matching title, visibility and home button. Back presses, menu clicks, help requests and
 * refreshes go to the registered listeners first and then to the shown fragments, and the drawer
 * mode and the three toolbar states are written to the instance-state bundle and read back by the
 * managers' constructors.
 */
package app.activities.base

import app.catalog.controller.BarcodesControllerImpl
import com.talrerel.osmose.android.activities.controllers.BookmarksControllerImpl
import app.catalog.controller.CartControllerImpl
import app.catalog.controller.CatalogControllerImpl
import app.catalog.controller.ChooserControllerImpl
import app.catalog.controller.AppConfiguratorControllerImpl
import app.catalog.controller.DatasheetControllerImpl
import app.catalog.controller.FullscreenAlbumPresenter
import app.catalog.controller.HomeController
import app.catalog.controller.MultiCatalogControllerImpl
import com.talrerel.osmose.android.activities.controllers.AppProjectControllerImpl
import app.catalog.controller.RecapControllerImpl
import app.catalog.controller.SettingsControllerImpl
import app.sender.SenderControllerImpl
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.content.Intent
import android.view.WindowManager
import android.os.Bundle
import app.android.dialogs.WaitingDialog
import app.enums.switchmaps.VisualizationTopBarView
import com.talrerel.osmose.core.controller.services.events.DataType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.annotation.StringRes
import com.github.angads25.filepicker.model.DialogProperties
import com.google.android.material.snackbar.Snackbar
import com.github.angads25.filepicker.view.FilePickerDialog
import app.util.AppUtils
import app.permission.camera.PermissionManager
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import app.configurator.android.ConfiguratorController
import app.distribution.DistributionHelper
import app.distribution.StoreDistribution
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface
import app.ui.callbacks.ListenerTag
import app.ui.contracts.CatalogView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.ui.contracts.SelectableItem
import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.objects.OnDrawerItemClickedListener
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.DrawerContentTransaction
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import app.navigation.adapter.NavigationDrawerListAdapter
import app.navigation.model.NavigationDrawerItem
import app.navigation.model.NavigationDrawerItem.NavigationItemType
import com.talrerel.osmose.android.util.AnimationDirection
import com.talrerel.osmose.android.util.AnimationType
import app.ui.util.ChatLauncher
import app.ui.util.ProjectFilePickerCallback
import com.talrerel.osmose.android.util.ProjectImportPermissionCallback
import app.ui.util.TransitionAnimator
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import app.list.HeaderFooterAdapter
import app.list.RecyclerBuilder
import app.storemode.StoreModeHandler
import app.analytics.ConfiguratorSettings as ControllerApp
import app.analytics.ServiceLocator
import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import app.cache.SubscriptionRegistry
import app.database.DataManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import app.util.Pair2
import java.io.File
import java.io.Serializable
import java.util.HashSet
import java.util.TreeSet

/**
 * Lint's check for an activity absent from the manifest is silenced; the class is abstract, so
 * only its subclasses can be started and declared.
 */
@SuppressLint("Registered")
/**
 * Base activity containing most of the app's logic, like the toolbar, the drawer and the controllers.
 */
abstract class BaseActivity : AppCompatActivity(), BaseActivityInterface, CatalogView,
    Toolbar.OnMenuItemClickListener {

    /**
     * Object managing the lifetime of ongoing subscriptions.
     */
    protected val subscriptions = SubscriptionRegistry()

    /**
     * Registered listeners in this activity.
     */
    private val baseListeners = BaseListenerManager()

    /**
     * Controllers created for this activity.
     */
    private val mControllers = ControllerManager()

    /**
     * Manager instance of the activity's Action Bar and action mode
     */
    private var toolbarManager: ToolbarManager? = null

    /**
     * Manager instance of the activity's Drawer
     */
    private var drawerManager: DrawerManager? = null

    /**
     * Object responsible for checking for new application versions and notifying the user of them.
     */
    private val distributionHelper: DistributionHelper? = StoreDistribution()

    /**
     * Current item in the navigation to display in the drawer.
     */
    private var currentActivity: NavigationDrawerItem? = null

    /**
     * Action launched after a click on a drawer item that is not opened in the drawer.
     */
    private var mActivityToLaunch: (() -> Unit)? = null

    /**
     * True if the activity has already been displayed once.
     * Selects which transition is played when the activity is started.
     */
    private var alreadyDisplayed = false
    /**
     * Cached value of [useConfiguratorBottomUI]
     */
    private var useConfiguratorBottomUI: Boolean? = null

    /** Set when this activity starts another one, cleared when it resumes again. */
    private var startingActivity = false

    /** The top bar of the screen shown, when it has one (see [attachTopBar]). */
    private var topBar: VisualizationTopBarView? = null
    /**
     * These lazy values read resources on first access and then stay fixed for the instance, so a
     * configuration change does not update them unless the activity is recreated.
     */
    open val isTablet: Boolean by lazy { resources.getBoolean(R.bool.is_tablet) }
    open val isLandscape: Boolean by lazy { resources.getBoolean(R.bool.is_landscape) }
    /**
     * The !! throws when the layout lacks activity_base_overlay or when this is read before
     * setContentView in onCreate; once found, the view is kept.
     */
    open val overlayContainer: ViewGroup by lazy {
        findViewById<ViewGroup>(R.id.activity_base_overlay)!!
    }

    /**
     * Closes the activity, unless one of the listeners prevents it.
     * @param forceClose true to close without asking the listeners
     */
    override fun closeActivity(forceClose: Boolean) {
        // super.onBackPressed is AppCompatActivity's back handling, not this class's override, so
        // neither path reruns the action mode, drawer and fragment checks.
        if (forceClose) {
            super.onBackPressed()
        } else {
            // Returns at the first listener that is not expanded, so without forceClose the
            // activity closes only when every registered listener reports isExpanded, or when none
            // is registered.
            for (listener in baseListeners.listeners) {
                if (!listener.isExpanded()) {
                    return
                }
            }
            super.onBackPressed()
        }
    }

    override fun detachBaseListener(listener: Any) {
        baseListeners.removeListener(listener)
    }

    /**
     * Renumbers the priorities requested by the listeners into consecutive values, gives each
     * listener its new value, and returns the next free priority.
     */
    override val myGlobalListenerPriority: Int
        get() {
            // Reading this property has side effects: every registered listener receives
            // updateGlobalPriority, so each read renumbers them all. Each pair starts as
            // (position, position) and its second half is overwritten below.
            val positions = ArrayList<Pair2<Int, Int>>()
            for (listener in baseListeners.listeners) {
                val position = listener.getPosition()
                positions.add(Pair2(position, position))
            }

            // Positions are ordered by ItemComparator before numbering, and equal positions must
            // come out next to each other to share a priority, since only the last nonzero value
            // seen is compared.
            positions.sortWith(ItemComparator)

            val finalValues = HashMap<Int, Int>()
            var lastDetected = 0
            var priority = 0
            // For example, positions sorted as 0, 3, 3, 7: the 0 maps to 0, the first 3 raises
            // priority to 1, the second 3 reuses 1, and 7 raises it to 2; listeners then get 0, 1,
            // 1 and 2, and the getter returns 3. lastDetected starts at 0, which is handled apart,
            // so the first nonzero position always opens priority 1.
            for (lPair in positions) {
                if (lPair.first != 0) {
                    if (lPair.first != lastDetected) {
                        priority += 1
                        lastDetected = lPair.first
                        lPair.second = priority
                        finalValues[lastDetected] = priority
                    } else {
                        lPair.second = priority
                    }
                } else {
                    // Position 0 always keeps priority 0 and never uses up a number.
                    finalValues[0] = 0
                }
            }

            // Each listener gets the value looked up by its own position, so two listeners with
            // the same position always receive the same priority.
            for (listener in baseListeners.listeners) {
                listener.updateGlobalPriority(finalValues[listener.getPosition()] ?: 0)
            }
            // One above the highest priority handed out; with no listeners, or only listeners at
            // position 0, the result is 1.
            return priority + 1
        }

    /**
     * @return size in pixel of the action bar margin
     */
    override val actionBarHeight: Int
        get() {
            // actionBarMargin is read from the theme as a pixel size, 0 when it is not set; the
            // TypedArray is recycled before returning, as the framework requires for obtained
            // arrays.
            val a = obtainStyledAttributes(TypedValue().data, intArrayOf(R.attr.actionBarMargin))
            val actionBarSize = a.getDimensionPixelSize(0, 0)
            a.recycle()
            return actionBarSize
        }

    /**
     * @return true if activity has been started
     */
    open fun areFragmentTransactionsSafe(): Boolean {
        // True in STARTED and RESUMED; after onStop the state drops to CREATED and this turns
        // false, which is when committing a fragment transaction would throw.
        return lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * Close the Action Mode associated with this Activity
     *
     * @return true if an action mode has been closed
     */
    open fun closeActionMode(): Boolean {
        // finish() leads the framework to call onSupportActionModeFinished, which clears
        // toolbarManager.actionMode, so a second call returns false.
        val mode = toolbarManager?.actionMode
        if (mode != null) {
            mode.finish()
            return true
        }
        return false
    }

    override fun onBackPressed() {
        // Back presses are consumed in this order: an open action mode, listeners shown in an open
        // drawer, the drawer itself, the fragment in content_frame with its children, enabled
        // listeners outside the drawer, and finally closeActivity. The !! relies on onCreate
        // having built both managers.
        if (toolbarManager!!.actionMode != null) {
            toolbarManager!!.actionMode!!.finish()
            return
        } else if (drawerManager!!.isDrawerOpened) {
            // let the listeners displayed in the drawer handle the back press first
            for (listener in baseListeners.listeners) {
                // && short-circuits, so onDrawerBackPressed is only asked of listeners placed in
                // the drawer, in the set's sorted order, and the first that returns true ends the
                // press.
                if (listener.isInDrawer() && listener.onDrawerBackPressed()) {
                    return
                }
            }
        }

        // Closes the open drawer or, when it shows content, removes that content while leaving the
        // drawer open.
        if (drawerManager!!.onBackPressed()) {
            return
        }

        // The shown fragment takes the back press, its shown children first.
        if (fragmentUsedBack(supportFragmentManager.findFragmentById(R.id.content_frame))) {
            return
        }

        // Any enabled listener outside the drawer consumes the press with nothing else happening,
        // so the activity stays open while such a listener is registered and enabled.
        for (listener in baseListeners.listeners) {
            if (!listener.isInDrawer() && listener.isEnabled()) {
                return
            }
        }
        // Even here the close can be refused: closeActivity(false) still needs every listener to
        // report isExpanded.
        closeActivity(false)
    }

    /** Whether the fragment, or one of its shown children (asked first), used the back press. */
    private fun fragmentUsedBack(fragment: Fragment?): Boolean = fragment != null &&
        (fragment.childFragmentManager.fragments.any { it.isVisible && fragmentUsedBack(it) } || (fragment as? BaseFragment<*>)?.onBackPressed() == true)

    /**
     * The drawer toggle reloads its indicator resources for the new configuration; toolbarManager
     * must exist, which holds once onCreate has run.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        toolbarManager!!.view.drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onCreate(bundle: Bundle?) {
        AppUtils.lockOrientation(this, false, 2)
        // The newest screen shows the error events the app reports (ServiceLocator.logs)
        ServiceLocator.register(this)

        // Controllers are created, bound and restored before super.onCreate, which is where the
        // fragment manager recreates saved fragments, so those fragments can already reach them
        // through getController. createControllers skips placements that already have a controller
        // and types it has no class for.
        mControllers.createControllers(startedControllers())
        for (controller in mControllers) {
            controller.bind(this)
        }

        for (controller in mControllers) {
            controller.onRestoreInstanceState(bundle)
        }

        super.onCreate(bundle)
        // A null bundle means a fresh launch, which plays the slide-in-left pair now; a recreated
        // activity is marked alreadyDisplayed so that onStart plays the right-hand pair instead.
        if (bundle == null) {
            overridePendingTransition(R.anim.slide_in_left_fast, R.anim.slide_out_left_fast)
        } else {
            alreadyDisplayed = true
        }

        // The layout must be set before either manager is built, because their view holders find
        // views with !! and would throw otherwise.
        setContentView(R.layout.activity_base)


        // The drawer manager is built first and stored in drawerManager before ToolbarManager is
        // constructed, because ToolbarViewHolder reads drawerManager!! to attach the drawer
        // toggle.
        val manager = DrawerManager(bundle)
        // add the side exit button if we're in store mode
        val store = StoreModeHandler.getStoreMode(this)
        // The side bar needs both the store mode's sideExitButton setting and the store-mode
        // feature flag.
        if (store.sideExitButton && ConfiguratorController.getInstance(this)
                .booleanPreference(ControllerApp.FeatureFlag.ENABLE_STORE_MODE)
        ) {
            val drawerLay = manager.view.drawerLayout
            val drawer = drawerLay.findViewById<View>(R.id.activity_base_side_bar)
            // The side bar is only inserted when the layout does not already contain one, so the
            // content frame is rewrapped at most once.
            if (drawer == null) {
                val frame = drawerLay.findViewById<FrameLayout>(R.id.content_frame)!!
                val oldParams = frame.layoutParams
                val layout = RelativeLayout(this)
                val view =
                    View.inflate(this, R.layout.activity_base_side_bar, null)
                // A click on the side bar counts as activity for the shared inactivity timer.
                view.setOnClickListener { inactivityTimer.refreshForActivity(this) }
                val frameParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // The content frame fills the height from the start edge up to the side bar, which
                // it finds by the inflated root's id, while the side bar is pinned to the end edge
                // at its own width.
                frameParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                frameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                frameParams.addRule(
                    RelativeLayout.START_OF,
                    view.id
                )
                val viewParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                viewParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                viewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                // The content frame is moved into a RelativeLayout next to the side bar, and the
                // wrapper takes the frame's old place in its parent with its old layout params, so
                // it stays the main content.
                val frameParent = frame.parent as ViewGroup
                val frameIndex = frameParent.indexOfChild(frame)
                frameParent.removeView(frame)
                layout.addView(view, viewParams)
                layout.addView(frame, frameParams)
                frameParent.addView(layout, frameIndex, oldParams)
            }
        }

        drawerManager = manager
        val maAppToolbarManager = ToolbarManager(bundle)
        // handle no background option
        if (!resources.getBoolean(R.bool.is_toolbar_background_enabled)) {
            // When the resource turns the toolbar background off, both bars lose their background
            // and padding, so the content shows through with no inset.
            maAppToolbarManager.view.toolbar.background = null
            maAppToolbarManager.view.toolbar.setPadding(0, 0, 0, 0)
            maAppToolbarManager.view.menuToolbar.background = null
            maAppToolbarManager.view.menuToolbar.setPadding(0, 0, 0, 0)
        }
        toolbarManager = maAppToolbarManager
        // The toolbar manager is the drawer listener: slide, state, open and close events reach
        // the toggle and update drawerManager's mode. onDestroy removes it again.
        drawerManager!!.view.drawerLayout.addDrawerListener(toolbarManager!!)
        // The toolbar manager's init applied the closed no-content state; this applies the state
        // of the restored mode and returns early when that state is already current. For example,
        // a restored OPENED_WITHCONTENT switches to withContentToolbarState.
        toolbarManager!!.onDrawerModeChanged(drawerManager!!.currentMode)

        // For the chat icon
        val chatLauncher = ChatLauncher
        // The chat item is added only when the drawer navigation is shown and ChatLauncher reports
        // a chat address for this context.
        if (!hideNavigationDrawer() && chatLauncher.hasChatUrl(this)) {
            addMenu(R.menu.chat)
        }

        // activityCallbacks may be null, in which case nothing is told; onStop reports the
        // matching stop.
        val callbacks = TalrerelApplication.activityCallbacks
        callbacks?.onActivityCreated(this)
    }

    override fun onDestroy() {
        // Subscriptions are disposed either here or in onStop, never both, depending on
        // unsubscribeOnDestroy.
        if (unsubscribeOnDestroy()) {
            subscriptions.disposeAll()
        }
        for (controller in mControllers) {
            controller.unbind()
        }

        // The drawer list's builder is released and the toolbar manager is detached from the
        // drawer; both managers are used with !!, so onDestroy expects a completed onCreate.
        drawerManager!!.recyclerBuilder.onDestroy()
        drawerManager!!.view.drawerLayout.removeDrawerListener(toolbarManager!!)
        ServiceLocator.unregister(this)
        super.onDestroy()
    }

    override fun onMenuItemClick(pItem: MenuItem): Boolean {
        // Menu listeners are held in a HashSet, so the order they are asked in is unspecified; the
        // first that returns true takes the click, so two listeners must not both claim the same
        // item.
        for (listener in baseListeners.menuItemListeners) {
            if (listener.onMenuItemClick(pItem)) {
                return true
            }
        }

        // chat controller
        val chatLauncher = ChatLauncher
        // The chat item is only reached when no listener claimed it; anything left goes to the
        // drawer toggle, which handles the home item while its drawer indicator is on and returns
        // false otherwise.
        if (pItem.itemId == R.id.menu_open_chat) {
            chatLauncher.openChat(this)
            return true
        }

        // let the drawer toggle handle the item
        return toolbarManager!!.view.drawerToggle.onOptionsItemSelected(
            pItem
        )
    }

    override fun onPause() {
        // Controllers pause first, then the timer's pending restart is cancelled and the timer is
        // told this activity paused, all before the framework's own onPause.
        for (controller in mControllers) {
            controller.onPause()
        }
        inactivityTimer.cancelRestart()
        inactivityTimer.onActivityPaused(this)
        super.onPause()
    }

    /**
     * Runs after state restoration; the null window background stops a background being drawn
     * under the layout, and onWindowFocusChanged clears it again when focus returns.
     */
    public override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)
        // Sync the toggle state after onRestoreInstanceState has
        // occurred.
        toolbarManager!!.view.drawerToggle.syncState()
        // remove background
        window.setBackgroundDrawable(null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results go to PermissionManager first; the framework default runs only when it reports
        // the request as not handled.
        val permissionManager = PermissionManager
        // If that code path didn't handle the request, pass it on.
        if (!permissionManager.onRequestPermissionsResult(
                this,
                requestCode,
                grantResults,
                null
            )
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        // Clearing the flag ends the busy period that startActivity began, since reaching onResume
        // means this activity is in front again.
        startingActivity = false
        // The configurator is told which activity is current; onStop clears it with clearActivity.
        ConfiguratorController.setActivity(this)
        super.onResume()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // onResumeFragments runs after the fragments have resumed, so the timer and the
        // controllers resume with the fragment views already active.
        inactivityTimer.onActivityResumed(this)
        for (controller in mControllers) {
            controller.onResume()
        }

        // The drawer selection is refreshed on every resume because refreshDrawerSelectionOf skips the
        // refresh while fragment transactions are not allowed.
        refreshDrawerSelection()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Controllers save first, then the drawer mode and the three toolbar states under the
        // companion keys; onCreate reads the same keys back through the managers' constructors.
        for (controller in mControllers) {
            controller.onSaveInstanceState(outState)
        }
        drawerManager!!.onSaveInstanceState(outState)
        toolbarManager!!.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // The right-hand slide plays on each start after the first, including the first start of a
        // recreated activity; the very first start only sets the flag, since onCreate already
        // chose the entering animation.
        if (alreadyDisplayed) {
            overridePendingTransition(R.anim.slide_in_right_fast, R.anim.slide_out_right_fast)
        } else {
            alreadyDisplayed = true
        }

        // Controllers start after the framework's onStart, while onStop stops them before it.
        for (controller in mControllers) {
            controller.onStart()
        }

        // If data are not usable, show Splash Screen
        val cacheManager = DataManager.cachedDataStatus()
        // If the cached data cannot be used for the configurator's default download mode, the
        // splash screen is started over this activity, on every start until the data is usable.
        val request = ConfiguratorController.getInstance(this).getDefaultDownloadMode()
        if (!cacheManager.statusFor(request, true).isUsable) {
            SplashScreenActivity.start(this)
        }

        // Copied to a local so the null check and the call use the same value; onAppCreated runs
        // on every start, not only the first.
        val distributionHelper = this.distributionHelper
        if (distributionHelper != null) {
            distributionHelper.onAppCreated(this)
        }
    }

    override fun onStop() {
        // With the default unsubscribeOnDestroy of false, every subscription ends when the
        // activity stops, so work subscribed in onCreate does not survive a stop.
        if (!unsubscribeOnDestroy()) {
            subscriptions.disposeAll()
        }
        for (controller in mControllers) {
            controller.onStop()
        }
        // The drawer is closed without animation so the activity comes back with it shut, and its
        // mode moves to the closed variant.
        if (drawerManager!!.isDrawerOpened) {
            drawerManager!!.closeDrawer(false)
        }

        // beforeAppStopped is called on every stop of every activity, before the framework's
        // onStop.
        if (distributionHelper != null) {
            distributionHelper.beforeAppStopped()
        }
        super.onStop()
        // Cleared after super.onStop; the next onResume of an activity sets it again.
        ConfiguratorController.clearActivity(this)

        val callbacks = TalrerelApplication.activityCallbacks
        callbacks?.onActivityStopped(this)
    }

    override fun onSupportActionModeFinished(mode: ActionMode) {
        super.onSupportActionModeFinished(mode)
        // We dissociate the action mode from this activity
        toolbarManager!!.actionMode = null
    }

    override fun onSupportActionModeStarted(mode: ActionMode) {
        super.onSupportActionModeStarted(mode)
        // Kept so onBackPressed and closeActionMode can finish the mode;
        // onSupportActionModeFinished sets it back to null.
        toolbarManager!!.actionMode = mode
    }

    override fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        // Activity.setTitle leads here; the title goes to the no-content toolbar state and only
        // reaches the view while that state is current. The null check covers calls made before
        // onCreate has built the toolbar manager.
        if (toolbarManager != null) {
            toolbarManager!!.setTitle(title)
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Every touch or key event restarts the count of the shared inactivity timer.
        inactivityTimer.onUserInteraction()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            window.setBackgroundDrawable(null)
        }
    }

    /**
     * When true, the drawer is locked closed, the chat item is not added, the menu toolbar is
     * hidden and setToolbarVisible keeps the toolbar faded out.
     */
    open fun hideNavigationDrawer(): Boolean {
        return resources.getBoolean(R.bool.no_app_navigation)
    }

    /**
     * Sets the navigation item to select in the drawer
     *
     * @param currentActivity the item
     */
    fun refreshDrawerSelectionOf(currentActivity: NavigationDrawerItem?) {
        // The item is always stored, but applied now only while the activity is started; otherwise
        // onResumeFragments applies it later.
        this.currentActivity = currentActivity
        if (areFragmentTransactionsSafe()) {
            refreshDrawerSelection()
        }
    }

    /**
     * Triggered when we click on a drawer item that is currently selected.
     */
    protected open fun selfMenuItemClicked() {
    }

    /**
     * Selects the current item in the drawer, or clears the selection if there is none.
     */
    private fun refreshDrawerSelection() {
        if (currentActivity != null) {
            // The adapter builds an item for currentActivity and that item's global position is
            // looked up, so the selected row is found from the navigation entry rather than from a
            // stored index.
            val adapter = drawerManager!!.mNavigationAdapter
            val pos = adapter.createNavigationItem(
                currentActivity!!
            )
            val i = adapter.getGlobalPositionOf(pos)
            // The item is only selected when it is not selected yet; toggling a selected item
            // would clear it.
            if (!adapter.isSelected(i)) {
                adapter.toggleSelection(i)
            }
            drawerManager!!.mNavigationAdapter.notifyDataSetChanged()
            // Selecting also closes the drawer at once, so every resume or list data change with a
            // current item shuts the drawer.
            drawerManager!!.closeDrawer(true)
        } else {
            // With no current item, every selected item of the drawer adapter is deselected.
            val adapter = drawerManager!!.mNavigationAdapter
            adapter.clearSelection()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Subclasses return true to keep their subscriptions alive across stops until onDestroy.
     */
    protected open fun unsubscribeOnDestroy(): Boolean = false

    /**
     * The returned list decides which controllers onCreate builds; it is mutable so an override
     * can take super's list and add placements. Placements whose type has no controller class are
     * skipped.
     */
    protected open fun startedControllers(): MutableList<BaseController.ControllerPlacement> {
        return arrayListOf(
            BaseController.ControllerPlacement.BOOKMARKS_IN_DRAWER,
            BaseController.ControllerPlacement.CATALOG_IN_DRAWER,
            BaseController.ControllerPlacement.CATALOG_SEARCH_IN_DRAWER,
            BaseController.ControllerPlacement.DATASHEET_SEARCH_IN_DRAWER,
            BaseController.ControllerPlacement.DATASHEET_IN_DRAWER,
            BaseController.ControllerPlacement.PROJECTS_IN_DRAWER
        )
    }

    /**
     * Tells if the Configurator menu is at the bottom of the screen.
     *
     * @return value from @bool named `configurator_menu_bottom_ui`
     */
    open fun useConfiguratorBottomUI(): Boolean {
        // The resource is read once and then cached for the life of the instance.
        if (useConfiguratorBottomUI == null) {
            useConfiguratorBottomUI = resources.getBoolean(R.bool.configurator_menu_bottom_ui)
        }
        return useConfiguratorBottomUI!!
    }

    /**
     * A SelectableItem goes into a TreeSet, so it must be comparable, and one that compares equal
     * to a registered listener is not added; a toolbar menu listener goes into a HashSet. An
     * object can land in both sets or in neither.
     */
    override fun attachBaseListener(listener: Any) {
        baseListeners.addListener(listener)
    }

    override fun getController(key: BaseController.ControllerPlacement): BaseController? {
        return mControllers[key]
    }

    open fun addMenu(menuId: Int) {
        if (toolbarManager != null) {
            // hasMenu lets setToolbarVisible fade the menu bar in from now on.
            toolbarManager!!.hasMenu = true
            // If the toolbar is shown now, the menu bar fades in at once; the !! relies on
            // ToolbarManager's init having set a current state.
            if (toolbarManager!!.currentToolbarState!!.toolbarVisible) {
                ViewUtils.cancelAnimations(toolbarManager!!.view.menuToolbar)
                TransitionAnimator.animate(toolbarManager!!.view.menuToolbar, TransitionType.ALPHA_IN).start()
            }
            // inflateMenu adds to the items already there, so menus from several calls accumulate,
            // and every item, old and new, is tinted again with the top-bar button colour.
            toolbarManager!!.view.menuToolbar.inflateMenu(menuId)
            val menu = toolbarManager!!.view.menuToolbar.menu
            for (index in 0 until menu.size()) {
                val menuItem = toolbarManager!!.view.menuToolbar.menu.getItem(index)
                ViewUtils.tintDrawable(
                    menuItem.icon, AppCompatResources.getColorStateList(
                        toolbarManager!!.view.menuToolbar.context,
                        R.color.button_themable_default_top_color
                    ), false
                )
            }
        }
    }

    override fun setHomeBehavior(behavior: HomeBehavior) {
        // Applies to both the no-content and the opened-drawer states; the with-content state is
        // set through setDrawerHomeBehavior.
        toolbarManager!!.setHomeBehavior(behavior)
    }

    override fun setDrawerHomeBehavior(behavior: HomeBehavior) {
        toolbarManager!!.setHomeBehaviorInternal(behavior, toolbarManager!!.withContentToolbarState)
    }

    open fun setOpenedDrawerTitle(pTitle: CharSequence) {
        if (toolbarManager != null) {
            // Stored in the opened-drawer state and shown only while the drawer is open without
            // content.
            toolbarManager!!.setTitleInternal(pTitle, toolbarManager!!.openedDrawerToolbarState)
        }
    }

    override fun requestHelp(key: Any): Boolean {
        // A listener whose matches(key) is true ends the request with true, and no fragment is
        // asked.
        for (listener in baseListeners.listeners) {
            if (listener.matches(key)) {
                return true
            }
        }
        // Otherwise the shown fragment that has the help of the key shows it.
        return showHelp(key)
    }

    override fun setMenuItemEnabled(itemId: Int, enable: Boolean) {
        if (toolbarManager != null) {
            // An id not present in the menu bar is ignored.
            val item = toolbarManager!!.view.menuToolbar.menu.findItem(itemId)
            item?.isEnabled = enable
        }
    }

    override fun setDrawerTitle(title: CharSequence) {
        if (toolbarManager != null) {
            // Stored in the with-content state and shown only while the drawer is open with
            // content.
            toolbarManager!!.setTitleInternal(title, toolbarManager!!.withContentToolbarState)
        }
    }

    override fun displayMessage(
        text: String,
        duration: Int,
        actionText: String?,
        action: (() -> Unit)?,
        isError: Boolean
    ) {
        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread, so this can be called from background work.
        runOnUiThread {
            ViewUtils.displaySnackbar(
                this@BaseActivity,
                R.id.snack_container,
                text,
                duration,
                actionText,
                action,
                isError
            )
        }
    }

    /** Shows a short message in the snack bar (a Snackbar duration, long by default). */
    fun toast(message: String, duration: Int = Snackbar.LENGTH_LONG) =
        displayMessage(message, duration, null, null, false)

    /**
     * Lets callers write `activity string R.string.name` to get a resource string.
     */
    infix fun string(@StringRes id: Int): String = getString(id)

    override fun setToolbarVisibility(visible: Boolean) {
        if (toolbarManager != null) {
            // The visibility is written into whichever toolbar state is current, so it is
            // remembered for that drawer mode only.
            toolbarManager!!.setToolbarVisible(visible)
        }
        // A screen that draws its own top bar shows and hides it with the toolbar.
        topBar?.setDisplayed(visible, AnimationType.ANIMATE)
    }

    override fun setInteractive(interactive: Boolean) {
        if (interactive) {
            // While FLAG_NOT_TOUCHABLE is set the window receives no touch events; this call sets
            // or clears it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /** Whether the activity shows its content over the whole screen, system bars hidden. */
    open val isFullscreen: Boolean
        get() = false

    /**
     * Busy while it finishes, while another activity it started has not yet come up (until this
     * one resumes again) or while a loading dialog is shown: clicks must not start a second screen.
     */
    fun isBusy(): Boolean =
        isFinishing || startingActivity || supportFragmentManager.fragments.any { it is WaitingDialog && it.isAdded }

    /** Navigation is locked while the activity is busy or a screen chosen in the drawer waits for the drawer to close. */
    fun isNavigationLocked(): Boolean = isBusy() || mActivityToLaunch != null

    /** Dismisses the loading dialogs shown over this activity. */
    fun hideLoading() {
        // Only fragments held directly by the activity's fragment manager are checked;
        // dismissAllowingStateLoss lets this run even after the state was saved.
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is WaitingDialog) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }

    /** Stored data of these types changed: the screens showing them refresh. */
    fun notifyDataChanged(types: Array<DataType>) {
        // Each DataType is mapped to the Refreshable constant of the same name; valueOf throws
        // IllegalArgumentException when no such constant exists, so every DataType passed needs a
        // Refreshable counterpart.
        refreshContent(*Array(types.size) { ControllerApp.Refreshable.valueOf(types[it].name) })
    }

    /** Shows the help of the screen key on the first shown fragment that has it; true when one did. */
    fun showHelp(key: Any): Boolean = showHelp(supportFragmentManager, key)

    /**
     * Depth-first: each added fragment is asked before its children, and the search stops at the
     * first that opens help. fragmentUsedBack asks the children first instead.
     */
    private fun showHelp(fragmentManager: FragmentManager, key: Any): Boolean {
        for (fragment in fragmentManager.fragments) {
            if (fragment.isAdded) {
                if ((fragment as? BaseFragment<*>)?.openHelp(key) == true || showHelp(fragment.childFragmentManager, key)) {
                    return true
                }
            }
        }
        return false
    }

    /** The screen's own top bar, shown and hidden with the toolbar from now on. */
    fun attachTopBar(topBar: VisualizationTopBarView) {
        // Only one top bar is held; a later call replaces it, and it is kept until then.
        this.topBar = topBar
    }

    override fun startActivity(intent: Intent, options: Bundle?) {
        // Activity.startActivity(intent) goes through this overload with null options, so both
        // forms set the flag that keeps isBusy true until onResume.
        startingActivity = true
        try {
            super.startActivity(intent, options)
        } catch (e: RuntimeException) {
            // Nothing was started (no activity for the intent): this one stays usable.
            startingActivity = false
            throw e
        }
    }

    /**
     * Forwards the refreshed objects to every registered listener.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        // Listeners refresh in their sorted order before any fragment does.
        for (listener in baseListeners.listeners) {
            listener.refreshContent(*refreshables)
        }
        // The fragments shown, and the fragments they hold, refresh their own content too.
        refreshFragments(supportFragmentManager, refreshables)
    }

    /**
     * Walks the whole fragment tree, each added fragment before its children, so a BaseFragment at
     * any depth is refreshed.
     */
    private fun refreshFragments(fragmentManager: FragmentManager, refreshables: Array<out ControllerApp.Refreshable>) {
        for (fragment in fragmentManager.fragments) {
            if (fragment.isAdded) {
                (fragment as? BaseFragment<*>)?.refreshContent(*refreshables)
                refreshFragments(fragment.childFragmentManager, refreshables)
            }
        }
    }

    // CatalogView: the contract of this activity under the names some of its callers use.

    override fun setLoading(isLoading: Boolean) = setToolbarVisibility(isLoading)

    /**
     * super.setTitle goes through Activity, which calls onTitleChanged above, so the text lands in
     * the no-content toolbar state.
     */
    override fun setTitle(title: CharSequence) = super.setTitle(title)

    override fun setSubtitle(subtitle: CharSequence) = setDrawerTitle(subtitle)

    override fun getRowCount(): Int = actionBarHeight

    override fun getColumnCount(): Int = myGlobalListenerPriority

    override fun bindCatalog(behavior: HomeBehavior) = setHomeBehavior(behavior)

    override fun removeCatalog(behavior: HomeBehavior) = setDrawerHomeBehavior(behavior)

    override fun updateItem(item: Any) = detachBaseListener(item)

    override fun setItemState(position: Int, isSelected: Boolean) = setMenuItemEnabled(position, isSelected)

    override fun bindItem(item: Any) = attachBaseListener(item)

    override fun isItemSelected(item: Any): Boolean = requestHelp(item)

    override fun setVisible(visible: Boolean) = super.setVisible(visible)

    override fun bindTargets(vararg targets: ControllerApp.Refreshable) = refreshContent(*targets)

    override fun showDialog(
        title: String?,
        iconResId: Int,
        description: String?,
        clickListener: (() -> Unit)?,
        showCancelButton: Boolean
    ) = displayMessage(title ?: "", iconResId, description, clickListener, showCancelButton)

    /**
     * Events delivered through accept are handled exactly like a direct onError call.
     */
    override fun accept(splashScreenEvent: CameraError.SplashScreenEvent) = onError(splashScreenEvent)

    override fun onError(error: CameraError.SplashScreenEvent) {
        // The event is marked handled whatever its visibility; only DISPLAYED events produce a
        // message.
        error.markHandled()
        if (error.visibility == CameraError.Visibility.DISPLAYED) {
            // The text falls back from the event's message to its throwable's localized message
            // and then to the generic error string, so a shown error never has null text.
            val text = error.message
                ?: error.throwable?.localizedMessage ?: AppUtils.getString(this, R.string.error_generic)
            displayMessage(text, error.duration, null, null, true)
        }
    }

    /**
     * Replaces the main content of the activity
     *
     * @param pFragment the fragment to display
     * @param pFragmentTag the tag of the fragment
     */
    protected fun setFragment(pFragment: Fragment, pFragmentTag: String) {
        val fragmentManager: FragmentManager? = supportFragmentManager
        if (fragmentManager != null) {
            // commit() is applied later on the main thread and throws once the state is saved, so
            // this is meant for when areFragmentTransactionsSafe is true.
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.content_frame, pFragment, pFragmentTag)
            transaction.commit()
        }
    }


    /**
     * Owns the drawer side: its mode, the navigation list and the content fragment shown inside
     * the drawer. It is built once in onCreate with the saved bundle, and its property
     * initializers run before init, so view is ready there.
     */
    inner class DrawerManager(bundle: Bundle?) : OnDrawerItemClickedListener,
        HeaderFooterAdapter.DataChangeListener, ListenerTag {
        val recyclerBuilder: RecyclerBuilder
        val mNavigationAdapter: NavigationDrawerListAdapter
        /**
         * Starts closed with no content; init replaces it with the saved mode when there is one.
         */
        var currentMode = DrawerMode.CLOSED_NOCONTENT
        val view = DrawerViewHolder(this@BaseActivity)

        val isDrawerOpened: Boolean
            get() = when (currentMode) {
                // Open or closed is read from the mode; onBackPressed asks the layout directly
                // instead.
                DrawerMode.OPENED_NOCONTENT, DrawerMode.OPENED_WITHCONTENT -> true
                else -> false
            }

        init {
            if (bundle != null) {
                // A non-null bundle must hold this key; onSaveInstanceState always writes it.
                currentMode = bundle.getSerializable(DRAWER_MODE_KEY) as DrawerMode
            }

            // The adapter lists entries vertically and reports data changes to this manager
            // through onDataChanged.
            mNavigationAdapter = NavigationDrawerListAdapter(
                this@BaseActivity
            )
            mNavigationAdapter.layoutDirection = RecyclerView.VERTICAL
            mNavigationAdapter.addListener(this)
            val vhs = ArrayList<NavigationDrawerListAdapter.NavigationAdapterItem>()
            // One adapter item per navigation entry for this activity, then one more item built
            // from actionBarHeight; the list is set asynchronously.
            val drawerItems = NavigationDrawerItem.itemsFor(
                this@BaseActivity
            )
            for (drawerItem in drawerItems) {
                vhs.add(mNavigationAdapter.createNavigationItem(drawerItem))
            }
            vhs.add(mNavigationAdapter.createItem(actionBarHeight))
            val navigationAdapter = mNavigationAdapter
            navigationAdapter.setItemsAsync(vhs)

            // Set up the drawer.
            view.contentContainer.setOnClickListener(
                DrawerMenuClickListener(
                    0,
                    this
                )
            )
            view.contentCloseBtn.setOnClickListener(
                DrawerMenuClickListener(
                    1,
                    this
                )
            )

            // The content area matches the restored mode instantly, so a recreated activity shows
            // the drawer content as before without replaying animations.
            when (currentMode) {
                DrawerMode.CLOSED_NOCONTENT, DrawerMode.OPENED_NOCONTENT -> {
                    hideContentView(AnimationType.INSTANT)
                }
                DrawerMode.CLOSED_WITHCONTENT, DrawerMode.OPENED_WITHCONTENT -> {
                    displayContentView(AnimationType.INSTANT)
                }
            }

            // A fixed size lets the list skip relayout when item contents change; the builder's
            // data listener is this manager, so list data changes reselect the current entry.
            val list = findViewById<RecyclerView>(R.id.activity_base_drawer_menu)!!
            list.setHasFixedSize(true)
            recyclerBuilder = RecyclerBuilder.createListFor(
                list,
                mNavigationAdapter,
                RecyclerView.VERTICAL
            )
                .setDataListener(this)
            recyclerBuilder.build()

            // With navigation hidden, the drawer cannot be swiped open.
            if (hideNavigationDrawer()) {
                view.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        }

        /**
         * Handles the back press for the drawer.
         *
         * @return true if the drawer was opened and has been closed or emptied
         */
        fun onBackPressed(): Boolean {
            // Uses the layout's real state. With content shown, the first press removes the
            // content and leaves the drawer open; a second press, now without content, closes it.
            if (view.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                if (currentMode == DrawerMode.OPENED_WITHCONTENT) {
                    removeContent()
                } else {
                    view.drawerLayout.closeDrawer(GravityCompat.START)
                }
                return true
            }
            return false
        }

        override fun onDrawerItemClicked(item: NavigationDrawerItem) {
            // Entries marked openInDrawer show a fragment inside the drawer without animation; the
            // others start an action through mActivityToLaunch. Types without a branch are
            // reported through onError as an exception naming the type.
            val type = item.type
            if (item.openInDrawer) {
                when (type) {
                    NavigationItemType.BOOKMARKS -> displayContent(
                        BookmarksFragmentProvider,
                        DrawerContentTransaction(DrawerContentTransaction.Tab.BOOKMARKS, null),
                        AnimationType.INSTANT, AnimationDirection.NORMAL
                    )
                    NavigationItemType.CATALOG -> displayContent(
                        CatalogItemFragmentProvider(CatalogItem(CatalogItem.Type.CATALOGS, CatalogItem.Kind.CATALOGS)),
                        DrawerContentTransaction(DrawerContentTransaction.Tab.CATALOG, null),
                        AnimationType.INSTANT, AnimationDirection.NORMAL
                    )
                    NavigationItemType.PROJECTS -> displayContent(
                        ProjectsFragmentProvider,
                        DrawerContentTransaction(DrawerContentTransaction.Tab.PROJECTS, null),
                        AnimationType.INSTANT, AnimationDirection.NORMAL
                    )
                    // Project import opens the file picker rather than drawer content.
                    NavigationItemType.PROJECT_IMPORT -> importProject()
                    NavigationItemType.SEARCH -> displayContent(
                        CatalogSearchFragmentProvider,
                        DrawerContentTransaction(DrawerContentTransaction.Tab.SEARCH, null),
                        AnimationType.INSTANT, AnimationDirection.NORMAL
                    )
                    else -> onError(
                        ErrorFactory.create(
                            IllegalArgumentException(
                                "Fragment launch not supported : ${type.name}"
                            )
                        ).camera
                    )
                }
            } else {
                // Determine which specific action to launch, if any.
                if (currentActivity != null && currentActivity!!.type == type) {
                    // A click on the entry of the current screen runs selfMenuItemClicked, which
                    // does nothing unless a subclass overrides it.
                    selfMenuItemClicked()
                } else {
                    // Each supported type gets a DrawerMenuAction bound to this manager, built
                    // with its own number.
                    when (type) {
                        NavigationItemType.BOOKMARKS -> mActivityToLaunch = DrawerMenuAction(
                            5,
                            this
                        )
                        NavigationItemType.CATALOG -> mActivityToLaunch = DrawerMenuAction(
                            6,
                            this
                        )
                        NavigationItemType.CART -> mActivityToLaunch = DrawerMenuAction(
                            7,
                            this
                        )
                        NavigationItemType.HOME -> mActivityToLaunch = DrawerMenuAction(
                            8,
                            this
                        )
                        NavigationItemType.PROJECTS -> mActivityToLaunch = DrawerMenuAction(
                            9,
                            this
                        )
                        NavigationItemType.PROJECT_IMPORT -> mActivityToLaunch = DrawerMenuAction(
                            0,
                            this
                        )
                        NavigationItemType.SEARCH -> mActivityToLaunch = DrawerMenuAction(
                            1,
                            this
                        )
                        NavigationItemType.SETTINGS -> mActivityToLaunch = DrawerMenuAction(
                            2,
                            this
                        )
                        NavigationItemType.STORE_SHARE -> mActivityToLaunch = DrawerMenuAction(
                            3,
                            this
                        )
                        NavigationItemType.WEB_LINK -> mActivityToLaunch = DrawerMenuAction(
                            4,
                            this
                        )
                        else -> onError(
                            ErrorFactory.create(
                                IllegalArgumentException(
                                    "Activity launch not supported : ${type.name}"
                                )
                            ).camera
                        )
                    }
                }

                // The action runs synchronously right after it is set, so mActivityToLaunch is
                // non-null, and isNavigationLocked true, only for the duration of the call; for an
                // unsupported type it stays null and nothing runs.
                mActivityToLaunch?.invoke()

                mActivityToLaunch = null
            }
        }

        override fun onDataChanged() {
            // Any change of the list's data reselects the current entry, which also closes the
            // drawer when there is one.
            refreshDrawerSelection()
        }

        /**
         * Hide content view
         *
         * @param pAnimated how the views are animated
         */
        private fun hideContentView(pAnimated: AnimationType) {
            // Container and buttons slide out together, unlike displayContentView, which starts
            // the buttons after the container.
            TransitionAnimator.animate(view.contentContainer, TransitionType.TO_THE_LEFT)
                .setMode(pAnimated).start()
            TransitionAnimator.animate(view.contentButtons, TransitionType.TO_THE_LEFT)
                .setMode(pAnimated).start()
        }

        fun onSaveInstanceState(outState: Bundle?) {
            outState!!.putSerializable(DRAWER_MODE_KEY, currentMode)
        }

        fun closeDrawer(pAnimated: Boolean) {
            view.drawerLayout.closeDrawer(GravityCompat.START, pAnimated)
        }

        fun drawerClosed() {
            // Only the opened modes change, each to its closed twin; a closed mode is left as is.
            // The toolbar is told either way and returns early when its state is already current.
            when (currentMode) {
                DrawerMode.OPENED_NOCONTENT -> {
                    currentMode = DrawerMode.CLOSED_NOCONTENT
                }
                DrawerMode.OPENED_WITHCONTENT -> {
                    currentMode = DrawerMode.CLOSED_WITHCONTENT
                }
                else -> {
                }
            }
            toolbarManager!!.onDrawerModeChanged(currentMode)
        }

        fun drawerOpened() {
            // The reverse of drawerClosed: each closed mode moves to its opened twin.
            when (currentMode) {
                DrawerMode.CLOSED_NOCONTENT -> {
                    currentMode = DrawerMode.OPENED_NOCONTENT
                }
                DrawerMode.CLOSED_WITHCONTENT -> {
                    currentMode = DrawerMode.OPENED_WITHCONTENT
                }
                else -> {
                }
            }
            toolbarManager!!.onDrawerModeChanged(currentMode)
        }

        fun importProject() {
            val activity = this@BaseActivity
            val subs = activity.subscriptions

            val permissionManager = PermissionManager
            // The picker is shown only when requestReadStorage returns true; the callback object
            // goes with the permission request.
            if (permissionManager.requestReadStorage(activity,
                        ProjectImportPermissionCallback(activity))) {
                // The picker lists files with the proj extension and starts in the external
                // downloads directory the model reports.
                val properties = DialogProperties()
                properties.extensions = arrayOf("proj")
                properties.selection_mode = 0
                properties.selection_type = 0
                properties.root = File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS))

                val dialog = FilePickerDialog(
                    activity,
                    properties
                )
                // The chosen file goes to ProjectFilePickerCallback with the activity's
                // subscription registry, so work it subscribes there ends with the activity's
                // other subscriptions.
                dialog.setDialogSelectionListener(ProjectFilePickerCallback(subs))
                dialog.show()
            }
        }

        /**
         * Display the content view, then its buttons
         *
         * @param pAnimation how the views are animated
         */
        private fun displayContentView(pAnimation: AnimationType) {
            // The container slides in from the side and only its completion callback starts the
            // buttons, so the buttons never appear before the content.
            val animManager =
                TransitionAnimator.animate(view.contentContainer, TransitionType.FROM_SIDE_HORIZONTAL)
            animManager.setMode(pAnimation)
                .setCallback {
                    val buttonsAnimManager =
                        TransitionAnimator.animate(
                            view.contentButtons,
                            TransitionType.FROM_SIDE_HORIZONTAL
                        )
                    buttonsAnimManager.setMode(pAnimation).start()

                }.start()
        }

        /**
         * Only whether a transaction is given matters; it is not stored. For example, content
         * added while the layout's drawer is open gives OPENED_WITHCONTENT, and content removed
         * while it is closed gives CLOSED_NOCONTENT.
         */
        private fun setContentTransaction(transaction: DrawerContentTransaction?) {
            // Update drawer current mode and toolbar accordingly.
            currentMode = if (transaction != null) {
                if (view.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    DrawerMode.OPENED_WITHCONTENT
                } else {
                    DrawerMode.CLOSED_WITHCONTENT
                }
            } else {
                if (view.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    DrawerMode.OPENED_NOCONTENT
                } else {
                    DrawerMode.CLOSED_NOCONTENT
                }
            }
            toolbarManager!!.onDrawerModeChanged(currentMode)
        }

        fun displayContent(
            provider: DrawerContentTransaction.FragmentProvider,
            transaction: DrawerContentTransaction, animType: AnimationType,
            animDirection: AnimationDirection
        ) {
            var fragmentTransaction = supportFragmentManager.beginTransaction()

            // Custom animations are set only for ANIMATE; drawer entry clicks pass INSTANT, so
            // they swap fragments without them.
            if (animType == AnimationType.ANIMATE) {
                fragmentTransaction = when (animDirection) {
                    AnimationDirection.REVERSE -> fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_right_fast, R.anim.slide_out_right_fast
                    )
                    AnimationDirection.NORMAL -> fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_left, R.anim.slide_out_left
                    )
                }
            }

            // The previous drawer fragment is replaced; commit() is asynchronous, so the mode
            // below changes before the new fragment is attached.
            fragmentTransaction.replace(
                R.id.activity_base_drawer_content_fragment, provider.call()
            ).commit()
            // The content area is animated in only when there was no content before; replacing
            // shown content leaves it in place.
            when (currentMode) {
                DrawerMode.CLOSED_NOCONTENT, DrawerMode.OPENED_NOCONTENT ->
                    displayContentView(AnimationType.ANIMATE)
                else -> {
                }
            }
            setContentTransaction(transaction)
        }

        fun removeContent() {
            // commitNow removes the fragment synchronously, so it is gone before the area slides
            // out and the mode becomes no-content.
            val currentFragment = supportFragmentManager
                .findFragmentById(R.id.activity_base_drawer_content_fragment)
            currentFragment?.let { f ->
                supportFragmentManager.beginTransaction().remove(f).commitNow()
            }
            hideContentView(AnimationType.ANIMATE)
            setContentTransaction(null)
        }
    }

    /**
     * Each value holds two facts, whether the drawer is open and whether it shows content; it is
     * saved as a Serializable under DRAWER_MODE_KEY.
     */
    enum class DrawerMode {
        CLOSED_NOCONTENT, CLOSED_WITHCONTENT, OPENED_NOCONTENT, OPENED_WITHCONTENT
    }

    /** Internal class representing the state of the toolbar at a point in time.
     */
    class ToolbarState : Serializable {
        /**
         * Serializable so it can be put in the instance-state bundle.
         */
        var title: CharSequence = ""
        var toolbarVisible = true
        var homeBehavior = HomeBehavior.DRAWER

        /**
         * Copies into an existing object instead of replacing it, because ToolbarManager compares
         * states with ==, which for this class without equals is identity, so the three state
         * objects must stay the same.
         */
        fun copyTo(copy: ToolbarState) {
            copy.title = title
            copy.toolbarVisible = toolbarVisible
            copy.homeBehavior = homeBehavior
        }
    }

    /**
     * Internal class where all logic related to the management of the toolbar is present.
     */
    inner class ToolbarManager(savedState: Bundle?) : DrawerLayout.DrawerListener {

        /**
         * Built with drawerManager!!, so this manager must be created after drawerManager is set,
         * as onCreate does.
         */
        val view = ToolbarViewHolder(this@BaseActivity, drawerManager!!)
        var actionMode: ActionMode? = null
        /**
         * Three states: no-content for both closed modes, openedDrawer for an open drawer without
         * content, withContent for an open drawer with content. The title and home-behavior
         * setters store into a state and update the views only for the current one.
         */
        val noContentToolbarState = ToolbarState()
        var hasMenu: Boolean = false
        val openedDrawerToolbarState = ToolbarState()
        val withContentToolbarState = ToolbarState()
        /**
         * Null until init calls onDrawerModeChanged, after which it always points to one of the
         * three states.
         */
        var currentToolbarState: ToolbarState? = null
        private val titleClickListener: View.OnClickListener

        init {
            // The saved states are copied into the existing objects; the casts need all three
            // keys, which onSaveInstanceState always writes together.
            if (savedState != null) {
                (savedState.getSerializable(NO_CONTENT_STATE_KEY) as ToolbarState).
                    copyTo(noContentToolbarState)

                (savedState.getSerializable(OPENED_STATE_KEY) as ToolbarState).
                    copyTo(openedDrawerToolbarState)

                (savedState.getSerializable(WITH_CONTENT_STATE_KEY) as ToolbarState).
                    copyTo(withContentToolbarState)
            }
            // Kept in a field so setTitleInternal can reattach it after a spannable title had
            // removed it.
            titleClickListener = ToolbarClickListener(0, this)
            view.titleView.setOnClickListener(titleClickListener)

            // Set action bar state.
            view.drawerToggle.syncState()
            view.drawerToggle.setToolbarNavigationClickListener(
                ToolbarClickListener(1, this)
            )
            // Menu bar clicks go to the activity's onMenuItemClick.
            view.menuToolbar.setOnMenuItemClickListener(this@BaseActivity)

            // currentToolbarState is still null here, so this always applies the no-content state,
            // including its restored title.
            onDrawerModeChanged(DrawerMode.CLOSED_NOCONTENT)
            if (hideNavigationDrawer()) {
                view.menuToolbar.visibility = View.GONE
            }
        }

        fun onDrawerModeChanged(pMode: DrawerMode) {
            // Both closed modes use the no-content state, so closing an open drawer with content
            // switches the toolbar from withContentToolbarState to noContentToolbarState.
            when (pMode) {
                DrawerMode.OPENED_WITHCONTENT -> {
                    if (currentToolbarState == withContentToolbarState) {
                        // The correct state is already displayed.
                        return
                    }
                    currentToolbarState = withContentToolbarState
                    setTitleInternal(currentToolbarState!!.title, withContentToolbarState)
                    setToolbarVisible(currentToolbarState!!.toolbarVisible)
                    // With-content home behavior is applied to its own state only, while the other
                    // branches go through setHomeBehavior, which writes both the no-content and
                    // opened states.
                    setHomeBehaviorInternal(
                        currentToolbarState!!.homeBehavior,
                        withContentToolbarState
                    )
                }
                DrawerMode.OPENED_NOCONTENT -> {
                    if (currentToolbarState == openedDrawerToolbarState) {
                        // The correct state is already displayed.
                        return
                    }
                    currentToolbarState = openedDrawerToolbarState
                    setTitleInternal(currentToolbarState!!.title, openedDrawerToolbarState)
                    setToolbarVisible(currentToolbarState!!.toolbarVisible)
                    setHomeBehavior(currentToolbarState!!.homeBehavior)
                }
                else -> {
                    if (currentToolbarState == noContentToolbarState) {
                        return
                    }
                    currentToolbarState = noContentToolbarState
                    setTitle(currentToolbarState!!.title)
                    setToolbarVisible(currentToolbarState!!.toolbarVisible)
                    setHomeBehavior(currentToolbarState!!.homeBehavior)
                }
            }
        }

        fun onSaveInstanceState(bundle: Bundle?) {
            // Copies are saved, so the live states keep their spans while the bundle receives only
            // text.
            bundle!!.putSerializable(NO_CONTENT_STATE_KEY, ToolbarState().also {
                noContentToolbarState.copyTo(it)
                it.title = it.title.toString() // only the plain text of the title is saved
            })
            bundle.putSerializable(OPENED_STATE_KEY, ToolbarState().also {
                openedDrawerToolbarState.copyTo(it)
                it.title = it.title.toString()
            })
            bundle.putSerializable(WITH_CONTENT_STATE_KEY, ToolbarState().also {
                withContentToolbarState.copyTo(it)
                it.title = it.title.toString()
            })
        }

        fun setTitle(pTitle: CharSequence) {
            setTitleInternal(pTitle, noContentToolbarState)
        }

        /**
         * @param pInitialTitle initial title
         * @param pToolbarState state of the toolbar to modify
         */
        fun setTitleInternal(pInitialTitle: CharSequence,
                             pToolbarState: ToolbarState) {
            val context = this@BaseActivity
            // Titles longer than this resource limit are shortened from the start.
            val maxLength =
                context.resources.getInteger(R.integer.toolbar_title_max_length)
            var title: CharSequence = pInitialTitle
            if (title.length > maxLength) {
                // keep the end of the title, preceded by the ellipsis symbol
                val ssb = SpannableStringBuilder(title)
                // For example, with a limit of 10 and a 14-character title, the first 4 characters
                // are deleted and the ellipsis symbol is put in front, so the result is the last
                // 10 characters plus the symbol.
                ssb.delete(0, ssb.length - maxLength)
                ssb.insert(0, AppUtils.getString(context, R.string.inn_ellipsize_symbol))
                title = ssb
            }

            // The state always stores the title; the view is touched only when this state is shown
            // and its text differs.
            pToolbarState.title = title
            if (pToolbarState == currentToolbarState
                && (view.titleView.text == null || view.titleView.text != title)
            ) {
                // spannable titles may contain links
                if (pToolbarState.title is Spannable) {
                    // A shortened title is a SpannableStringBuilder, so it always takes this
                    // branch: links become clickable and the title click listener is removed.
                    view.titleView.movementMethod = LinkMovementMethod.getInstance()
                    view.titleView.setOnClickListener(null)
                } else {
                    view.titleView.movementMethod = null
                    // A plain title gets back the click listener that a spannable title may have
                    // removed.
                    view.titleView.setOnClickListener(titleClickListener)
                }
                ViewUtils.replaceText(view.titleView, pToolbarState.title)
            }
        }

        /**
         * Set action bar button home as up indicator behavior
         * @param pBehavior the menu desired behavior
         */
        fun setHomeBehavior(pBehavior: HomeBehavior) {
            setHomeBehaviorInternal(pBehavior, noContentToolbarState)
            setHomeBehaviorInternal(pBehavior, openedDrawerToolbarState)
        }

        fun setHomeBehaviorInternal(pBehavior: HomeBehavior, pState: ToolbarState) {
            pState.homeBehavior = pBehavior
            // Only the shown state changes the toggle and the action bar; the others keep the
            // value until onDrawerModeChanged applies them.
            if (pState == currentToolbarState) {
                when (pState.homeBehavior) {
                    HomeBehavior.BACK -> {
                        // BACK turns the drawer icon off and shows the theme's up arrow, tinted
                        // with the top-bar button colour, in its place.
                        view.drawerToggle.isDrawerIndicatorEnabled = false
                        view.drawerToggle.syncState()
                        if (supportActionBar != null) {
                            val drawable = ViewUtils.tintDrawable(
                                drawerToggleDelegate!!.themeUpIndicator,
                                AppCompatResources
                                    .getColorStateList(this@BaseActivity,
                                        R.color.button_themable_default_top_color), false)
                            supportActionBar!!.setHomeAsUpIndicator(drawable)
                            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                        }
                    }
                    // DRAWER turns the up arrow off and lets the toggle show the drawer icon
                    // again.
                    HomeBehavior.DRAWER -> {
                        if (supportActionBar != null) {
                            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                        }
                        view.drawerToggle.isDrawerIndicatorEnabled = true
                        view.drawerToggle.syncState()
                    }
                }
            }
        }

        fun setToolbarVisible(pVisible: Boolean) {
            // Writes the current state, so the value is remembered only for the drawer mode now
            // shown.
            currentToolbarState!!.toolbarVisible = pVisible

            // Running fades are cancelled first, so a new fade does not compete with one still in
            // progress.
            ViewUtils.cancelAnimations(view.toolbar)
            // The toolbar stays faded out while navigation is hidden, whatever pVisible says; the
            // menu bar needs both pVisible and a menu added by addMenu.
            if (pVisible && !hideNavigationDrawer()) {
                TransitionAnimator.animate(view.toolbar, TransitionType.ALPHA_IN).start()
            } else {
                TransitionAnimator.animate(view.toolbar, TransitionType.ALPHA_OUT).start()
            }

            ViewUtils.cancelAnimations(view.menuToolbar)
            if (pVisible && hasMenu) {
                TransitionAnimator.animate(view.menuToolbar, TransitionType.ALPHA_IN).start()
            } else {
                TransitionAnimator.animate(view.menuToolbar, TransitionType.ALPHA_OUT).start()
            }

        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            view.drawerToggle.onDrawerSlide(drawerView, slideOffset)
        }

        override fun onDrawerStateChanged(newState: Int) {
            view.drawerToggle.onDrawerStateChanged(newState)
        }

        override fun onDrawerClosed(drawerView: View) {
            // The drawer manager moves to a closed mode before the toggle gets the event, the
            // reverse of onDrawerOpened; the keyboard is then hidden for whichever view has focus.
            drawerManager!!.drawerClosed()
            view.drawerToggle.onDrawerClosed(drawerView)

            // clear focus once closing drawer, so that the keyboard is hidden
            ViewUtils.hideKeyboard(currentFocus)
        }

        override fun onDrawerOpened(drawerView: View) {
            view.drawerToggle.onDrawerOpened(drawerView)
            drawerManager!!.drawerOpened()
        }
    }

    /**
     * Behavior of the home button of the toolbar
     */
    enum class HomeBehavior {
        BACK, DRAWER
    }

    /**
     * Holds what attachBaseListener registers: sorted selectable listeners for back presses, help,
     * priorities and refreshes, and toolbar menu click listeners.
     */
    private class BaseListenerManager {

        /**
         * A TreeSet without a comparator, so every loop over listeners visits them in their
         * natural order, and the items must implement Comparable.
         */
        val listeners = TreeSet<SelectableItem>()

        /**
         * Listeners that are attached to a menu item
         */
        val menuItemListeners = HashSet<Toolbar.OnMenuItemClickListener>()

        fun addListener(pItem: Any) {
            if (pItem is SelectableItem) {
                listeners.add(pItem)
            }
            if (pItem is Toolbar.OnMenuItemClickListener) {
                menuItemListeners.add(pItem)
            }
        }

        /**
         * The Comparable check guards TreeSet.remove, which compares the argument with the stored
         * items; removal from the HashSet needs no such check.
         */
        fun removeListener(pItem: Any) {
            if (pItem is Comparable<*>) {
                listeners.remove(pItem)
            }
            menuItemListeners.remove(pItem)
        }
    }

    /**
     * The default arguments look up the drawer views with !!, so the activity's layout must
     * contain all four; they are found when DrawerManager's property initializer builds the
     * holder.
     */
    class DrawerViewHolder(
        activity: Activity,
        val drawerLayout: DrawerLayout = activity.findViewById(R.id.drawer_layout)!!,
        val contentContainer: ViewGroup = activity.findViewById(R.id.activity_base_drawer_content)!!,
        val contentButtons: View = activity.findViewById(R.id.activity_base_drawer_content_buttons)!!,
        val contentCloseBtn: View = activity.findViewById(R.id.activity_base_drawer_content_closebtn)!!
    )

    class ToolbarViewHolder(activity: AppCompatActivity, drawerManager: DrawerManager) {
        val toolbar: Toolbar = activity.findViewById(R.id.activity_base_toolbar)!!
        val menuToolbar: Toolbar = activity.findViewById(R.id.activity_base_menu_toolbar)!!
        val drawerToggle: ActionBarDrawerToggle
        val titleView: TextView

        init {
            // The toolbar becomes the support action bar with its built-in title off; the text is
            // shown in titleView instead.
            activity.setSupportActionBar(toolbar)
            // disable the title from displaying in the Toolbar
            activity.supportActionBar!!.setDisplayShowTitleEnabled(false)

            // The toggle drives the toolbar's navigation icon and follows the drawer layout;
            // app_name serves as both accessibility descriptions, for opening and for closing.
            drawerToggle = ActionBarDrawerToggle(
                activity,
                drawerManager.view.drawerLayout,
                toolbar,
                R.string.app_name,
                R.string.app_name
            )

            titleView = toolbar.findViewById(R.id.activity_base_title)!!
        }
    }

    /**
     * One controller per placement, created on demand and iterated by onCreate, the lifecycle
     * callbacks and onSaveInstanceState.
     */
    private class ControllerManager : Iterable<BaseController> {

        /**
         * Controllers backing this instance's content
         */
        private val controllers = HashMap<BaseController.ControllerPlacement, BaseController>()

        operator fun get(instanceKey: BaseController.ControllerPlacement): BaseController? {
            return controllers[instanceKey]
        }

        /**
         * Creates the controllers that do not exist yet
         * @param instanceKeys keys of controllers needed for this Activity
         */
        fun createControllers(instanceKeys: List<BaseController.ControllerPlacement>) {
            // An existing controller is kept, so calling this again with overlapping placements
            // replaces none.
            for (instanceKey in instanceKeys) {
                if (this[instanceKey] == null) {
                    // The placement's key() gives its controller type; the four chooser types
                    // share ChooserControllerImpl, and each placement gets its own instance.
                    val controller: BaseController? = when (instanceKey.key()) {
                        BaseController.ControllerType.ALBUM -> FullscreenAlbumPresenter(instanceKey)
                        BaseController.ControllerType.BOOKMARKS -> BookmarksControllerImpl(instanceKey)
                        BaseController.ControllerType.CART -> CartControllerImpl(instanceKey)
                        BaseController.ControllerType.CATALOG -> CatalogControllerImpl(instanceKey)
                        BaseController.ControllerType.DATASHEET -> DatasheetControllerImpl(instanceKey)
                        BaseController.ControllerType.HOME -> HomeController(instanceKey)
                        BaseController.ControllerType.MULTI_CATALOG -> MultiCatalogControllerImpl(instanceKey)
                        BaseController.ControllerType.PROJECTS -> AppProjectControllerImpl(instanceKey)
                        BaseController.ControllerType.RECAP -> RecapControllerImpl(instanceKey)
                        BaseController.ControllerType.BARCODES -> BarcodesControllerImpl(instanceKey)
                        BaseController.ControllerType.SENDER -> SenderControllerImpl(instanceKey)
                        BaseController.ControllerType.SETTINGS -> SettingsControllerImpl(instanceKey)
                        BaseController.ControllerType.CHOOSER_ACCESSORIES, BaseController.ControllerType.CHOOSER_SHADES,
                        BaseController.ControllerType.CHOOSER_TARGETS, BaseController.ControllerType.CHOOSER_THEMES -> ChooserControllerImpl(instanceKey)
                        BaseController.ControllerType.VISUALIZATION -> AppConfiguratorControllerImpl(instanceKey)
                        else -> null
                    }
                    // Types without a branch give null and are not stored, so getController
                    // returns null for them.
                    if (controller != null) {
                        controllers[instanceKey] = controller
                    }
                }
            }
        }

        /**
         * Iterates a HashMap's values, so controllers receive lifecycle calls in no fixed order.
         */
        override fun iterator(): Iterator<BaseController> = controllers.values.iterator()
    }

    companion object {
        // Save instance state keys
        private const val DRAWER_MODE_KEY = "DrawerManagerDRAWER_MODE_KEY"
        private const val NO_CONTENT_STATE_KEY = "ToolbarManagerNO_CONTENT_STATE_KEY"
        private const val OPENED_STATE_KEY = "ToolbarManagerOPENED_STATE_KEY"
        private const val WITH_CONTENT_STATE_KEY = "ToolbarManagerWITH_CONTENT_STATE_KEY"

        /**
         * Inactivity timer shared by all activities
         */
        val inactivityTimer = StoreModeHandler()


        /**
         * @param refreshable the refreshable object
         * @param shouldRefresh value negated and returned when no target is given
         * @param pTargets the targets to look into
         * @return true if [refreshable] is one of the given targets
         */
        fun shouldRefresh(refreshable: ControllerApp.Refreshable?,
                          shouldRefresh: Boolean = false,
                          vararg pTargets: ControllerApp.Refreshable): Boolean {
            // With no targets the answer is the negated flag: shouldRefresh(r) returns true and
            // shouldRefresh(r, true) returns false. With targets it is membership only, so a null
            // refreshable gives false.
            return if (pTargets.isEmpty()) {
                !shouldRefresh
            } else {
                pTargets.contains(refreshable)
            }
        }
    }
}
