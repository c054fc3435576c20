/*
 * Checks that ChooserResultHandler, given results with one section, has made that section the
 * chooser's selected instances by the time the chooser's view receives its items. A chooser
 * controller is bound to a Robolectric HomeActivity and given a THEMES configuration. A stub
 * PartChooserView then records the chooser's selection at each setItems call. The AppComponent
 * built per test instance is destroyed afterwards.
 */
package app.catalog.controller

import app.activities.base.HomeActivity
import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorHelper.ChooserCategoryData
import app.catalog.categories.ConfiguratorHelper.ChooserConfiguration
import app.catalog.categories.ConfiguratorHelper.ChooserResults
import app.catalog.categories.ConfiguratorHelper.ChooserSectionData
import app.catalog.categories.ConfiguratorHelper.ConfigurationType
import app.catalog.categories.ConfiguratorHelper.PartLoadingInfo
import app.fields.switches.BaseController.ControllerPlacement
import app.fields.switches.PartChooserView
import app.selection.PickingProcessor
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job: the part choosers of the configurator, and the results their loads hand back. */
@RunWith(RobolectricTestRunner::class)
class ChooserResultHandlerTest {
    private val core = AppComponent(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        core.destroy()
    }

    @Test
    fun theSelectionShownOnTheMainThreadIsThatOfTheResult() {
        val chooser = ChooserControllerImpl(ControllerPlacement.CHOOSER_THEMES)
        // Robolectric's buildActivity().get() returns the activity without running any lifecycle
        // step.
        chooser.bind(Robolectric.buildActivity(HomeActivity::class.java).get())
        val info = PartLoadingInfo(PickingProcessor.Action.SHADE, PartLoadingInfo.Target.STRUCTURE)
        // The configuration is set before the section is built, because the section takes it
        // through !! and would throw on null.
        chooser.chooserConfiguration = ChooserConfiguration.create(ConfigurationType.THEMES, info, emptyList())
        val section = ChooserSectionData(chooser.chooserConfiguration!!, null, ChooserCategoryData())
        // The chooser's view notes the sections the chooser holds when its selection is shown.
        val shown = ArrayList<List<ChooserSectionData>>()
        chooser.listeners.register(object : PartChooserView {
            override fun setItems(items: List<PartChooserItem>) {
                // toList copies the selection, so later changes to selectedInstances don't alter
                // what was recorded for this call.
                shown.add(chooser.data().selectedInstances.toList())
            }
            // Only setItems records anything; the other view calls are left empty.
            override fun clear() {}
            override fun showEmpty() {}
            override fun hideEmpty() {}
            override fun showProgress() {}
            override fun hideProgress() {}
        })

        ChooserResultHandler(chooser) {}.accept(ChooserResults(listOf(section), emptyList()))

        // Exactly one setItems call is expected, and at that moment the selection must already be
        // [section]; a call made before the selection changed would add another entry and fail.
        assertEquals(listOf(listOf(section)), shown)
    }
}
