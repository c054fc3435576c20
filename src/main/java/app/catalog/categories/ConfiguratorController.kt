/*
 * Names the keys under which the configurator and its extensions save their state across restarts;
 * each key stands for one piece of dialog, eraser, screenshot or UI state.
 */
package app.catalog.categories

/**
 * The configurator as its extensions and screen controller see it.
 */
interface ConfiguratorController {
    /** Keys under which the configurator and its extensions save their state across restarts. */
    enum class SavedStateKeys {
        DIALOG_CLOSE_ON_RESTART,
        DIALOG_OPENED,
        ERASER_CAPTURE,
        ERASER_RESET_CAPTURE,
        ERASER_TEMP_FILE,
        SCREENSHOT_FILE,
        UI_MULTISELECTION_ENABLED,
        UI_POIC_ENABLED,
        UI_POII_ENABLED,
        UI_TOOLBOX,
    }
}
