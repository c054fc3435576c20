/*
 * Checks BaseActivity's private ControllerManager through reflection. The test builds one manager,
 * asks it to create controllers for every ControllerPlacement, and reads each one back. Each
 * controller must be an instance of the type that expectedKind gives for its placement's key, no
 * two placements may share an instance, and a second createControllers call must keep the
 * instances already made. The expectedKind map is what the screens' casts rely on.
 */
package app.activities.base

import app.catalog.controller.HomeController
import app.catalog.controller.MultiCatalogControllerImpl
import app.catalog.controller.SettingsControllerImpl
import app.catalog.navigation.CatalogController
import app.fields.switches.AppConfiguratorController
import app.fields.switches.AppProjectController
import app.fields.switches.BaseController
import app.fields.switches.BaseController.ControllerPlacement
import app.fields.switches.BaseController.ControllerType
import app.fields.switches.ChooserController
import app.ui.flow.DatasheetController
import com.talrerel.osmose.android.interfaces.controllers.BarcodesController
import com.talrerel.osmose.android.interfaces.controllers.BookmarksController
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: the controller factory of BaseActivity (its ControllerManager, filled by onCreate from
 * startedControllers() and read by getController). Each placement the screens ask for gives a
 * controller of the kind the screen casts it to.
 */
@RunWith(RobolectricTestRunner::class)
class ControllerFactoryTest {

    /** The type each screen casts the controller of a placement's kind to. */
    private val expectedKind = mapOf(
        ControllerType.ALBUM to ToolAlbumController::class.java,
        ControllerType.BARCODES to BarcodesController::class.java,
        ControllerType.BOOKMARKS to BookmarksController::class.java,
        ControllerType.CART to CartController::class.java,
        ControllerType.CATALOG to CatalogController::class.java,
        ControllerType.CHOOSER_ACCESSORIES to ChooserController::class.java,
        ControllerType.CHOOSER_SHADES to ChooserController::class.java,
        ControllerType.CHOOSER_TARGETS to ChooserController::class.java,
        ControllerType.CHOOSER_THEMES to ChooserController::class.java,
        ControllerType.DATASHEET to DatasheetController::class.java,
        ControllerType.HOME to HomeController::class.java,
        ControllerType.MULTI_CATALOG to MultiCatalogControllerImpl::class.java,
        ControllerType.PROJECTS to AppProjectController::class.java,
        ControllerType.RECAP to RecapController::class.java,
        ControllerType.SENDER to SenderController::class.java,
        ControllerType.SETTINGS to SettingsControllerImpl::class.java,
        ControllerType.VISUALIZATION to AppConfiguratorController::class.java
    )

    @Test
    fun everyPlacementGivesAControllerOfTheKindItsScreenExpects() {
        // BaseActivity's own manager, as onCreate fills it and getController reads it.
        val managerClass = Class.forName("app.activities.base.BaseActivity\$ControllerManager")
        // The nested class and its members are not public, so access is switched on before use;
        // renaming them breaks this test at lookup time, not at compile time.
        val constructor = managerClass.getDeclaredConstructor().apply { isAccessible = true }
        val manager = constructor.newInstance()
        // Looked up by the parameter type List, so the method must take the placements as a List.
        val create = managerClass.getDeclaredMethod("createControllers", List::class.java).apply { isAccessible = true }
        val get = managerClass.getDeclaredMethod("get", ControllerPlacement::class.java).apply { isAccessible = true }

        val placements = ControllerPlacement.values().toList()
        // Every placement at once, the widest request a screen could make.
        create.invoke(manager, placements)

        val first = HashMap<ControllerPlacement, BaseController>()
        for (placement in placements) {
            // A null result fails with the placement's name instead of a NullPointerException.
            val controller = get.invoke(manager, placement) as BaseController?
            assertNotNull("no controller for $placement", controller)
            // getValue throws when a placement's key has no entry, so a new ControllerType fails
            // here until it is added to expectedKind.
            val kind = expectedKind.getValue(placement.key())
            assertTrue("$placement gave ${controller!!.javaClass.name}, not a ${kind.name}", kind.isInstance(controller))
            first[placement] = controller
        }
        // Each placement has its own controller, and asking again keeps the ones already made.
        assertTrue(first.values.toSet().size == placements.size)
        // A second request for the same placements must keep the controllers that already exist
        // instead of making new ones.
        create.invoke(manager, placements)
        for (placement in placements) {
            // assertSame compares identity, so an equal but newly built controller fails.
            assertSame(first[placement], get.invoke(manager, placement))
        }
    }
}
