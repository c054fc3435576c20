/*
 * Binds the configurator screen's views from the root layout and offers helpers to show
 * screenshots, build toolbox transactions, look up and refresh buttons through ButtonsManager, and
 * reset the step help. Every required view is resolved with a non-null assertion at construction,
 * so a layout lacking one of the ids fails immediately. Button work always goes through
 * buttonContainers and its button layouts, whose order decides which layout answers first. The top
 * bar, center view and screenshot panel are small wrappers around the same root.
 */
package app.enums.switchmaps

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.enums.switchmaps.ButtonsManager.Buttons
import app.configurator.actions.UserContextManager
import app.ui.arrows.DetailsPopup
import app.fields.switches.BaseController
import ui.listeners.CaptureButton
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import java.io.File

/**
 * The views of the configurator screen (fragment_visualization): the 3D content, the button
 * layouts with their [ButtonsManager], the side toolboxes and the step-by-step help.
 */
class VisualizationMainView(root: View) : FragmentViewContent(root) {

    /**
     * Each findView with !! throws at construction if the id is absent from the layout.
     */
    val contentLayout: ViewGroup = findView(R.id.fragment_visualization_content)!!
    val occultationView: View = findView(R.id.fragment_visualization_occultation)!!
    val touchInterceptView: View = findView(R.id.fragment_visualization_touch_intercept)!!
    /**
     * All button lookups and refreshes go through this container's button layouts.
     */
    val buttonContainers: TalrerelButtonContainer = findView(R.id.fragment_visualization_buttons)!!

    /** The help bubbles point at the buttons, so they are shown in the buttons' container. */
    val stepHelpContainer: TalrerelButtonContainer = buttonContainers
    /**
     * Left and right toolbox containers host the fragments added with getTransaction.
     */
    val leftContainer: ViewGroup = findView(R.id.visualization_toolbox_left_container)!!
    val rightContainer: ViewGroup = findView(R.id.visualization_toolbox_right_container)!!
    /**
     * Built with the view's context; it rebuilds buttons inside buttonContainers on demand.
     */
    val buttonsManager = ButtonsManager(context)

    /**
     * Plain views for the top buttons; click handling is set elsewhere.
     */
    val closeButton: View = findView(R.id.fragment_visualization_close_button)!!
    val helpButton: View = findView(R.id.fragment_visualization_help_button)!!
    val settingsButton: View = findView(R.id.fragment_visualization_settings_button)!!
    val chatButton: View = findView(R.id.fragment_visualization_chat_button)!!
    /**
     * Wraps the screenshot panel; displayEffectResult drives its image and visibility.
     */
    val screenshot = ScreenshotView(findView(R.id.fragment_visualization_screenshot)!!)
    /**
     * Wraps the center panel; display sets its visibility and back handler.
     */
    val centerview = CenterView(findView(R.id.fragment_visualization_center)!!)
    /** The project title, price and banner recap at the top of the screen. */
    val topBar = VisualizationTopBarView(root)
    /** The details of a selected point of information. */
    val poiPopup = DetailsPopup(findView<View>(R.id.fragment_visualization_poi_popup)!!, "VisualizationPoiPopup")

    /**
     * Only the top bar receives the saved state.
     */
    override fun bindViews(savedState: Bundle?) {
        topBar.bindViews(savedState)
    }

    /** What the center panel shows. */
    enum class CenterViewContent {
        /**
         * The only content; display hides the panel for it.
         */
        EMPTY
    }

    /** The panel in the middle of the screen; while it shows something, back runs [backPressedHandle]. */
    class CenterView(val container: View) {
        /**
         * Null means back is not handled by this panel.
         */
        var backPressedHandle: (() -> Unit)? = null

        /**
         * [activity] is not read for EMPTY.
         */
        fun display(activity: Activity, content: CenterViewContent) {
            when (content) {
                CenterViewContent.EMPTY -> {
                    // Clearing the handler first ensures back no longer goes to a hidden panel.
                    backPressedHandle = null
                    container.visibility = View.GONE
                }
            }
        }
    }

    /** The panel showing the last screenshot or effect result, with its close and share buttons. */
    class ScreenshotView(val container: View) {
        /**
         * The !! lookups fail at construction when the panel layout lacks these ids.
         */
        val image: ImageView = container.findViewById(R.id.fragment_visualization_screenshot_image)!!
        val closeButton: View = container.findViewById(R.id.fragment_visualization_screenshot_close)!!
        val shareButton: View = container.findViewById(R.id.fragment_visualization_screenshot_share)!!
    }

