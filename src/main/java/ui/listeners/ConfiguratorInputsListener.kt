/*
 * Declares every configurator UI input as one enum plus a single callback that receives them, so
 * one implementer handles all inputs in one place. Related inputs share prefixes such as DRAWING_,
 * ERASER_FIX_, LINE_EDITOR_, SCREENSHOTATOR_ and WHITEPAGE_.
 */
package ui.listeners

/**
 * A listener for the inputs of the configurator UI.
 */
interface ConfiguratorInputsListener {
    /**
     * Constants are mostly grouped by prefix but not fully sorted; for instance,
     * PROCESSING_STOPPED sits among the WHITEPAGE_ entries. Adding, removing or moving a constant
     * changes the ordinal of every later constant, which matters wherever ordinals are stored or
     * compared.
     */
    enum class Inputs {
        ADD_FURNITURE,
        ADD_TO_CART,
        BANNER_COLLAPSE,
        BOOKMARKS,
        CART,
        CAMERA_MODES,
        DATASHEET,
        DIRECT_SEND,
        DIRECT_SEND_BUTTON_MAIN,
        DIRECT_SEND_BUTTON_SECONDARY,
        DRAWING_BEGIN,
        DRAWING_CLEAR,
        DRAWING_VALIDATE,
        DRAWING_REDO,
        DRAWING_UNDO,
        EMPTY_CLICK_BY_USER,
        EMPTY_CLICK_NOT_BY_USER,
        EDIT_CAPTURE,
        ERASER_FIX_BEGIN,
        ERASER_FIX_APPLY,
        ERASER_FIX_CANCEL,
        ERASER_FIX_RESET,
        ERASER_FIX_VALIDATE,
        LINE_EDITOR_BEGIN,
        LINE_EDITOR_CLEAR,
        LINE_EDITOR_VALIDATE_RESULT,
        MENU_CONFIGURATOR,
        MENU_END_ACTIONS,
        MENU_GENERAL,
        NEXT_PRODUCT,
        PHOTO,
        PREVIOUS_PRODUCT,
        PRICE_TOGGLE,
        PROJECT_CREATE,
        PROJECT_EDIT,
        PROJECT_SAVE,
        PROJECT_TOP_LABEL,
        PROJECT_TOP_MULTISELECTION,
        PROJECT_TOP_PRICE,
        POIC,
        POII,
        REMOVE_FURNITURE,
        REPLACE_FURNITURE,
        RESET,
        SETTINGS,
        SCREENSHOTATOR_TOOLS_OPENING,
        SCREENSHOTATOR_FROM_FILE,
        SCREENSHOTATOR_EXPORT_ACCESSORIES_ALL,
        SCREENSHOTATOR_EXPORT_ACCESSORIES_CURRENT,
        SCREENSHOTATOR_EXPORT_JSON_CURRENT,
        SCREENSHOTATOR_EXPORT_MODELS_ALL,
        SCREENSHOTATOR_EXPORT_MODELS_CURRENT,
        SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_ALL,
        SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_CURRENT,
        SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL,
        SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_CURRENT,
        SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL,
        SCREENSHOTATOR_REPORT_ECOLIX_ALL,
        SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL,
        SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED,
        SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT,
        SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED,
        SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_ALL,
        SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT,
        SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL,
        SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT,
        SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL,
        SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT,
        SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL,
        SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT,
        SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL,
        SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT,
        THEMES,
        SWITCH_3D,
        VERTICALITY_BEGIN,
        VERTICALITY_VALIDATE,
        WEB,
        WHITEPAGE_BEGIN,
        WHITEPAGE_CANCEL,
        WHITEPAGE_OPEN_CAMERA,
        PROCESSING_STOPPED,
        WHITEPAGE_TAKE_PHOTO,
        WHITEPAGE_VALIDATE
    }

    /**
     * Receives one input per call; because the parameter is nullable, implementations must cope
     * with null as well as every constant. A when expression over it therefore needs a null branch
     * and a branch per constant, or an else.
     */
    fun onInput(input: Inputs?)
}
