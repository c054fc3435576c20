/*
 * Drives the configurator's visualization screen: presenter callbacks that arrive through the
 * implemented listener interfaces become button refreshes, popup changes and child fragment
 * transactions in the left and right toolbox containers. Most work goes through BaseFragment
 * helpers that hand over the view, or the view and a fragment manager. Many operations are small
 * action objects declared at the bottom so they can be passed to those helpers. The catalog
 * fullscreen flag is read in onAttach and the banner adapter is built in onCreate, both before
 * onCreateView and the catalog methods use them. Screenshot state lives in the inner
 * ScreenshotManager, which the back handling and the toolbar loading flag consult, and
 * viewInitializationPending carries a recorded view setup from initViews to onResume.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import app.preferences2.AppPreferences
import app.activities.base.BaseActivity
import app.catalog.controller.RecapControllerImpl
import app.android.dialogs.InformationDialog
import app.android.dialogs.ProjectCreationDialog
import app.enums.switchmaps.ArCoreCompatibilityDialogListener
import app.client.main.android.activities.fragments.views.ArStateUpdateRunnable
import app.enums.switchmaps.ButtonsManager
import app.client.main.android.activities.fragments.views.ClearScreenshotCallback
import app.client.main.android.activities.fragments.views.ClearScreenshotViewAction
import app.enums.switchmaps.ModeSwitchScheduler
import app.enums.switchmaps.ScreenshotRequester
import app.enums.switchmaps.ViewConsumer
import app.enums.switchmaps.VisualizationMainView
import app.photo.adapter.BannerRecapAdapter
import unnamed.VisualizationButtonListener
import unnamed.VisualizationClickListener
import app.preferences.CustomAppPreferences
import app.fields.switches.BaseController.ControllerPlacement
import app.ui.listeners.ItemListener
import app.ui.util.AnimationMode
import app.ui.util.HelpStepProvider.HelpStep
import app.ui.util.HelpStepProvider.StepType
import app.ui.util.SenderStyleResolver
import app.ui.util.TransitionAnimator
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import app.list.RecyclerBuilder
import app.ui.arrows.DetailsPopup.PoiPopupItem
import app.ui.arrows.DetailsPopup.PopupEventListener
import app.ui.arrows.DetailsPopup.PopupItem
import app.cart.recap.CartControllerImpl
import app.catalog.categories.AppComponent
import app.configurator.actions.UserContextManager.UserTutorialState
import app.cart.configurator.ConfigToolboxTarget
import app.cart.configurator.ConfiguratorUi.Toolbox as ToolboxType
import app.furniture.projects.ProjectControllerImpl
import app.furniture.projects.ProjectSendType
import ui.listeners.CaptureButton
import ui.listeners.DrawingListener
import ui.listeners.FileListener
import ui.listeners.HighlightListener
import ui.listeners.ConfiguratorInputsListener
import ui.listeners.SelectionListener
import ui.listeners.SubmenuActions
import ui.listeners.ViewStateListener
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput
import app.analytics.Analytics
import app.analytics.Analytics2
import app.analytics.ServiceLocator
import app.configurator.state.ProjectDraft
import app.datalayer.DataLayer
import app.datalayer.AppSession
import app.util.Pair2
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import kotlin.math.max
import androidx.fragment.app.Fragment
import app.fields.switches.BaseController
import app.enums.switchmaps.Visualization3DFragment
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container

/**
 * The same instance is passed on as dialog creation listener, popup event listener and help step
 * consumer, besides receiving the presenter callbacks of every implemented interface.
 */
