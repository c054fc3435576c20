/*
 * Builds an ordered list of help steps and returns the title and text of one of them. On each
 * call, getHelpStep rebuilds the list of StepData from three inputs: the current 3D mode, a
 * resource array of step ids, and the buttons the caller says are displayed. It then turns the
 * step at the requested index into a HelpStep with localized strings. The list is an instance
 * field, and the companion hands out one shared instance, so each call overwrites what the
 * previous call built. The companion also offers two preference checks keyed on the configurator
 * screen id.
 */
package app.ui.util

import android.content.Context
import android.content.res.TypedArray
import android.util.TypedValue
import app.analytics.ServiceLocator
import app.catalog.categories.AppComponent
import app.core.lazy.SafeLazy
import app.enums.switchmaps.ButtonsManager.Buttons
import app.preferences.CustomAppPreferences
import app.preferences2.AppPreferences
import catalog.logs.CameraError
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.io.Serializable

/**
 * The constructor is internal, so code outside the module reaches an instance through the
 * companion's SafeLazy rather than by constructing one.
 */
class HelpStepProvider internal constructor() {

    /**
     * One entry of the step list. button is set only for BUTTON steps; CENTER_PHOTO and GIF steps
     * are created with a null button.
     */
    class StepData(val type: StepType, val button: Buttons?) : Serializable

    /**
     * BUTTON steps explain one on-screen button. The other two types are mode-specific steps that
     * the code adds ahead of any button step.
     */
    enum class StepType {
        BUTTON,
        CENTER_PHOTO,
        GIF
    }

    /**
     * The resolved step handed to callers. index is the position of data in the list, and size is
     * the list length at the time the step was built.
     */
    class HelpStep(val data: StepData,
                   val helpTitle: String,
                   val helpText: String, val index: Int, val size: Int)


