package app.enums.switchmaps

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.analytics.ServiceLocator
import app.enums.switchmaps.ButtonsManager.Buttons
import app.ui.util.AnimationMode
import com.talrerel.osmose.android.maga.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.listeners.ConfiguratorInputsListener

@RunWith(RobolectricTestRunner::class)
class VisualizationButtonsTest {
    private val inputs = ArrayList<ConfiguratorInputsListener.Inputs?>()
    private val listener = object : ConfiguratorInputsListener {
        override fun onInput(input: ConfiguratorInputsListener.Inputs?) {
            inputs.add(input)
        }
    }

    @After
    fun tearDown() {
        ServiceLocator.unregister(listener)
    }

    private fun screen(): VisualizationMainView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_visualization, FrameLayout(activity), false)
        activity.setContentView(root)
        val view = VisualizationMainView(root)
        view.buttonsManager.animateButtons(view.buttonContainers, AnimationMode.INSTANT) {}
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    @Test
    fun buttonsSendTheirInputAndMenusOpenOnTheirChildren() {
        ServiceLocator.register(listener)
        val view = screen()

        // A closed menu shows only its own button; its children have no view yet.
        assertNotNull(view.getButtonView(Buttons.MENU_CONFIGURATOR))
        assertNull(view.getButtonView(Buttons.DATASHEET))
        view.getButtonView(Buttons.ADD_FURNITURE)!!.performClick()
        assertEquals(listOf(ConfiguratorInputsListener.Inputs.ADD_FURNITURE), inputs)

        view.buttonsManager.makeButtonVisible(view.buttonContainers, Buttons.MENU_CONFIGURATOR, true, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.buttonsManager.buttonGroups[Buttons.MENU_CONFIGURATOR]!!.isMenuOpen)
        view.getButtonView(Buttons.DATASHEET)!!.performClick()
        assertEquals(ConfiguratorInputsListener.Inputs.DATASHEET, inputs.last())

        // Opening another menu closes the first one.
        view.buttonsManager.makeButtonVisible(view.buttonContainers, Buttons.MENU_GENERAL, true, null)
        assertFalse(view.buttonsManager.buttonGroups[Buttons.MENU_CONFIGURATOR]!!.opened)
        assertTrue(view.buttonsManager.buttonGroups[Buttons.MENU_GENERAL]!!.opened)
    }

    @Test
    fun modeButtonsStayHiddenUntilShown() {
        val view = screen()
        assertEquals(View.INVISIBLE, view.buttonContainers.buttonLayouts()
            .mapNotNull { it.viewOf(Buttons.WHITEPAGE_CANCEL) }.single().visibility)

        view.setButtonDisplayed(Buttons.WHITEPAGE_CANCEL, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.getButtonView(Buttons.WHITEPAGE_CANCEL)!!.let { it.parent as View }.visibility)
    }
}
