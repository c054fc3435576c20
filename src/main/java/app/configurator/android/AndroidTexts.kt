/*
 * Supplies Android-backed values to the application model by turning keys of the Strings enum into
 * localized text read through the target Context, and by reading the references mode from a
 * resource value. Most keys resolve to a single string resource through AppUtils.getString; a few
 * keys reshape that text first, two keys copy a bundled asset to a file and return its path, and
 * any key not listed is passed to the AndroidModelApp implementation. All lookups go through the
 * one Context held in target, so no other state is shared between calls.
 */
package app.configurator.android

import android.content.Context
import android.util.TypedValue

import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.application.Strings.*
import com.talrerel.osmose.core.model.enums.references.ReferencesMode

import app.settings.AndroidModelApp
import app.ui.util.ResourceUtils

/**
 * Android texts implementation.
 * @param target context dependency to resolve strings and resources.
 */
class AndroidTexts (

    /**
     * Context dependency to resolve strings and resources.
     */
    val target: Context

) : AndroidModelApp(target) {

    /**
     * Copy asset to file then return its path. The empty model shadow texture is copied as well.
     * @param assetPath path to asset.
     * @return file absolute path, or an empty string if no file was obtained.
     */
    fun resolveFilePath (assetPath: String): String {
        // The shadow texture is copied on every call, before the requested asset, and its return
        // value is discarded, so a failed shadow copy does not change the path this method
        // returns.
        ResourceUtils.copyAssetToFile(target, "emptyModel/shadow.jpg")
        // If copyAssetToFile yields null the safe call short-circuits and the elvis operator
        // returns an empty string rather than throwing, so callers must check for an empty result
        // themselves.
        return ResourceUtils.copyAssetToFile(target, assetPath)?.absolutePath ?: ""
    }

    /**
     * Reads the mode from resources rather than code, so each build can pick its mode through the
     * resource value alone.
     */
    override fun referencesMode (): ReferencesMode {
        val typedValue = TypedValue()
        // Passing true resolves references, so typedValue.resourceId holds the id that
        // inn_references_mode_value finally points to, which the when below compares against the
        // two known mode ids.
        target.resources.getValue(R.id.inn_references_mode_value, typedValue, true)
        // Any id other than the stressless one, including an unresolved value whose resourceId is
        // 0, falls back to ReferencesMode.DEFAULT, so this method never fails on an unexpected
        // resource.
        return when (typedValue.resourceId) {
            R.id.inn_references_mode_default -> ReferencesMode.DEFAULT
            R.id.inn_references_mode_stressless -> ReferencesMode.STRESSLESS
            else -> ReferencesMode.DEFAULT
        }
    }

    /**
     * Each branch reads its resource at call time, so the text follows the current locale of
     * target; keys with no branch here reach the else branch and get the superclass result.
     */
    override fun text (stringType: Strings): String =
        when (stringType) {
            BAD_VERSION -> AppUtils.getString(target, R.string.error_bad_version)
            // The mail header is turned into HTML line breaks so it can sit in the cart email
            // body.
            CART_EMAIL_CONTACT -> AppUtils.getString(target, R.string.mail_header).let {
                // The first check looks for a literal backslash followed by n, which appears when
                // the resource keeps the escape unprocessed; for example the text Hello\nShop
                // becomes Hello<br/>Shop. Because this branch wins, a header holding both literal
                // escapes and real newlines only has the literal ones replaced.
                if (it.contains("\\n")) {
                    it.replace("\\n", "<br/>")
                } else if(it.contains("\n")) {
                    // This branch runs only when no literal escape was found and replaces each
                    // real newline character; the regex built from a newline matches only that
                    // single character, so the result is the same as a plain replace.
                    it.replace("\n".toRegex(), "<br/>")
                } else it
            }
            CART_EMAIL_CONFIG_HEADER -> AppUtils.getString(target, R.string.article)
            CART_EMAIL_COURTESY -> AppUtils.getString(target, R.string.mail_end)
            CART_EMAIL_INTRODUCTION -> AppUtils.getString(target, R.string.mail_intro)
            CART_EMAIL_INTRODUCTION_BIS -> AppUtils.getString(target, R.string.mail_intro_bis)
            CART_EMAIL_PARAMETRIC_TITLE -> AppUtils.getString(target, R.string.dimensions)
            CART_EMAIL_PARAMETRIC_DEPTH -> AppUtils.getString(target, R.string.depth)
            CART_EMAIL_PARAMETRIC_DOOR_COUNT -> AppUtils.getString(target, R.string.doors_count)
            CART_EMAIL_PARAMETRIC_HEIGHT -> AppUtils.getString(target, R.string.height)
            CART_EMAIL_PARAMETRIC_UNITS -> AppUtils.getString(target, R.string.mm)
            CART_EMAIL_PARAMETRIC_WIDTH -> AppUtils.getString(target, R.string.width)
            CART_EMAIL_PRICE_INDICATIVE -> AppUtils.getString(target, R.string.indicated_price)
            CART_EMAIL_PRICE_TOTAL -> AppUtils.getString(target, R.string.total_price)
            CART_EMAIL_PRICE_WITH_ACCESSORIES -> AppUtils.getString(target, R.string.sentence_mail_price_detail)
            CART_EMAIL_QUANTITY -> AppUtils.getString(target, R.string.quantity)
            CART_EMAIL_SUBJECT -> AppUtils.getString(target, R.string.cart_mail_subject)
            CATALOG_DEFAULT_DIMENSION_X -> AppUtils.getString(target, R.string.length)
            CATALOG_DEFAULT_DIMENSION_Y -> AppUtils.getString(target, R.string.depth)
            CATALOG_DEFAULT_DIMENSION_Z -> AppUtils.getString(target, R.string.height)
            COLON -> AppUtils.getString(target, R.string.colon)
            CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER -> AppUtils.getString(target, R.string.configurator_banner_chooser_categories)
            // trimIndent removes the smallest common leading indentation and drops a blank first
            // and last line, so a resource written over several indented lines shows flush left in
            // the banner.
            CONFIGURATOR_BANNER_CHOOSER_TITLE -> AppUtils.getString(target, R.string.material).trimIndent()
            CONFIGURATOR_BANNER_ACCESSORY_CHOOSER_TITLE -> AppUtils.getString(target, R.string.banner_accessory_chooser).trimIndent()
            CONFIGURATOR_BANNER_PRODUCT_CHOOSER_TITLE -> AppUtils.getString(target, R.string.module).trimIndent()
            CONFIGURATOR_N_PRODUCTS -> AppUtils.getString(target, R.string.products_n)
            CONFIGURATOR_SELECTION_MULTIPLE -> AppUtils.getString(target, R.string.furniture_selections)
            // The currency symbol comes from a resource, so each build or locale can define its
            // own symbol without code changes.
            CURRENCY_DEFAULT -> AppUtils.getString(target, R.string.inn_money_symbol)
            CREDENTIALS_AUTOLOG -> AppUtils.getString(target, R.string.default_login)
            ERROR_CAPTURE_CREATION -> AppUtils.getString(target, R.string.error_capture_creation)
            ERROR_GENERIC -> AppUtils.getString(target, R.string.error_generic)
            ERROR_MASK_CREATION -> AppUtils.getString(target, R.string.error_mask_creation)
            ERROR_NO_MARKER -> AppUtils.getString(target, R.string.error_no_marker)
            // ERROR_NO_MODEL and ERROR_ON_MODEL share the error_on_model resource, so changing
            // that string changes the message for both keys.
            ERROR_NO_MODEL -> AppUtils.getString(target, R.string.error_on_model)
            ERROR_ON_ACCESSORY -> AppUtils.getString(target, R.string.error_on_accessory)
            ERROR_ON_ACCESSORY_NO_ROOM-> AppUtils.getString(target, R.string.error_on_accessory_no_space)
            ERROR_ON_ELEMENT -> AppUtils.getString(target, R.string.error_on_element)
            ERROR_ON_ELEMENT_DOWNLOAD -> AppUtils.getString(target, R.string.error_on_element_download)
            // Both the element and the model not-enough-space keys return error_not_enough_space,
            // so the user sees the same text whether an element or a model lacked room.
            ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE -> AppUtils.getString(target, R.string.error_not_enough_space)
            ERROR_ON_MODEL -> AppUtils.getString(target, R.string.error_on_model)
            ERROR_ON_MODEL_DOWNLOAD -> AppUtils.getString(target, R.string.error_on_model_download)
            ERROR_ON_MODEL_NOT_ENOUGH_SPACE -> AppUtils.getString(target, R.string.error_not_enough_space)
            ERROR_ON_MODEL_NO_ROOM-> AppUtils.getString(target, R.string.error_on_model_no_space)
            ERROR_ON_MODEL_REMOVE -> AppUtils.getString(target, R.string.error_on_model_remove)
            ERROR_PROJECT_INVALID -> AppUtils.getString(target, R.string.error_project_invalid)
            ERROR_PROJECT_DELETED -> AppUtils.getString(target, R.string.error_project_deleted)
            ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE -> AppUtils.getString(target, R.string.error_project_version_update_app)
            ERROR_PROJECT_VERSION_UNREADABLE -> AppUtils.getString(target, R.string.error_project_version_unreadable)
            ERROR_SCREENSHOT_CREATION -> AppUtils.getString(target, R.string.error_screenshot_creation)
            ERROR_WEB_LINK_MISSING -> AppUtils.getString(target, R.string.error_web_link_missing)
            ERROR_WHITE_PAGE_DETECTION -> AppUtils.getString(target, R.string.error_white_page_detection)
            ERROR_WHITE_PAGE_DETECTION_AMBIGUOUS -> AppUtils.getString(target, R.string.error_white_page_ambiguous)
            FURNITURE_MAX_LOAD_TITLE_KG -> AppUtils.getString(target, R.string.kilo_max)
            FURNITURE_MAX_LOAD_TITLE_LB -> AppUtils.getString(target, R.string.lbs_max)
            FURNITURE_WEIGHT_UNIT_KG -> AppUtils.getString(target, R.string.kg)
            FURNITURE_WEIGHT_UNIT_LB -> AppUtils.getString(target, R.string.lbs)
            LANGUAGE_CODE -> AppUtils.getString(target, R.string.language_code)
            // The title and the description keys both read sentence_no_information, so an item
            // with no information shows the same sentence in both places.
            NO_POI_TTLE -> AppUtils.getString(target, R.string.sentence_no_information)
            NO_POI_DESCRIPTION -> AppUtils.getString(target, R.string.sentence_no_information)
            PART_CHOOSER_ACCESSORY_TITLE -> AppUtils.getString(target, R.string.accessories)
            PART_CHOOSER_DEFAULT_CATEGORY -> AppUtils.getString(target, R.string.others)
            PART_CHOOSER_THEME_TITLE -> AppUtils.getString(target, R.string.shades)
            PROJECT_DEFAULT_NAME -> AppUtils.getString(target, R.string.my_project)
            RECAP_ACCESSORY_HEADER -> AppUtils.getString(target, R.string.accessories)
            RECAP_BASE_PRICE -> AppUtils.getString(target, R.string.price)
            RECAP_REFERENCE -> AppUtils.getString(target, R.string.reference)
            RECAP_ON -> AppUtils.getString(target, R.string.on)
            RECAP_SHORT_REFERENCE -> AppUtils.getString(target, R.string.reference_short)
            RECAP_OPAQUE -> AppUtils.getString(target, R.string.doubled)
            RECAP_ROTATED -> AppUtils.getString(target, R.string.rotated)
            RECAP_SHADE_HEADER -> AppUtils.getString(target, R.string.shades)
            // The assembly theme header reuses the accessories resource, as do
            // RECAP_ACCESSORY_HEADER and PART_CHOOSER_ACCESSORY_TITLE.
            RECAP_ASSEMBLY_THEME_HEADER -> AppUtils.getString(target, R.string.accessories)
            RECAP_THEME_HEADER -> AppUtils.getString(target, R.string.shades)
            SCREENSHOT_OVERLAY -> AppUtils.getString(target, R.string.sentence_screenshot_overlay)
            SCREENSHOT_PROJECT_CUSTOMER -> AppUtils.getString(target, R.string.customer)
            SCREENSHOT_PROJECT_LOGIN -> AppUtils.getString(target, R.string.seller)
            // Rather than text, these two keys return a file path produced by resolveFilePath,
            // which also copies the shadow texture, so each lookup performs file copies on the
            // calling thread and may return an empty string if a copy fails.
            SCREENSHOTATOR_EMPTY_G3DJ -> resolveFilePath("emptyModel/empty.g3dj")
            SCREENSHOTATOR_EMPTY_I3DB -> resolveFilePath("emptyModel/empty.i3db")
            SEARCH_ITEM_ALL -> AppUtils.getString(target, R.string.all)
            SEARCH_STRING_LABEL -> AppUtils.getString(target, R.string.sentence_search_input)
            // The ecotax sentence is the last key mapped here; any key after it in the enum that
            // is not listed above is answered by the superclass text method.
            SENTENCE_ECOTAX -> AppUtils.getString(target, R.string.sentence_ecotax)
            else -> super.text(stringType)
        }

}