    /**
     * Returns the step at index, or null when the index is past the end of the rebuilt list. For
     * example, take VIEWER mode, an array of [catalog, cart] and displayed buttons [ADD_FURNITURE,
     * PHOTO]. The list becomes GIF, ADD_FURNITURE, CART, and filtering then drops CART. Index 1
     * gives ADD_FURNITURE with size 2, and index 2 gives null.
     */
    fun  getHelpStep(context: Context,  index:Int,  buttonsGetter:()->List<Buttons>):HelpStep? {
        /**
         * Clearing first means steps from an earlier call never leak into this one.
         */
        stepList.clear()
        val typedArray: TypedArray = context.resources.obtainTypedArray(R.array.fragment_visualization_help_steps)
        try {
            // The mode step goes in before any button step. A CENTER_PHOTO step is added only in
            // AR mode when the stored IS_AR_CORE_AVAILABLE flag is false, and VIEWER mode always
            // adds a GIF step.
            when (ServiceLocator.get<AppComponent>().state.mode3d) {
                Mode3d.AR -> {
                    if (!AppPreferences.getBooleanAppParameter(context, "IS_AR_CORE_AVAILABLE")) {
                        stepList.add(StepData(StepType.CENTER_PHOTO, null))
                    }
                }
                Mode3d.VIEWER -> stepList.add(StepData(StepType.GIF, null))
                else -> {}
            }

            // The getter is called once per getHelpStep, and that one snapshot is used for both
            // the filtering and the fallback below.
            val buttonsToDisplay = buttonsGetter.invoke()
            // Records how many mode steps (0 or 1) precede the button steps, so the fallback test
            // below can tell whether any button step survived.
            val stepCount = stepList.size

            if (typedArray.length() > 0) {
                val value = TypedValue()
                for (i in 0 until typedArray.length()) {
                    typedArray.getValue(i, value)
                    // Each array entry must be one of the listed ids. Any other id throws, and the
                    // finally block still recycles the TypedArray. The project and reset entries
                    // each expand into two button steps.
                    when (value.resourceId) {
                        R.id.fragment_visualization_help_step_catalog -> stepList.add(StepData(StepType.BUTTON, Buttons.ADD_FURNITURE))
                        R.id.fragment_visualization_help_step_cart -> stepList.add(StepData(StepType.BUTTON, Buttons.CART))
                        R.id.fragment_visualization_help_step_poic -> stepList.add(StepData(StepType.BUTTON, Buttons.POIC))
                        R.id.fragment_visualization_help_step_poii -> stepList.add(StepData(StepType.BUTTON, Buttons.POII))
                        R.id.fragment_visualization_help_step_project -> {
                            stepList.add(StepData(StepType.BUTTON, Buttons.PROJECT_CREATE_ROOM))
                            stepList.add(StepData(StepType.BUTTON, Buttons.PROJECT_CREATE_CAPTURE))
                        }
                        R.id.fragment_visualization_help_step_reset -> {
                            stepList.add(StepData(StepType.BUTTON, Buttons.RESET))
                            stepList.add(StepData(StepType.BUTTON, Buttons.RESET_AR))
                        }
                        R.id.fragment_visualization_help_step_themes -> stepList.add(StepData(StepType.BUTTON, Buttons.THEMES))
                        R.id.fragment_visualization_help_step_screenshot -> stepList.add(StepData(StepType.BUTTON, Buttons.PHOTO))
                        R.id.fragment_visualization_help_step_switch360 -> stepList.add(StepData(StepType.BUTTON, Buttons.SWITCH_360))
                        R.id.fragment_visualization_help_step_switchar -> stepList.add(StepData(StepType.BUTTON, Buttons.SWITCH_AR))
                        R.id.fragment_visualization_help_step_direct_send -> stepList.add(StepData(StepType.BUTTON, Buttons.DIRECT_SEND))
                        else -> throw IllegalArgumentException("Unknow target for step by step help")
                    }
                }
                // Drop button steps whose button is not currently displayed
                val it = stepList.iterator()
                // The explicit iterator is what allows removal while walking the list. Only BUTTON
                // steps can be removed here, so the mode step at the front is kept.
                while (it.hasNext()) {
                    val stepData = it.next()
                    if (stepData.type == StepType.BUTTON && !buttonsToDisplay.contains(stepData.button)) {
                        it.remove()
                    }
                }
            }
            // No configured button step left: fall back to every displayed button
            if (stepList.size <= stepCount) {
                for (button in buttonsToDisplay) {
                    when (button) {
                        // CAMERA_MODES_OPENED never becomes a step, even in the fallback.
                        Buttons.CAMERA_MODES_OPENED -> Unit
                        else -> stepList.add(StepData(StepType.BUTTON, button))
                    }
                }
            }
        } finally {
            // The TypedArray is recycled on every path out of the try, including the throw for an
            // unknown id.
            typedArray.recycle()
        }

        if (index > stepList.size - 1) {
            return null
        }

        val stepData = stepList[index]
        val title: String
        val text: String

        val stepType = stepData.type
        when (stepType) {
            StepType.BUTTON -> {
                // Several buttons share one pair of strings, for example all five project buttons
                // and both reset buttons. Any button not listed maps to null.
                val  texts:Pair<String,String>? = when (stepData.button) {
                    Buttons.PROJECT_CREATE_ROOM, Buttons.PROJECT_CREATE_CAPTURE, Buttons.PROJECT_EDIT, Buttons.CAPTURE_EDIT, Buttons.PROJECT_SAVE ->
                        Pair(AppUtils.getString(context, R.string.tuto_project_title),
                                AppUtils.getString(context, R.string.tuto_project_text))
                    Buttons.DATASHEET -> Pair(AppUtils.getString(context, R.string.furniture_detail),
                            AppUtils.getString(context, R.string.tuto_datasheet_text))
                    Buttons.CART -> Pair(AppUtils.getString(context, R.string.help_3d_validate_project_title),
                            AppUtils.getString(context, R.string.help_3d_validate_project))
                    Buttons.DIRECT_SEND -> Pair(AppUtils.getString(context, R.string.help_3d_validate_send_title),
                            AppUtils.getString(context, R.string.help_3d_validate_send))
                    Buttons.BOOKMARKS -> Pair(AppUtils.getString(context, R.string.tuto_favorite_title),
                            AppUtils.getString(context, R.string.tuto_favorite_text))
                    Buttons.WEB -> Pair(AppUtils.getString(context, R.string.website),
                            AppUtils.getString(context, R.string.help_3d_weblink))
                    Buttons.PHOTO, Buttons.PHOTO_SHARE -> Pair(AppUtils.getString(context, R.string.screen_shot),
                            AppUtils.getString(context, R.string.help_3d_screenshot))
                    Buttons.THEMES -> Pair(AppUtils.getString(context, R.string.help_3d_change_shade_title),
                            AppUtils.getString(context, R.string.help_3d_change_shade))
                    Buttons.POIC -> Pair(AppUtils.getString(context, R.string.tuto_option_title),
                            AppUtils.getString(context, R.string.tuto_option_text))
                    Buttons.MULTI_SELECTION -> Pair(AppUtils.getString(context, R.string.multiselection),
                            AppUtils.getString(context, R.string.help_3d_multiselection))
                    Buttons.PRICE_TOGGLE -> Pair(AppUtils.getString(context, R.string.price),
                            AppUtils.getString(context, R.string.help_3d_price_toggle))
                    Buttons.REPLACE_FURNITURE -> Pair(AppUtils.getString(context, R.string.replace),
                            AppUtils.getString(context, R.string.help_3d_replace_product))
                    Buttons.REMOVE_FURNITURE -> Pair(AppUtils.getString(context, R.string.delete),
                            AppUtils.getString(context, R.string.help_3d_remove_product))
                    Buttons.VERTICALITY_VALIDATE -> Pair(AppUtils.getString(context, R.string.validate),
                            AppUtils.getString(context, R.string.help_3d_validate_and_save))
                    Buttons.PREVIOUS_PRODUCT -> Pair(AppUtils.getString(context, R.string.previous),
                            AppUtils.getString(context, R.string.help_3d_previous_product))
                    Buttons.NEXT_PRODUCT -> Pair(AppUtils.getString(context, R.string.next),
                            AppUtils.getString(context, R.string.help_3d_next_product))
                    Buttons.RESET, Buttons.RESET_AR-> Pair(AppUtils.getString(context, R.string.help_3d_center_product_title),
                            AppUtils.getString(context, R.string.help_3d_center_product))
                    Buttons.ERASER_CORRECTION_VALIDATE -> Pair(AppUtils.getString(context, R.string.validate),
                            AppUtils.getString(context, R.string.help_3d_validate_and_save))
                    Buttons.ERASER_CORRECTION_RESET -> Pair(AppUtils.getString(context, R.string.reset),
                            AppUtils.getString(context, R.string.help_3d_reset_picture))
                    Buttons.ERASER_CORRECTION_CANCEL -> Pair(AppUtils.getString(context, android.R.string.cancel),
                            AppUtils.getString(context, R.string.help_3d_cancel_changes))
                    Buttons.ERASER_CORRECTION_APPLY -> Pair(AppUtils.getString(context, R.string.erase),
                            AppUtils.getString(context, R.string.help_3d_start_eraser))
                    Buttons.DRAWING_VALIDATE -> Pair(AppUtils.getString(context, R.string.validate),
                            AppUtils.getString(context, R.string.help_3d_mask_validate))
                    Buttons.DRAWING_CLEAR -> Pair(AppUtils.getString(context, R.string.delete),
                            AppUtils.getString(context, R.string.help_3d_delete_mask))
                    Buttons.DRAWING_UNDO -> Pair(AppUtils.getString(context, R.string.cancel),
                            AppUtils.getString(context, R.string.help_3d_undo))
                    Buttons.DRAWING_REDO -> Pair(AppUtils.getString(context, R.string.redo),
                            AppUtils.getString(context, R.string.help_3d_redo))
                    Buttons.WHITEPAGE_OPEN_CAMERA -> Pair(AppUtils.getString(context, R.string.help_3d_open_whitepage_title),
                            AppUtils.getString(context, R.string.help_3d_open_whitepage))
                    Buttons.WHITEPAGE_TAKE_PHOTO -> Pair(AppUtils.getString(context, R.string.help_3d_take_photo_whitepage_title),
                            AppUtils.getString(context, R.string.help_3d_take_photo_whitepage))
                    Buttons.WHITEPAGE_CANCEL -> Pair(AppUtils.getString(context, android.R.string.cancel),
                            AppUtils.getString(context, R.string.help_3d_cancel_whitepage))
                    Buttons.LINE_EDITOR_CLEAR -> Pair(AppUtils.getString(context, R.string.help_3d_clear_lines_title),
                            AppUtils.getString(context, R.string.help_3d_clear_lines))
                    Buttons.LINE_EDITOR_VALIDATE_RESULT -> Pair(AppUtils.getString(context, R.string.validate),
                            AppUtils.getString(context, R.string.help_3d_validate_lines))
                    Buttons.ADD_FURNITURE -> Pair(AppUtils.getString(context, R.string.tuto_catalog_title),
                            AppUtils.getString(context, R.string.tuto_catalog_text))
                    Buttons.SWITCH_AR -> Pair(AppUtils.getString(context, R.string.tuto_ar_title),
                            AppUtils.getString(context, R.string.help_3d_switch_ar))
                    Buttons.SWITCH_360 -> Pair(AppUtils.getString(context, R.string.tuto_3d_title),
                            AppUtils.getString(context, R.string.tuto_3d_text))
                    Buttons.CAMERA_MODES -> Pair(AppUtils.getString(context, R.string.see_at_home),
                            AppUtils.getString(context, R.string.tuto_ar_text))
                    Buttons.POII -> Pair(AppUtils.getString(context, R.string.help_3d_poii_title),
                            AppUtils.getString(context, R.string.help_3d_poii))
                    else -> null
                }
                if(texts==null){
                    // Report the unsupported button and move on to the next step
                    CameraError.ErrorFactory.create(IllegalArgumentException("Unsupported help step : ${stepData.button}")).camera.report()
                    // The recursive call rebuilds the whole list and tries the next index. The
                    // returned HelpStep therefore carries index + 1 or later, not the index the
                    // caller asked for. If no supported step follows, the chain ends in null
                    // through the bounds check.
                    return getHelpStep(context, index + 1, buttonsGetter)
                }
                title = texts.first
                text = texts.second
            }

            // These steps carry no title or text of their own, and their StepType alone tells the
            // caller what to show.
            StepType.CENTER_PHOTO, StepType.GIF -> {
                title = ""
                text = ""
            }

            else -> {
                throw IllegalArgumentException("Unsuported step type : ${stepData.type}")
            }
        }
        /**
         * size is the length of the list built by this call, after filtering and any fallback.
         */
        return HelpStep(stepData, title, text, index, stepList.size)
    }
    /**
     * Shared by every call on this instance and cleared at the start of each getHelpStep, so its
     * contents only reflect the most recent call.
     */
    private val stepList = ArrayList<StepData>()

    /**
     * The companion is a SafeLazy over the constructor, so callers share one instance and
     * its stepList.
     */
    companion object:SafeLazy<HelpStepProvider>(NewInstanceSupplier){
        /**
         * Whether the 3D tutorial (the step by step help of the configurator) is still to be
         * shown: its screen flag stays set until the help is marked seen.
         */
        fun needs3DTutorial(context: Context): Boolean =
            CustomAppPreferences.isScreenHidden(context, "CONFIGURATOR_SCREEN_ID")

        // Both conditions must hold. Because && short-circuits, contains is not called when
        // AppPreferences reports that it is unavailable.
        fun isConfiguratorEnabled(context: Context): Boolean {
            return AppPreferences.isAvailable(context) && AppPreferences.contains(context, "CONFIGURATOR_SCREEN_ID")

        }
    }

}
