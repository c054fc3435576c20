/*
 * Returns, in enum order, the keys that some layout contains. A key without a MenuButton still
 * counts as displayed, because a null isDisplayed is not false.
 */
package app.enums.switchmaps

import app.enums.switchmaps.ButtonsManager.Buttons

/**
 * The buttons the configurator screen shows now, for the help steps that point at buttons.
 */
class ButtonContainerProvider(
    private val view: VisualizationMainView,
) : () -> List<Buttons> {
    override fun invoke(): List<Buttons> {
        val layouts = view.buttonContainers.buttonLayouts()
        return Buttons.values().filter { key ->
            layouts.any { layout -> key in layout } && view.buttonsManager.buttons[key]?.isDisplayed != false
        }
    }
}