class VisualizationMainFragment : BaseFragment<VisualizationMainView>(), SelectionListener, SubmenuActions,
    HighlightListener, ConfiguratorInputsListener, ViewStateListener, FileListener, DrawingListener, PopupEventListener,
    CaptureButton, ItemListener {

    /**
     * Shared with the screenshot share button listener and with the snackbar action built in
     * onUpdate, so all of them act on this one pending-screenshot state.
     */
    val mScreenshotManager = ScreenshotManager()
    /**
     * Created in onCreate with the computed item width; onCreateView and bannerContentChanged
     * dereference it with !!, so neither may run before onCreate has.
     */
    private var bannerRecapAdapter: BannerRecapAdapter? = null
    /**
     * Read from a resource in onAttach and passed as the third getTransaction argument whenever
     * the multi catalog is added or removed, so adds and removals of that fragment use the same
     * value.
     */
    private var isForcedFullscreenCatalog: Boolean = false

    /**
     * Set to true together with a bundle by SetFragmentStateAction, the first action that
     * initViews hands to withViewAndDefaultBehavior; onResume checks the flag and runs the view
     * setup again with the stored bundle.
     */
    val viewInitializationPending = Pair2<Boolean, Bundle?>(false, null)

    private var pendingToolboxChange: ((VisualizationMainView) -> Unit)? = null

    // Returns false when a save or discard prompt is shown instead.
    override fun isExpanded(): Boolean {
        val appComponent = ServiceLocator.get<AppComponent>()
        // Prompts are only considered when the component is enabled and the user can add to
        // projects or, in camera mode, can use AR; otherwise the answer is true at once. Since &&
        // binds tighter than ||, camera mode alone is not enough without the AR permission.
        return if (appComponent.enabled && (AppSession.current().user().canAddToProjects()
                || appComponent.stateManager.mode3d.useCamera() && AppSession.current().user().canUseAr())
        ) {
            // Without a saved project, the save prompt appears when the project was modified and
            // the single-product saving prompt is enabled, or, regardless of that flag, when more
            // than one basic configuration is shown. Example: two configurations and no project
            // give the save prompt and false; an edited saved project skips this branch and gets
            // the discard prompt below.
            if (!appComponent.stateManager.displayedState.hasProject()
                && (ModelConfiguration.enableProjectSavingPromptSingleProduct && appComponent.stateManager.displayedState.project.isUserModified
                        || appComponent.stateManager.displayedState.project.basicConfigurations().size > 1)
            ) {
                appComponent.navigation.showSavePrompt()
                false
            } else {
                if (appComponent.stateManager.displayedState.hasProject() && appComponent.stateManager.displayedState.project.isUserModified) {
                    appComponent.navigation.showDiscardPrompt()
                    false
                } else {
                    true
                }
            }
        } else {
            true
        }
    }

    override fun closeConfiguratorSubmenus() {
        // The removal transaction is built with the same arguments as the adds in showCatalog,
        // showConfiguration and showReplacementCatalog, and nothing happens when no catalog is
        // attached. hideCatalog and hideMultiCatalogFragment run the same steps.
        childFragmentOperation(false) { view: VisualizationMainView, manager: FragmentManager ->
            val fullscreen = isForcedFullscreenCatalog
            val catalogFragment = manager.findFragmentByTag(MULTI_CATALOG_FRAGMENT_TAG)
            if (catalogFragment != null) {
                view.getTransaction(manager, false, fullscreen).remove(catalogFragment).commitNow()
            }
        }
    }

    override fun closeConfiguratorTopView() {
        childFragmentOperation(false, RemoveSettingsAction)
    }

    override fun reset() {
        // Toolboxes are removed first, then every value of ButtonsManager.Buttons is refreshed and
        // the top bar visibility is recomputed.
        hideAllToolboxes()
        withViewSafe { view: VisualizationMainView ->
            view.updateButtons(*ButtonsManager.Buttons.values())
            view.topBar.updateVisibility()
        }
    }

    override fun refreshToolbox() {
        childFragmentOperation(false) { view: VisualizationMainView, manager: FragmentManager ->
            // Only an album already shown is refreshed; none is added here.
            (manager.findFragmentByTag("tool_album_tag") as ToolAlbum?)?.updateContent()
        }
    }

    override fun refreshFurniture() {
        withViewSafe { view: VisualizationMainView ->
            view.updateButtons(
                ButtonsManager.Buttons.ADD_FURNITURE, ButtonsManager.Buttons.REMOVE_FURNITURE,
                ButtonsManager.Buttons.REPLACE_FURNITURE, ButtonsManager.Buttons.BOOKMARKS,
                ButtonsManager.Buttons.DATASHEET, ButtonsManager.Buttons.PRICE_TOGGLE,
                ButtonsManager.Buttons.NEXT_PRODUCT, ButtonsManager.Buttons.PREVIOUS_PRODUCT
            )
        }
    }

    override fun resetFurnitureSelection() {
        withViewSafe { view: VisualizationMainView ->
            view.poiPopup.hideView(AnimationMode.ANIMATE)
            view.updateButtons(ButtonsManager.Buttons.MULTI_SELECTION)
        }
    }

    override fun refreshProject() {
        withViewSafe { view: VisualizationMainView ->
            view.updateButtons(
                ButtonsManager.Buttons.PROJECT_CREATE_CAPTURE, ButtonsManager.Buttons.PROJECT_CREATE_ROOM,
                ButtonsManager.Buttons.PROJECT_EDIT, ButtonsManager.Buttons.PROJECT_SAVE
            )
        }
    }

    override fun refreshProjectState() {
        withViewSafe { view: VisualizationMainView -> view.topBar.updateVisibility() }
    }

    override fun closeOnEmptyClick(): Boolean {
        // An open popup is closed first; the click goes no further then.
        return withViewAndDefaultBehavior({ false }) { poiPopup.hideView(AnimationMode.ANIMATE) }
    }

    override fun isHandlingEmptyClick(): Boolean {
        // While the help bubble intercepts touches, the click belongs to it.
        return withViewAndDefaultBehavior({ false }) { touchInterceptView.visibility == View.VISIBLE }
    }

    override fun hideAllToolboxes() {
        // Every toolbox fragment is removed inside one child fragment operation, each with its own
        // commitNow; actions whose fragment is not attached do nothing. The multi catalog comes
        // last and uses the fullscreen flag like the other catalog removals.
        childFragmentOperation(false) { view: VisualizationMainView, manager: FragmentManager ->
            RemoveAddToCartAction(view, manager)
            RemoveProjectMenuAction(view, manager)
            RemoveSettingsAction(view, manager)
            RemovePartChooserAction(view, manager)
            RemoveShadeChooserAction(view, manager)
            manager.findFragmentByTag(MULTI_CATALOG_FRAGMENT_TAG)?.let { catalogFragment ->
                view.getTransaction(manager, false, isForcedFullscreenCatalog).remove(catalogFragment).commitNow()
            }
        }
    }

    override fun showSettings() {
        childFragmentOperation(false, AddSettingsAction)
    }

    override fun hideSettings() {
        childFragmentOperation(false, RemoveSettingsAction)
    }

    override fun onCancel() {
        withViewSafe { ResetViewState(it) }
    }

    override fun showScreenshotatorTools() {
        activityFragmentOperation(false) { view, manager ->
            val activity = activity as BaseActivity
            val fragment = ScreenshotatorFragment.newInstance()
            // Any view still in the overlay container is cleared before the screenshot tools are
            // added to it, and the container fades in after the synchronous commit.
            activity.overlayContainer.removeAllViews()

            val transaction = manager.beginTransaction()
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            transaction.add(activity.overlayContainer.id, fragment, SCREENSHOTATOR_FRAGMENT_TAG).commitNow()
            TransitionAnimator.animate(activity.overlayContainer, TransitionType.ALPHA_IN).start()
        }
    }

    override fun hideCatalog() {
        childFragmentOperation(false) { view: VisualizationMainView, manager: FragmentManager ->
            val fullscreen = isForcedFullscreenCatalog
            val catalogFragment = manager.findFragmentByTag(MULTI_CATALOG_FRAGMENT_TAG)
            if (catalogFragment != null) {
                view.getTransaction(manager, false, fullscreen).remove(catalogFragment).commitNow()
            }
        }
    }

    override fun hideConfiguration() {
        childFragmentOperation(false, RemovePartChooserAction)
    }

    override fun hideDatasheet() {
        hideMultiCatalogFragment()
    }

    /**
     * Also reached from the close control of each help step and from openHelp for the configurator
     * screen id.
     */
    fun showHelpScreen() {
        withViewSafe { ShowStepByStepHelp(this@VisualizationMainFragment)(it) }
    }

    override fun hidePoii() {
        withViewSafe { ToggleMultiSelection(it) }
    }

    fun updateToolbarVisibility() {
        withViewSafe { view: VisualizationMainView ->
            val appComponent = ServiceLocator.get<AppComponent>()
            // Loading shows while no toolbox is open, except during a pending screenshot:
            // NO_TOOLBOX with screenshotPending true gives false, and any open toolbox gives false
            // as well.
            var loading = appComponent.uiPresenter.currentToolbox == ToolboxType.NO_TOOLBOX
            if (mScreenshotManager.screenshotPending) {
                loading = false
            }
            baseController.setLoading(loading)
        }
    }

    override fun hideEffectResult() {
        childFragmentOperation(false, ClearFileAction)
    }

    override fun onConfirm() {
        withViewOnUiThread { view: VisualizationMainView ->
            val appComponent = ServiceLocator.get<AppComponent>()
            val tutorialState = appComponent.stateManager.tutorialState
            // FIRST_LOAD_FINISHED makes the touch intercept view visible, which
            // isHandlingEmptyClick checks, and marks the configurator screen id through
            // hideScreen; any other state hides the intercept view.
            when (tutorialState) {
                UserTutorialState.FIRST_LOAD_FINISHED -> {
                    view.touchInterceptView.setVisibility(View.VISIBLE)
                    CustomAppPreferences.hideScreen(view.context, "CONFIGURATOR_SCREEN_ID")
                }
                else -> view.touchInterceptView.setVisibility(View.GONE)
            }
            // The same state decides the help: after the first load the step sequence starts with
            // no current step, otherwise the help bubble is hidden through displayStep(null).
            when (tutorialState) {
                UserTutorialState.FIRST_LOAD_FINISHED -> displayNextHelpStep(Optional.absent())
                else -> displayStep(null)
            }
        }
    }

    override fun hideProjectMenu() {
        childFragmentOperation(false, RemoveProjectMenuAction)
    }

    override fun hideRecap() {
        childFragmentOperation(false, RemoveAddToCartAction)
    }

    override fun onReset() {
        withViewSafe { UpdateButtonState(it) }
    }

    override fun hideShadeCategoryChooser() {
        childFragmentOperation(false, RemoveShadeChooserAction)
    }

    override fun onClose() {
        withViewOnUiThread { ShowButtonsAndTopBarAction(it) }
    }

    override fun onUpdate() {
        // Duration and error flag take their defaults (mask 2 and 16): a long, plain message.
        AppUtils.showSnackbar(
            baseController,
            AppUtils.getString(this, R.string.screenshot_saved),
            0,
            AppUtils.getString(this, R.string.see_screenshot),
            ScreenshotRequester(mScreenshotManager),
            false,
            2 or 16,
            null
        )
    }

    override fun showProjectMenu() {
        childFragmentOperation(false, AddProjectMenuAction)
    }

    override fun setVisible(visible: Boolean) {
        withViewOnUiThread { SetPoiiActivated(visible)(it) }
    }

    override fun onBack() {
        withViewOnUiThread { view: VisualizationMainView ->
            val activity = activity!!
            val appComponent = ServiceLocator.get<AppComponent>()
            val arSceneState = appComponent.stateManager.arSceneState
            val isArCoreAvailable =
                AppPreferences.getBooleanAppParameter(view.context, "IS_AR_CORE_AVAILABLE")
            // The AR scene state and the ARCore flag are read now, but the runnable is posted to
            // the content layout, so the update itself runs later from the UI thread's message
            // queue. activity!! throws if the fragment has no activity when this runs.
            view.contentLayout.post(ArStateUpdateRunnable(view, arSceneState, activity, isArCoreAvailable))
        }
    }

    override fun set3dState(active: Boolean) {
        childFragmentOperation(false, SetProjectCreateCaptureAction(active))
    }

    override fun setLoading(isLoading: Boolean) {
        withViewOnUiThread { ApplyButtonAnimation(isLoading)(it) }
    }

    override fun showProjectCreationDialog() {
        activityFragmentOperation(true) { view: VisualizationMainView, manager: FragmentManager ->
            ProjectCreationDialog.newInstance(
                requireContext(), ServiceLocator.get<AppComponent>().stateManager.displayedState.project
            ).apply {
                setCreationListener(this@VisualizationMainFragment)
                show(manager, "VisualizationProjectCreation")
            }
        }
    }

    override fun pause3d() {
        update3dState(false)
    }

    override fun setSelected(selected: Boolean) {
        withViewOnUiThread { SetPoicActivated(selected)(it) }
    }

    override fun showMainButtons() {
        withViewSafe { ShowMainButtons(it) }
    }

    override fun onConfiguratorReady() {
        autostartHelp()

        val context = requireContext()
        // The information dialog appears only while the AR_CORE_COMPATIBILITY_POPUP preference is
        // false, ARCore support is enabled in resources and ARCore is reported unavailable. It is
        // not cancelable, so back and outside touches do not dismiss it, and its clicks go to
        // ArCoreCompatibilityDialogListener; this method does not set the preference itself.
        if (!AppPreferences.getBooleanAppParameter(context, "AR_CORE_COMPATIBILITY_POPUP")) {
            val isArCoreAvailable = AppPreferences.getBooleanAppParameter(context, "IS_AR_CORE_AVAILABLE")
            if (resources.getBoolean(R.bool.enable_arcore_support) && !isArCoreAvailable) {
                val arCoreDialog = InformationDialog.newInstance(
                    AppUtils.getString(this, R.string.information),
                    AppUtils.getString(this, R.string.arcore_unsupported),
                    AppUtils.getString(this, R.string.ok)
                ).apply {
                    isCancelable = false
                    mClickListener = ArCoreCompatibilityDialogListener(this@VisualizationMainFragment)
                }

                arCoreDialog.show(childFragmentManager, "ARCORE_UNSUPPORTED_DIALOG")

            }
        }
    }

    override fun hideMultiCatalogFragment() {
        childFragmentOperation(false) { view: VisualizationMainView, manager: FragmentManager ->
            val fullscreen = isForcedFullscreenCatalog
            val catalogFragment = manager.findFragmentByTag(MULTI_CATALOG_FRAGMENT_TAG)
            if (catalogFragment != null) {
                view.getTransaction(manager, false, fullscreen).remove(catalogFragment).commitNow()
            }
        }
    }

    override fun hideWhitePageCamera(active: Boolean) {
        childFragmentOperation(false, RemoveCameraAction)
    }

    fun update3dState(active: Boolean) {
        // Left untouched while the camera mode runs on ARCore.
        val skip3d = if (ServiceLocator.get<AppComponent>().stateManager.mode3d.useCamera()
                && AppPreferences.getBooleanAppParameter(requireContext(), "IS_AR_CORE_AVAILABLE")
        ) {
            true
        } else {
            false
        }
        if (skip3d) {
            return
        }
        // When the camera check allows it, the 3D fragment is looked up in the child manager and
        // nothing happens if it is absent. The pause flag is the inverse of active: resume3d
        // passes true and resumes, pause3d passes false and pauses. The call runs on the
        // computation scheduler under the "3DState" subscription key.
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
        fragment?.let { visualizationFragment ->
            subscriptions.add(
                "3DState",
                Completable.fromRunnable(PauseOrResumeFragmentRunnable(visualizationFragment, !active))
                    .subscribeOn(Schedulers.computation()).subscribe()
            )
        }
    }

    override fun isNavigationBlocked(): Boolean {
        // The result, whether from GetCenterViewResult or from AlwaysFalse, is cast to Boolean, so
        // either must yield a Boolean or the cast throws.
        return withViewAndDefaultBehavior<Any?>(AlwaysFalse) { GetCenterViewResult(this) {} } as Boolean
    }

    override fun hideScreenshotatorTools() {
        activityFragmentOperation(false) { view: VisualizationMainView, manager: FragmentManager ->
            val activity = activity as BaseActivity
            val fragment = manager.findFragmentByTag(SCREENSHOTATOR_FRAGMENT_TAG)
            if (fragment != null) {
                val transaction = manager.beginTransaction()
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                transaction.remove(fragment).commitNow()
            }
            // The fade-out animation runs even when no screenshotator fragment was found.
            TransitionAnimator.animate(activity.overlayContainer, TransitionType.ALPHA_OUT).start()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read before any catalog transaction can run, since every catalog add and removal passes
        // it to getTransaction.
        isForcedFullscreenCatalog = resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)

        // Injection here is paired with the unregister call in onDetach.
        ServiceLocator.get<AppComponent>().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val screenSize = Point()
        activity!!.windowManager
            .defaultDisplay.getSize(screenSize)
        val bannerWidthFromSpec =
            resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width)
        // Items are at least one sixth of the screen width. Example: on a 1080 px wide screen with
        // a 150 px dimension, 1080 / 6 = 180 is used; with a 200 px dimension, 200 is kept. The
        // division is integer.
        val itemWidth = max(bannerWidthFromSpec, screenSize.x / 6)

        bannerRecapAdapter = BannerRecapAdapter(this, itemWidth)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // With the configurator album enabled the layout with the side view is inflated; otherwise
        // the plain visualization layout is used.
        val view = inflater.inflate(
            if (ModelConfiguration.enableConfiguratorAlbum) {
                R.layout.fragment_visualization__with_sideview
            } else {
                R.layout.fragment_visualization
            },
            parent,
            false
        )
        initViewContent(view, savedInstanceState)

        withViewSafe { mainView: VisualizationMainView ->
            baseController.attachTopBar(mainView.topBar)
            // The index selects the action of the shared click listener.
            with(mainView.closeButton) { setOnClickListener(VisualizationClickListener(0, this@VisualizationMainFragment)) }
            with(mainView.helpButton) { setOnClickListener(VisualizationClickListener(1, this@VisualizationMainFragment)) }
            with(mainView.settingsButton) { setOnClickListener(VisualizationClickListener(2, this@VisualizationMainFragment)) }

            with(mainView.chatButton) {
                setOnClickListener(
                    VisualizationClickListener(
                        3,
                        this@VisualizationMainFragment
                    )
                )
            }

            with(mainView.screenshot.closeButton) { setOnClickListener(VisualizationClickListener(4, this@VisualizationMainFragment)) }
            // The share button goes to the screenshot manager instead of this fragment, while the
            // screenshot's close button uses the shared click listener with index 4.
            with(mainView.screenshot.shareButton) { setOnClickListener(VisualizationButtonListener(1, mScreenshotManager)) }

            // The top bar's banner recycler uses the adapter built in onCreate, laid out
            // horizontally with all item animations disabled.
            addRecyclerBuilder(RecyclerBuilder.createListFor(mainView.topBar.bannerRecapRecycler, bannerRecapAdapter!!, RecyclerView.HORIZONTAL).apply {
                disableAllAnimations = true
            })

            // The mode switch is scheduled to run only after the inflated view has been laid out.
            ViewUtils.runAfterLayout(view, ModeSwitchScheduler(this@VisualizationMainFragment))
        }
        return view
    }

    override fun onDestroyView() {
        // The view is handed to the base controller before super.onDestroyView runs.
        withViewSafe { view: VisualizationMainView ->
            baseController.updateItem(view)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        ServiceLocator.get<AppComponent>().unregister(this@VisualizationMainFragment)

        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        // Side containers are cleared on every resume; a view setup that initViews recorded in
        // viewInitializationPending is then run again with its stored bundle and instant
        // animation.
        withViewSafe { ClearSideContainers(it) }
        if (viewInitializationPending.first) {
            withViewAndDefaultBehavior(
                SetFragmentStateAction(
                    this,
                    viewInitializationPending.second
                ), ModeSwitchAction(this, AnimationMode.INSTANT)
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        withViewSafe { SaveViewState(outState)(it) }
    }

    override fun onStop() {
        // removeCallbacksAndMessages(null) drops every pending runnable and message of the AR init
        // handler, so none of them runs after the fragment stops.
        withViewSafe { ClearPendingCallbacksAction(it) }
        super.onStop()
    }

    override fun restoreViews() {
        withViewSafe { initViews(null, AnimationMode.ANIMATE) }
    }

    override fun showWhitePageCamera() {
        childFragmentOperation(false, AddCameraFragment)
    }

    override fun showDatasheet() {
        // The camera fragment is removed first. selectedOrSingle() gives a Guava Optional here,
        // whose get() throws IllegalStateException when it is absent.
        childFragmentOperation(false, RemoveCameraAction)
        // The datasheet is the one of the configuration the presenter opened it for.
        showConfiguration(ServiceLocator.get<AppComponent>().stateManager.displayedState.selectedOrSingle().get())
    }

    override fun onBackPressed(): Boolean {
        // A pending screenshot consumes the back press and its view is reset; otherwise the
        // loading flag is recomputed and false lets the back press go on.
        return if (mScreenshotManager.resumeIfPending()) {
            true
        } else {
            updateToolbarVisibility()
            false
        }
    }

    override fun onSkip() {
        withViewOnUiThread { UpdatePoiButtonsEnabled(it) }
    }

    override fun resume3d() {
        update3dState(true)
    }

    override fun showCatalogPanel() {
        childFragmentOperation(false, AnimateAction)
    }

    override fun hideReplacementCatalog() {
        withViewSafe { ToggleBookmarks(it) }
    }

    override fun on3DmodeDisplayed() {
        withViewSafe { it.updateDrawingButtons() }
    }

    override fun on3DmodeChanged() {
        withViewSafe { it.updateDrawingButtons() }
    }

    override fun onCloseClicked() {
        ServiceLocator.get<AppComponent>().uiPresenter.onPointOfInformationSelected(Optional.absent())
    }

    override fun showRecap() {
        withViewSafe { ToggleProjectEdit(it) }
    }

    override fun isAutostartEnabled(): Boolean {
        return false
    }

    override fun onViewReady() {
        // Help is shown only when the auto-help resource is on and CustomAppPreferences reports
        // the configurator screen id as hidden, the same id that onConfirm passes to hideScreen.
        if (resources.getBoolean(R.bool.enable_configurator_auto_help)) {
            if (CustomAppPreferences.isScreenHidden(requireContext(), "CONFIGURATOR_SCREEN_ID")) {
                baseController.showHelp("CONFIGURATOR_SCREEN_ID")
            }
        }
    }

    override fun openHelp(screenId: Any): Boolean {
        // Only the configurator screen id is handled here, starting the step-by-step help and
        // returning true. The step-by-step help id asks the presenter to close the tutorial yet
        // still returns false, as does any other id.
        return if ("CONFIGURATOR_SCREEN_ID" == screenId) {
            withViewSafe { ShowStepByStepHelp(this@VisualizationMainFragment)(it) }
            true
        } else {
            if ("MainVisualizationFragmentStepByStepHelp" == screenId) {
                ServiceLocator.get<AppComponent>().uiPresenter.userTutorialShouldClose()
            }
            false
        }
    }

    override fun interceptBack(): Boolean {
        // Any open toolbox claims the back press. With none open, the answer comes from
        // RunPendingAction or, in the other branch of withViewAndDefaultBehavior, from
        // AlwaysFalse.
        return if (ServiceLocator.get<AppComponent>().uiPresenter.currentToolbox != ToolboxType.NO_TOOLBOX) {
            true
        } else {
            withViewAndDefaultBehavior(AlwaysFalse, RunPendingAction)
        }
    }

    override fun createViewInternal(root: View): VisualizationMainView {
        return VisualizationMainView(root)
    }

    override fun onInfoClicked(item: PopupItem) {

    }

    override fun onVisualizeClicked(item: PopupItem) {

    }

    override fun isHelpSuppressed(): Boolean {
        return true
    }

    override fun showConfigurationTarget(configuration: Configuration, targetToolbox: ConfigToolboxTarget) {
        childFragmentOperation(false, ShowPartChooserAction(targetToolbox))
    }

    override fun showPoii(poi: PointOfInformation) {
        childFragmentOperation(false) { view, manager ->
            view.poiPopup.show(this, PoiPopupItem(poi), AnimationMode.ANIMATE)
        }
    }

    override fun setHighlighted(highlighted: Boolean) {
    }

    override fun showConfiguration(configuration: Configuration) {
        childFragmentOperation(false) { view, manager ->
            val fullscreen = isForcedFullscreenCatalog
            val furniture = configuration.furniture()
            val catalogFragment = MultiCatalogFragment.newInstance(
                ControllerPlacement.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
                CatalogItem.fromFurniture(furniture, null)
            )
            view.getTransaction(manager, false, fullscreen)
                .add(R.id.visualization_toolbox_right_container, catalogFragment, MULTI_CATALOG_FRAGMENT_TAG)
                .commitNow()
        }
    }

    override fun showShadeCategoryChooser(chooser: ConfigurationViewCategoryChooser) {
        childFragmentOperation(false, CategoryChooserDisplayAction(chooser))
    }

    override fun setRecapStyle(recapStyle: CaptureButton.RecapStyle) {
        childFragmentOperation(false, RemoveAddToCartAction)
    }

    override fun showRecapWithStyle(style: CaptureButton.RecapStyle) {
        childFragmentOperation(false, AddRecapAction(style))
    }

    override fun setCaptureEnabled(enabled: Boolean) {
        // The button may be absent from the view, and a missing one is skipped.
        withViewOnUiThread { it.getButtonView(ButtonsManager.Buttons.PHOTO)?.isEnabled = enabled }
    }

    override fun showEffectResult(lastEffect: File) {
        childFragmentOperation(false, SetFileAction(lastEffect))
    }

    override fun onFileSelected(photoToUpload: Optional<File>, source: ConfiguratorInputsListener.Inputs?) {
        // Only the cart input and the two direct-send inputs are accepted, each mapped to its
        // recap controller placement; any other value, null included, throws
        // IllegalArgumentException.
        val controllerPlacement = when (source) {
            ConfiguratorInput.ADD_TO_CART -> ControllerPlacement.RECAP_CART
            ConfiguratorInput.DIRECT_SEND_BUTTON_MAIN, ConfiguratorInput.DIRECT_SEND_BUTTON_SECONDARY -> ControllerPlacement.RECAP_SEND
            else -> throw IllegalArgumentException("Unsupported project finalize source : $source")
        }
        // The controller at that placement must be a RecapControllerImpl and must have a state, or
        // the cast or state!! throws.
        val controller = baseController.getController(controllerPlacement) as RecapControllerImpl
        controller.pendingDataOrigin = source
        // Pending data is refilled from the current project on each call, then the photo path is
        // set from the optional file or cleared.
        controller.pendingData.loadFrom(controller.state!!.project)
        if (photoToUpload.isPresent) {
            controller.pendingData.photoPath = photoToUpload.get().absolutePath
        } else {
            controller.pendingData.photoPath = null
        }
        // A project not yet saved for the user starts with an empty name, which later lets the
        // name-dialog condition hold.
        if (!controller.state!!.project.isSavedForUser) {
            controller.pendingData.name = ""
        }
        var canCreateProjects = AppSession.current().user().canAddToProjects()
        var willShowProjectNameDialog = false
        val sendType = controller.associatedSenderVersion().orNull()
        val askForProjectName: Boolean
        val willPutInCart: Boolean
        // Without a sender version nothing goes to the cart and no name is asked, and
        // canCreateProjects stays the user's own permission. With one, cart use comes from the
        // sender, project creation needs both the user permission and the sender's addToProjects,
        // and the name question comes from a resource.
        if (sendType != null) {
            willPutInCart = sendType.addToCart
            canCreateProjects = canCreateProjects && sendType.addToProjects
            askForProjectName = resources.getBoolean(R.bool.quote_form_project_name_display)
        } else {
            willPutInCart = false
            askForProjectName = false
        }
        // The cart is checked only when no name is asked and something will be stored; when
        // askForProjectName is true the flag stays false and the finish action runs at once.
        if (!askForProjectName && (willPutInCart || canCreateProjects)) {
            val projects = ArrayList<ProjectRecapView>()
            // Only configurations whose map value is true become recap views of the current
            // project.
            for ((key, value) in controller.configurations) {
                if (value) {
                    projects.add(ProjectRecapView.classicUsage(key, controller.state!!.project))
                }
            }
            val cartController = ServiceLocator.get<CartControllerImpl>()
            val cartItems = cartController.cartItemsByProject(projects)
            // One cart entry with multiple items is enough. Example: two flagged configurations
            // where one cart entry has multiple items set the flag to true.
            willShowProjectNameDialog = cartItems.any { it.hasMultipleItems() }
        }

        // The name dialog shows only when needed and the pending name is still empty. It is shown
        // on the controller's activity with the controller's listeners, which then own the rest of
        // the flow; otherwise the controller finishes directly.
        if (willShowProjectNameDialog && controller.pendingData.name.isEmpty()) {
            val projectNameDialog =
                ProjectCreationDialog.newInstance(controller.activity, controller.state!!.project).apply {
                    setCreationListener(controller.projectNameListener)
                    buttonListener = controller.projectNameCancelListener
                }

            projectNameDialog.show(controller.activity.supportFragmentManager, RecapControllerImpl.RecapDialog.PROJECT_NAME.tag(controller))
        } else {
            controller.takeFinishAction()
        }
    }

    override fun bannerContentChanged(state: CaptureButton.TopBannerState, animate: Boolean, topBar: TopBannerRecap?) {
        withViewSafe { view: VisualizationMainView ->
            view.topBar.updateSelf(
                bannerRecapAdapter!!, state, animate, topBar
            )
        }
    }

    override fun showCatalog(configuration: Optional<Configuration>, category: Optional<Category>) {
        childFragmentOperation(false) { view, manager ->
            val fullscreen = isForcedFullscreenCatalog
            val sourceItem = if (configuration.isPresent) CatalogItem.fromCollection(configuration.get()) else null
            // With bookmarks enabled an empty catalog item is passed as the featured entry;
            // without them it is null.
            val featuredItem = if (AppSession.current().isBookmarksEnabled()) {
                CatalogItem.empty()
            } else {
                null
            }
            // The catalog opens on the given category; without one it opens on its root.
            val categoryItem = if (category.isPresent) {
                val shown = category.get()
                // The parent is a categories item listing the direct children of the category's
                // own catalog, and the shown category is resolved as its child.
                CatalogItem.childOf(
                    view.context,
                    CatalogItem(CatalogItem.Type.CATEGORIES, CatalogItem.Kind.DIRECT_CHILDREN, shown.catalog()),
                    shown
                )
            } else {
                null
            }
            val catalogFragment = MultiCatalogFragment.newInstance(
                ControllerPlacement.MULTI_CATALOG_IN_VISUALIZATION, categoryItem, sourceItem, featuredItem
            )
            view.getTransaction(manager, false, fullscreen)
                .add(R.id.visualization_toolbox_right_container, catalogFragment, MULTI_CATALOG_FRAGMENT_TAG)
                .commitNow()
        }
    }

    override fun showReplacementCatalog(toReplace: Configuration) {
        childFragmentOperation(false) { view, manager ->
            val fullscreen = isForcedFullscreenCatalog
            // Unlike showCatalog, no category is given; the configuration to replace becomes the
            // source item under the replacement placement.
            val catalogFragment = MultiCatalogFragment.newInstance(
                ControllerPlacement.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION, null,
                CatalogItem.fromConfiguration(toReplace), null
            )
            view.getTransaction(manager, false, fullscreen)
                .add(R.id.visualization_toolbox_right_container, catalogFragment, MULTI_CATALOG_FRAGMENT_TAG)
                .commitNow()
        }
    }

    /**
     * captureProject!! throws NullPointerException when called with null, before the snackbar is
     * shown.
     */
    override fun showProject(captureProject: Project?) {
        // Duration and error flag take their defaults (mask 2 and 16): a long, plain message.
        AppUtils.showSnackbar(
            baseController,
            AppUtils.getString(this, R.string.sentence_success_saved),
            0,
            AppUtils.getString(this, R.string.open_project),
            SetCurrentProject(captureProject!!),
            false,
            2 or 16,
            null
        )
    }

    /**
     * SetFragmentStateAction records savedInstanceState for onResume, and ModeSwitchAction
     * receives the view with the given animation mode; restoreViews calls this with a null bundle
     * and animation.
     */
    fun initViews(savedInstanceState: Bundle?, animationMode: AnimationMode) {
        withViewAndDefaultBehavior(
            SetFragmentStateAction(this, savedInstanceState),
            ModeSwitchAction(this, animationMode)
        )
    }

    /**
     * A null step hides the help bubble and resets the view's step state; onConfirm uses this
     * outside the first load.
     */
    fun displayStep(item: HelpStep?) {
        withViewSafe { view: VisualizationMainView ->
            if (item != null) {
                val buttonId: Optional<ButtonsManager.Buttons>
                val helpPosition: TalrerelButtonContainer.HelpPosition
                val heightDimen: Int
                val widthDimen: Int
                // Each step type selects where the bubble is anchored and how large it is. BUTTON
                // points at the step's button (absent if it has none), CENTER_PHOTO centers it and
                // GIF puts it at the bottom. Any other type throws IllegalArgumentException.
                when (item.data.type) {
                    StepType.BUTTON -> {
                        buttonId = Optional.fromNullable(item.data.button)
                        helpPosition = TalrerelButtonContainer.HelpPosition.BUTTON
                        heightDimen = R.dimen.visualization_step_by_step_help_height
                        widthDimen = R.dimen.visualization_step_by_step_help_width
                    }
                    StepType.CENTER_PHOTO -> {
                        buttonId = Optional.absent()
                        helpPosition = TalrerelButtonContainer.HelpPosition.CENTER
                        heightDimen = R.dimen.visualization_step_by_step_help_center_photo_height
                        widthDimen = R.dimen.visualization_step_by_step_help_center_photo_width
                    }
                    StepType.GIF -> {
                        buttonId = Optional.absent()
                        helpPosition = TalrerelButtonContainer.HelpPosition.BOTTOM
                        heightDimen = R.dimen.visualization_step_by_step_help_gif_height
                        widthDimen = R.dimen.visualization_step_by_step_help_gif_width
                    }
                    else -> throw IllegalArgumentException("Unsuported step type : ${item.data.type}")
                }
                // Dimension resources are converted to pixels here, and the last HelpTarget
                // argument is true only for the first step, index 0. The ViewConsumer receives
                // this fragment and the step.
                ButtonsManager.showHelp(
                    view.stepHelpContainer,
                    TalrerelButtonContainer.HelpTarget(
                        buttonId,
                        helpPosition,
                        view.resources.getDimensionPixelOffset(heightDimen),
                        view.resources.getDimensionPixelOffset(widthDimen),
                        item.index == 0
                    ),
                    ViewConsumer(
                        this@VisualizationMainFragment, item
                    )
                )
            } else {
                ButtonsManager.hideHelp(view.stepHelpContainer)
                view.resetStepHelp()
            }
        }
    }

    fun displayStepViews(layout: View, item: HelpStep) {
        // Every child is required by id; a layout missing any of them throws at the !! before
        // anything is changed.
        val title = layout.findViewById<TextView>(R.id.fragment_visualization_step_help_title)!!
        val text = layout.findViewById<TextView>(R.id.fragment_visualization_step_help_text)!!
        val photo = layout.findViewById<TalrerelImageView>(R.id.fragment_visualization_step_help_photo)!!
        val closeButton = layout.findViewById<View>(R.id.fragment_visualization_step_help_close)!!
        val progressTitle = layout.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)!!
        val progress = layout.findViewById<ProgressBar>(R.id.fragment_visualization_step_help_progress)!!
        val validationButton = layout.findViewById<TextView>(R.id.fragment_visualization_step_help_next)!!
        // Text steps show title and text and hide the photo. The two image step types hide the
        // texts and load a fixed drawable through Glide into the photo view, and other types
        // throw.
        when (item.data.type) {
            StepType.BUTTON -> {
                title.visibility = View.VISIBLE
                text.visibility = View.VISIBLE
                photo.visibility = View.GONE
                title.text = item.helpTitle
                text.text = item.helpText
            }
            StepType.CENTER_PHOTO -> {
                title.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                val drawable = Glide.with(this)
                    .load(R.drawable.tuto_ar)
                photo.set(drawable)
            }
            StepType.GIF -> {
                title.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                val drawable = Glide.with(this)
                    .load(R.drawable.tuto_360)
                photo.set(drawable)
            }
            else -> throw IllegalArgumentException("Unsuported step type : ${item.data.type}")
        }
        closeButton.setOnClickListener { showHelpScreen() }
        // Progress is one-based. Example: index 1 of size 4 gives the step label followed by 2/4,
        // a bar with max 4 at 2, and the next label; index 3 gives 4/4 and the close label.
        val step: String = AppUtils.getString(this, R.string.step) + " " + (item.index + 1) + "/" + item.size
        progressTitle.text = step
        progress.max = item.size
        progress.progress = item.index + 1
        val nextString = AppUtils.getString(this, if (item.index + 1 < item.size) R.string.next else R.string.close)
        validationButton.text = nextString
        // The button hands the current step on to displayNextHelpStep, while the close control
        // calls showHelpScreen.
        validationButton.setOnClickListener { displayNextHelpStep(Optional.of(item)) }
    }

    /**
     * onConfirm passes an absent step after the first load, and the step's button passes the step
     * currently shown.
     */
    fun displayNextHelpStep(item: Optional<HelpStep>) {
        withViewSafe { HandleButtonAction(this@VisualizationMainFragment, item)(it) }
    }

    fun handleRecapButton(source: ConfiguratorInputsListener.Inputs) {
        // Cart maps to the CART send type. The direct-send inputs ask SenderStyleResolver for the
        // main or secondary sender, and a null sender or a missing context throws at !!. Other
        // inputs throw IllegalArgumentException.
        val sendType = when (source) {
            ConfiguratorInput.ADD_TO_CART -> ProjectSendType.CART
            ConfiguratorInput.DIRECT_SEND_BUTTON_MAIN -> SenderStyleResolver.resolveMainSender(
                context!!
            )!!
            ConfiguratorInput.DIRECT_SEND_BUTTON_SECONDARY -> SenderStyleResolver.resolveSecondarySender(
                context!!
            )!!
            else -> throw IllegalArgumentException("Unsupported input : $source")
        }
        ServiceLocator.get<ProjectControllerImpl>().prepareProjectForSend(sendType, source)
    }

    override fun onInput(source: ConfiguratorInputsListener.Inputs?) {
        // Menu inputs make their button visible in the button containers; send and cart inputs go
        // to handleRecapButton; WHITEPAGE_CANCEL finishes the activity. Anything else, null
        // included, is ignored.
        withViewSafe { view: VisualizationMainView ->
            when (source) {
                ConfiguratorInput.MENU_GENERAL -> view.buttonsManager.makeButtonVisible(
                    view.buttonContainers, ButtonsManager.Buttons.MENU_GENERAL, true, null
                )
                ConfiguratorInput.MENU_CONFIGURATOR -> view.buttonsManager.makeButtonVisible(
                    view.buttonContainers, ButtonsManager.Buttons.MENU_CONFIGURATOR, true, null
                )
                ConfiguratorInput.CAMERA_MODES -> view.buttonsManager.makeButtonVisible(
                    view.buttonContainers, ButtonsManager.Buttons.CAMERA_MODES, true, null
                )
                ConfiguratorInput.MENU_END_ACTIONS -> view.buttonsManager.makeButtonVisible(
                    view.buttonContainers, ButtonsManager.Buttons.MENU_END_ACTIONS, true, null
                )
                ConfiguratorInput.DIRECT_SEND_BUTTON_MAIN, ConfiguratorInput.DIRECT_SEND_BUTTON_SECONDARY, ConfiguratorInput.ADD_TO_CART ->
                    handleRecapButton(source)
                ConfiguratorInput.WHITEPAGE_CANCEL -> activity!!.finish()
                else -> {
                }
            }
        }
    }

    /**
     * The project is created from the currently displayed state together with the selected draft.
     */
    override fun onItemSelected(item: ProjectDraft) {
        val projectController = ServiceLocator.get<ProjectControllerImpl>()
        val pendingConfigurationState = ServiceLocator.get<AppComponent>().stateManager.displayedState

        projectController.createProject(pendingConfigurationState, item)
    }

    /**
     * Inner, so it can use the fragment's context, activity and view helpers; its pending flag is
     * read by updateToolbarVisibility and onBackPressed.
     */
    inner class ScreenshotManager {
        var screenshotPending: Boolean = false

        fun clearScreenshot() {
            val store = ServiceLocator.get<AppComponent>().screenshotStore
            val imageFile = store.get()

            // The stored file is deleted from disk, and its MediaStore row, matched on the _data
            // column holding the path, is removed. With no stored file both steps are skipped and
            // only the view reset runs.
            if (imageFile.isPresent) {
                imageFile.get().delete()

                context!!.contentResolver.delete(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "_data=?",
                    arrayOf<String?>(imageFile.get().path)
                )
            }
            withViewAndDefaultBehavior(
                ClearScreenshotCallback(this),
                ClearScreenshotViewAction(this)
            )

        }

        /**
         * Unlike clearScreenshot, this leaves the stored file in place and only resets the view,
         * and only when a screenshot is pending; the result tells onBackPressed whether the back
         * press was used.
         */
        fun resumeIfPending(): Boolean {
            return if (this.screenshotPending) {
                withViewAndDefaultBehavior(
                    ClearScreenshotCallback(this),
                    ClearScreenshotViewAction(this)
                )
                true
            } else {
                false
            }
        }

        /**
         * The analytics event is sent only when a stored file exists, before the share intent is
         * built.
         */
        fun shareScreenshot() {
            val screenshotFile = ServiceLocator.get<AppComponent>().screenshotStore.get()

            if (screenshotFile.isPresent) {
                Analytics.sendBasicEvent(Analytics2.EventActions.SHARE_SCREENSHOT)

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // The stream is a content URI from the file provider, and the read grant flag lets
                // the chosen app open it.
                shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                shareIntent.putExtra(Intent.EXTRA_STREAM, TalrerelFileProvider.uriFor(activity!!, screenshotFile.get()))

                val email = AppUtils.getString(this@VisualizationMainFragment, R.string.screenshot_default_email)
                // Recipient and subject are added only when their strings are not blank, so empty
                // resources leave those extras out of the intent.
                if (!email.isBlank()) {
                    shareIntent.putExtra(
                        Intent.EXTRA_EMAIL, arrayOf(
                            email
                        )
                    )
                }

                val subject = AppUtils.getString(this@VisualizationMainFragment,R.string.screenshot_mail_subject)
                if (!subject.isBlank()) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                }

                shareIntent.type = "image/*"
                startActivity(
                    Intent.createChooser(
                        shareIntent,
                        AppUtils.getString(this@VisualizationMainFragment, R.string.share)
                    )
                )
            } else {
                // Without a stored file, sharing falls back to resetting a pending screenshot.
                resumeIfPending()
            }
        }
    }

    /**
     * Recap actions use the left container with true as the second getTransaction argument, while
     * the settings, part chooser and shade chooser actions use the right container with false. The
     * tag here is the one RemoveAddToCartAction looks up.
     */
    class AddRecapAction(private val recapStyle: CaptureButton.RecapStyle) : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val toolAddtocartFragment = ToolRecap.newInstance(VisualizationMainView.recapParams(recapStyle))
            val fragmentTransaction = v.getTransaction(fm, true, false)
            fragmentTransaction.add(R.id.visualization_toolbox_left_container, toolAddtocartFragment, "tooladdtocart_fragment_tag").commitNow()
        }
    }

    /**
     * Does nothing when no recap fragment is attached; hideRecap and setRecapStyle both run it.
     */
    object RemoveAddToCartAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val toolAddtocartFragment = fm.findFragmentByTag("tooladdtocart_fragment_tag")
            if (toolAddtocartFragment != null) {
                val fragmentTransaction = v.getTransaction(fm, true, false)
                fragmentTransaction.remove(toolAddtocartFragment).commitNow()
            }
        }
    }

    class SetFileAction(private val result: File) : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            v.displayEffectResult(result)
        }
    }

    /**
     * Passing null clears the effect result that SetFileAction displayed.
     */
    object ClearFileAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            v.displayEffectResult(null)
        }
    }

    /**
     * Added under the tag that RemoveProjectMenuAction searches for.
     */
    object AddProjectMenuAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val toolProjectmenu = ToolProjectMenu.newInstance()
            val fragmentTransaction = v.getTransaction(fm, true, false)
            fragmentTransaction.add(R.id.visualization_toolbox_left_container, toolProjectmenu, "tool_project_menu_fragment_tag").commitNow()
        }
    }

    object RemoveProjectMenuAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val projectMenu = fm.findFragmentByTag("tool_project_menu_fragment_tag")
            if (projectMenu != null) {
                val fragmentTransaction = v.getTransaction(fm, true, false)
                fragmentTransaction.remove(projectMenu).commitNow()
            }
        }
    }

    /**
     * The settings fragment goes into the right container with an absent optional argument, under
     * the tag that RemoveSettingsAction uses.
     */
    object AddSettingsAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val settingsFragment = SettingsFragment.newInstance(BaseController.ControllerPlacement.SETTINGS_IN_VISUALIZATION, Optional.absent())
            val fragmentTransaction = v.getTransaction(fm, false, false)
            fragmentTransaction.add(R.id.visualization_toolbox_right_container, settingsFragment, "SettingsFragmentTag").commitNow()
        }
    }

    object RemoveSettingsAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val settingsFragment = fm.findFragmentByTag("SettingsFragmentTag")
            if (settingsFragment != null) {
                val fragmentTransaction = v.getTransaction(fm, false, false)
                fragmentTransaction.remove(settingsFragment).commitNow()
            }
        }
    }

    class ShowPartChooserAction(private val initPartTarget: ConfigToolboxTarget) : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            var partChooserFragment: Fragment? = null
            // An attached chooser is reused only when the target asks to keep the same view; it is
            // then retargeted in place and must be a Chooser_Container, or the cast throws.
            if (initPartTarget.keepSameView) {
                partChooserFragment = fm.findFragmentByTag("PartChooserFragmentTag")
            }
            if (partChooserFragment != null) {
                (partChooserFragment as Chooser_Container).updateTarget(initPartTarget)
            } else {
                partChooserFragment = Chooser_Container.newInstance(initPartTarget)
                val fragmentTransaction = v.getTransaction(fm, false, false)
                // replace removes the fragments already in the right container, such as settings
                // or a catalog, before adding the new chooser.
                fragmentTransaction.replace(R.id.visualization_toolbox_right_container, partChooserFragment, "PartChooserFragmentTag").commitNow()
            }
        }
    }

    object RemovePartChooserAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val partChooser = fm.findFragmentByTag("PartChooserFragmentTag")
            if (partChooser != null) {
                val fragmentTransaction = v.getTransaction(fm, false, false)
                fragmentTransaction.remove(partChooser).commitNow()
            }
        }
    }

    object RemoveShadeChooserAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val shadeChooser = fm.findFragmentByTag("tool_shade_category_chooser_fragment_tag")
            if (shadeChooser != null) {
                val fragmentTransaction = v.getTransaction(fm, false, false)
                fragmentTransaction.remove(shadeChooser).commitNow()
            }
        }
    }

    object AnimateAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            v.poiPopup.hideView(AnimationMode.ANIMATE)
        }
    }

    /**
     * The button is only changed when the view has it; a missing button is skipped.
     */
    class SetProjectCreateCaptureAction(val isVisible: Boolean) : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            if (v.getButtonView(ButtonsManager.Buttons.PROJECT_CREATE_CAPTURE) != null) {
                v.setButtonDisplayed(ButtonsManager.Buttons.PROJECT_CREATE_CAPTURE, isVisible)
            }
        }
    }

    /**
     * Unlike the other actions, this uses a plain transaction from the manager instead of
     * getTransaction, so the view is not involved.
     */
    object RemoveCameraAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val camera = fm.findFragmentByTag("camera_fragment_tag")
            if (camera != null) {
                fm.beginTransaction().remove(camera).commitNow()
            }
        }
    }

    /**
     * Animates the button containers out and then refreshes the top bar; onClose runs it on the UI
     * thread.
     */
    object ShowButtonsAndTopBarAction : (VisualizationMainView) -> Unit {
        override fun invoke(v: VisualizationMainView) {
            ButtonsManager.animateContainersOut(v.buttonContainers)
            v.topBar.updateVisibility()
        }
    }

    object ClearPendingCallbacksAction : (VisualizationMainView) -> Unit {
        override fun invoke(v: VisualizationMainView) {
            v.arInitHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Records that view setup is still to be done, and with which bundle; onResume reads both.
     */
    class SetFragmentStateAction(private val fragment: VisualizationMainFragment, private val bundle: Bundle?) : () -> Unit {
        override fun invoke() {
            fragment.viewInitializationPending.first = true
            fragment.viewInitializationPending.second = bundle
        }
    }

    class PauseOrResumeFragmentRunnable(private val mFragment: Fragment?, private val pause: Boolean) : Runnable {
        override fun run() {
            // The fragment must be a Visualization3DFragment; any other type, or null, makes this
            // cast throw. After the cast, mFragment is used directly for the lifecycle call.
            val frag3d = mFragment as Visualization3DFragment
            // Only forward lifecycle calls to a 3D view that has already started
            if (frag3d.isStarted) {
                if (pause) {
                    mFragment.onPause()
                } else {
                    mFragment.onResume()
                }
            }
        }
    }

    /**
     * Tags shared by the add and remove paths of the multi catalog and the screenshotator tools.
     */
    companion object {
        private const val MULTI_CATALOG_FRAGMENT_TAG = "MultiCatalogFragmentTag"
        private const val SCREENSHOTATOR_FRAGMENT_TAG = "ScreenshotatorFragmentTag"
    }
}
