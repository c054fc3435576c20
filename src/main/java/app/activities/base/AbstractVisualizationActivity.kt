/*
 * Base for the full-screen visualization screens. It adds this screen's controller placements to
 * those from BaseActivity, keeps the window in sticky immersive mode, and places
 * VisualizationMainFragment only on first creation. It also sends the libGDX fragment's exit
 * callback to the VISUALIZATION controller. useImmersiveMode runs before super.onCreate and again
 * each time the window regains focus. createIntent picks the landscape or portrait subclass from
 * the is_tablet resource, so callers never name the concrete activity.
 */
package app.activities.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.talrerel.osmose.android.activities.VisualizationActivityLandscape
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import app.datalayer.AppSession
import app.fields.switches.AppConfiguratorController
import app.fields.switches.BaseController.ControllerPlacement

abstract class AbstractVisualizationActivity : BaseActivity(), AndroidFragmentApplication.Callbacks {
    ////////////////
    // POPULATORS //
    ////////////////
    override fun hideNavigationDrawer(): Boolean {
        return true
    }

    /** Shown in immersive mode, see [useImmersiveMode]. */
    override val isFullscreen: Boolean
        get() = true

    override fun unsubscribeOnDestroy(): Boolean {
        return true
    }

    /**
     * Takes the list built by BaseActivity and appends to that same list object, which is then
     * returned. Nineteen placements are always appended. Bookmarks add one more, datasheets two
     * and the configurator album one, so 19 are appended with every switch off and 23 with all
     * three on. Entries keep the order of the add calls.
     */
    override fun startedControllers(): MutableList<ControllerPlacement> {
        val controllers: MutableList<ControllerPlacement> = super.startedControllers()
        if (AppSession.getInstance().isBookmarksEnabled()) {
            controllers.add(ControllerPlacement.BOOKMARKS_IN_VISUALIZATION)
        }
        controllers.add(ControllerPlacement.CATALOG_IN_VISUALIZATION)
        controllers.add(ControllerPlacement.COLLECTION_IN_VISUALIZATION)
        if (AppSession.getInstance().isDatasheetsEnabled()) {
            controllers.add(ControllerPlacement.CATALOG_DATASHEET_IN_VISUALIZATION)
            controllers.add(ControllerPlacement.DATASHEET_IN_VISUALIZATION)
        }
        if (ModelConfiguration.enableConfiguratorAlbum) {
            controllers.add(ControllerPlacement.ALBUM)
        }
        controllers.add(ControllerPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION)
        controllers.add(ControllerPlacement.DATASHEET_IN_ACTIVITY)
        controllers.add(ControllerPlacement.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION)
        controllers.add(ControllerPlacement.MULTI_CATALOG_IN_VISUALIZATION)
        controllers.add(ControllerPlacement.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION)
        controllers.add(ControllerPlacement.PROJECTS_IN_ACTIVITY)
        // The four navigation choosers supply their placement through their own chooserType rather
        // than through a ControllerPlacement constant.
        controllers.add(ChooserNavigationAccessories.chooserType)
        controllers.add(ChooserNavigationShades.chooserType)
        controllers.add(ChooserNavigationTargets.chooserType)
        controllers.add(ChooserNavigationThemes.chooserType)
        controllers.add(ControllerPlacement.RECAP_CART)
        controllers.add(ControllerPlacement.RECAP_ONLY)
        controllers.add(ControllerPlacement.RECAP_PROJECT)
        controllers.add(ControllerPlacement.RECAP_SEND)
        controllers.add(ControllerPlacement.SENDER_IN_ACTIVITY)
        controllers.add(ControllerPlacement.SETTINGS_IN_VISUALIZATION)
        // exit casts the controller at this placement to AppConfiguratorController, so whatever is
        // started here must be of that type or the cast throws.
        controllers.add(ControllerPlacement.VISUALIZATION)
        return controllers
    }

    ///////////////
    // OVERRIDES //
    ///////////////
    // AndroidFragmentApplication.Callbacks
    override fun exit() {
        (getController(ControllerPlacement.VISUALIZATION) as AppConfiguratorController).exit()
    }

    // Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        // The immersive flags are set before super.onCreate, so they are already on the window
        // when BaseActivity's own setup runs.
        useImmersiveMode()
        super.onCreate(savedInstanceState)
        // A non-null bundle means the activity is being recreated and the framework brings back
        // the fragments it had, so the main fragment is only created on a fresh launch.
        if (savedInstanceState == null) {
            super.setFragment(VisualizationMainFragment(), "MainVisualizationFragmentTag")
        }
        // Screenshot-generator configurations keep the display awake for as long as this window is
        // shown.
        if (ModelConfiguration.isScreenshotGenerator) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val result: Boolean
        // The help entry is handled here: it calls isItemSelected with the configurator screen id
        // and returns true, so BaseActivity never receives it. Every other item is passed to the
        // base class.
        if (item.getItemId() == R.id.menu_open_help) {
            this.isItemSelected("CONFIGURATOR_SCREEN_ID")
            result = true
        } else {
            result = super.onMenuItemClick(item)
        }
        return result
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Flags are reapplied only when focus comes back, for example after a dialog, the
        // notification shade or another app held focus, so the bars hide again.
        if (hasFocus) {
            useImmersiveMode()
        }
    }

    //////////////
    // BEHAVIOR //
    //////////////
    fun useImmersiveMode() {
        val decorView = getWindow().getDecorView()
        // The LAYOUT flags lay the content out behind the status and navigation bars and keep that
        // layout stable as the bars come and go. HIDE_NAVIGATION and FULLSCREEN hide both bars.
        // IMMERSIVE_STICKY lets a swipe show them briefly without clearing these flags.
        val uiOptions =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOptions
    }

    ////////////
    // UTILS //
    ///////////
    companion object {
        fun createIntent(parent: Activity): Intent {
            // is_tablet is a boolean resource, so the device's resource qualifiers choose the
            // branch: true gives the landscape activity, false the portrait one. The intent is
            // only built here, not started.
            if (parent.getResources().getBoolean(R.bool.is_tablet)) {
                return Intent(parent, VisualizationActivityLandscape::class.java)
            } else {
                return Intent(parent, VisualizationActivityPortrait::class.java)
            }
        }
    }
}
