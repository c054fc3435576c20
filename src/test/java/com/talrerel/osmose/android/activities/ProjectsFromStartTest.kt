package com.talrerel.osmose.android.activities

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.analytics.ServiceLocator
import app.cache.SubscriptionRegistry
import app.datalayer.DataLayer
import app.signin.SignIn
import com.google.common.base.Optional
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.AppStartDriver.Companion.fragments
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu
import app.export.json.ProjectExporter
import app.ui.util.ProjectFilePickerCallback
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ui.listeners.ConfiguratorInputsListener
import java.io.File
import java.time.Duration

/**
 * Projects as a signed-in salesman makes them: the sofa shown in the configurator is saved as a
 * project with the configurator's project button and copied from its project menu; the projects
 * list of the drawer then shows both, a project's details open from the list, and a tag added
 * there is kept when the details are left; a project file written by the exporter is imported.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class ProjectsFromStartTest {

    @Test
    fun aSavedConfigurationAndItsCopyAreListedTheirDetailsKeepATagAndAnExportedFileIsImported() {
        val server = ServerStandInLauncher.start()
        try {
            // Set before the driver starts the app, so the app starts with the commercial role.
            SignIn.roles = setOf(SignIn.Role.COMMERCIAL)
            val driver = AppStartDriver(File("target/screenshots/projects-test"))
            // HOME is compared as a class name string, so home counts as reached once the current
            // screen's class has that name.
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            // Kept so the driver can come back to it after the configurator is closed.
            val home = driver.current!!
            val screen = driver.openConfigurator(SOFA)

            // The configurator's "create project" button, then the creation dialog's save button.
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.PROJECT_CREATE)
            // Runs one simulated second of main looper work so the dialog is shown before it is
            // looked up by tag; if it is missing, the cast throws.
            idle(1)
            val dialog = screen.supportFragmentManager.findFragmentByTag("VisualizationProjectCreation") as DialogFragment
            driver.firstEditText(dialog.dialog!!.window!!.decorView).setText("Living room")
            (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val projects = DataLayer.projects()
            // Queries the store again on every call, and sorting keeps the assertions independent
            // of the order the store returns.
            val saved = { projects.getProjects(true, Optional.absent()).toList().blockingGet().map { it.name() }.sorted() }
            // The save does not finish within the click, so the store is polled before the exact
            // assertion.
            driver.follow(20_000L, 500L) { saved().isNotEmpty() }
            assertEquals(listOf("Living room"), saved())

            // The project shown is copied: its project menu's duplicate button, then the dialog.
            ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.PROJECT_EDIT)
            idle(1)
            driver.click(screen.getString(R.string.project_menu_duplicate))
            idle(1)
            // single() fails unless the activity holds exactly one ToolProjectMenu.
            val menu = find<ToolProjectMenu>(screen)
            // The copy dialog belongs to the menu's child fragment manager, not to the activity's.
            val copyDialog = menu.childFragmentManager.findFragmentByTag("ToolProjectMenuCreationDialog") as DialogFragment
            driver.firstEditText(copyDialog.dialog!!.window!!.decorView).setText("Living room copy")
            (copyDialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            driver.follow(20_000L, 500L) { saved().size == 2 }
            // "Living room" sorts first because it is a prefix of "Living room copy".
            assertEquals(listOf("Living room", "Living room copy"), saved())
            // Comparing with an empty list prints any collected errors in the failure message.
            assertEquals(emptyList<Throwable>(), driver.errors)

            // Back from the configurator to home, whose drawer's projects entry opens the list.
            screen.onBackPressed()
            idle(1)
            // Shows that back closed the configurator instead of being handled inside it.
            assertTrue(screen.isFinishing)
            driver.returnTo(home)
            driver.openDrawer()
            driver.click(home.getString(R.string.projects))
            driver.follow(60_000L, 1_000L) { it is ProjectsActivity }
            assertEquals(emptyList<Throwable>(), driver.errors)
            val listed = driver.screens.last().texts
            // The message prints every listed text when a name is missing.
            assertTrue(listed.toString(), listed.containsAll(listOf("Living room", "Living room copy")))

            // The row opens the project's details, with its tags.
            driver.click("Living room")
            driver.follow(5_000L, 1_000L) { true }
            val details = find<ProjectDetailsFragment>(driver.current as ProjectsActivity)
            val tagInput = details.view!!.findViewById<ViewGroup>(R.id.item_tag_add_input_container)
            driver.firstEditText(tagInput).setText("Corner")
            details.view!!.findViewById<View>(R.id.item_tag_add).performClick()
            idle(1)
            // Back leaves the details, which saves them, for the list.
            val projectsScreen = driver.current as ProjectsActivity
            projectsScreen.onBackPressed()
            driver.follow(5_000L, 1_000L) { true }
            assertEquals(emptyList<Throwable>(), driver.errors)
            // Back only removed the details fragment: the list activity stays and both rows are
            // still shown.
            assertFalse(projectsScreen.isFinishing)
            assertTrue(fragments(projectsScreen).none { it is ProjectDetailsFragment })
            assertTrue(driver.screens.last().texts.containsAll(listOf("Living room", "Living room copy")))

            // single() also checks that only one project is named "Living room", the copy having
            // its own name.
            val livingRoom = projects.getProjects(true, Optional.absent()).toList().blockingGet().single { it.name() == "Living room" }
            val filled = projects.getFilledProjectNow(livingRoom.id())!!
            // The tag typed in the details is stored under the CUSTOM category.
            assertEquals(listOf("Corner"), filled.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM).map { it.name() })

            // A .proj file written by the exporter, chosen in the file picker of the drawer's
            // import entry, opens in the configurator.
            val file = File(RuntimeEnvironment.getApplication().cacheDir, "guest-room.proj")
            // The exported project gets a new name so the imported one can be told apart from the
            // projects already stored.
            filled.setName("Guest room")
            file.writeText(ProjectExporter.toJson(filled, true))
            // The picker callback is called directly with the file path, in place of the system
            // file chooser.
            ProjectFilePickerCallback(SubscriptionRegistry()).onSelectedFilePaths(arrayOf(file.path))
            val core = ServiceLocator.appComponent()
            // Both the displayed and the pending state are read, since the import may not be
            // displayed yet when polled.
            val shown = { listOf(core.stateManager.displayedState, core.stateManager.pendingState).map { it.project.name() } }
            driver.follow(30_000L, 1_000L) { shown().contains("Guest room") }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(shown().toString(), shown().contains("Guest room"))
        } finally {
            server.stop()
        }
    }

    /**
     * Fails unless the activity holds exactly one fragment of type T.
     */
    private inline fun <reified T : androidx.fragment.app.Fragment> find(activity: androidx.fragment.app.FragmentActivity): T =
        fragments(activity).filterIsInstance<T>().single()

    /**
     * first() throws when the view tree holds no EditText.
     */
    private fun AppStartDriver.firstEditText(view: View): EditText = views(view).filterIsInstance<EditText>().first()

    /**
     * Advances the main looper's clock by the given seconds and runs the tasks that fall due.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    companion object {
        private const val HOME = "app.activities.base.HomeActivity"
        private const val SOFA = 101L
    }
}