    /** Shows the image [result] in the screenshot panel; null hides the panel. */
    fun displayEffectResult(result: File?) {
        // A non-null file is shown through a file Uri and reveals the panel.
        if (result != null) {
            screenshot.image.setImageURI(android.net.Uri.fromFile(result))
            screenshot.container.visibility = View.VISIBLE
        } else {
            // Clearing the drawable lets the hidden panel hold no image.
            screenshot.image.setImageDrawable(null)
            screenshot.container.visibility = View.GONE
        }
    }

    /** Runs the AR start-up steps posted by the screen; cleared when the screen stops. */
    val arInitHandler = Handler(Looper.getMainLooper())

    /**
     * A transaction on a side toolbox: the left one ([left]) or the right one slide in from their
     * side; a [fullscreen] toolbox fades in over the whole screen.
     */
    fun getTransaction(manager: FragmentManager, left: Boolean, fullscreen: Boolean): FragmentTransaction {
        // Animations set with setCustomAnimations apply to operations added after it, so callers
        // must add or replace fragments on the returned transaction.
        val transaction = manager.beginTransaction()
        // fullscreen is tested first, so fullscreen with left true still fades.
        when {
            fullscreen -> transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            left -> transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
            else -> transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
        }
        return transaction
    }

    /** The clickable view of the button [key], or null when no layout shows it. */
    fun getButtonView(key: Buttons): View? {
        // Layouts are scanned in order and the first one holding the key wins.
        for (layout in buttonContainers.buttonLayouts()) {
            val view = layout.viewOf(key)
            if (view != null) {
                // Returns the inner controls_main child, which is null if that layout lacks it.
                return view.findViewById(R.id.fragment_visualization_controls_main)
            }
        }
        // No layout shows the key.
        return null
    }

    /** Rebuilds the groups of the buttons [keys], so their views show their current state. */
    fun updateButtons(vararg keys: Buttons) {
        // Keys are refreshed one by one in the given order.
        for (key in keys) {
            buttonsManager.refresh(buttonContainers, key)
        }
    }

    /** Shows the AR states ([context], then [tutorial]): the AR buttons are rebuilt with them. */
    fun updateArStates(context: UserContextManager.UserContextState, tutorial: UserContextManager.UserTutorialState) {
        // Only RESET_AR and SWITCH_AR are rebuilt, through the same refresh as updateButtons.
        updateButtons(Buttons.RESET_AR, Buttons.SWITCH_AR)
    }

    /**
     * Shows or hides the button [key] through the manager, passing null as the last argument.
     */
    fun setButtonDisplayed(key: Buttons, displayed: Boolean) {
        buttonsManager.makeButtonVisible(buttonContainers, key, displayed, null)
    }

    /** Rebuilds the drawing mode buttons. */
    fun updateDrawingButtons() {
        // Refreshes undo, redo, clear and validate in that order.
        updateButtons(Buttons.DRAWING_UNDO, Buttons.DRAWING_REDO, Buttons.DRAWING_CLEAR, Buttons.DRAWING_VALIDATE)
    }

    /** Lays the button layouts out again; true when one of them was still waiting for its layout. */
    fun refreshButtonLayouts(): Boolean {
        // Starts false so no layouts gives false.
        var pending = false
        for (layout in buttonContainers.buttonLayouts()) {
            // Read before this loop's requestLayout, so only earlier requests count; once true, ||
            // skips the read but every layout is still requested, e.g. A idle, B pending returns
            // true with both relaid.
            pending = pending || layout.isLayoutRequested
            layout.requestLayout()
        }
        return pending
    }

    /** Takes the help bubble away and lets touches through again. */
    fun resetStepHelp() {
        // Removing the bubble and hiding the intercept view undoes ReadyRunnable.
        stepHelpContainer.removeBigHelp()
        touchInterceptView.visibility = View.GONE
    }

    companion object {
        /** The recap panel that shows a recap of the given style. */
        fun recapParams(style: CaptureButton.RecapStyle): BaseController.ControllerPlacement = when (style) {
            // CART maps to RECAP_CART.
            CaptureButton.RecapStyle.CART -> BaseController.ControllerPlacement.RECAP_CART
            // DIRECT_SEND maps to RECAP_SEND.
            CaptureButton.RecapStyle.DIRECT_SEND -> BaseController.ControllerPlacement.RECAP_SEND
            // NONE still gives a placement, RECAP_ONLY, never null.
            CaptureButton.RecapStyle.NONE -> BaseController.ControllerPlacement.RECAP_ONLY
        }
    }
}
