/*
 * Declares the datasheet controller's calls on top of BaseController and the state object it
 * exposes through data. Listeners are typed Any, so attachListener accepts any object and nothing
 * checks its kind at compile time.
 */
package app.ui.flow

import app.adapters.tabs.TabItem
import app.fields.switches.BaseController
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import java.io.Serializable

/**
 * Controller of a furniture datasheet: loads the configuration of the furniture shown and tells
 * the datasheet and album screens about it.
 */
interface DatasheetController : BaseController {

    /** What the datasheet shows. */
    val data: DatasheetData

    fun attachListener(listener: Any)

    fun detachListener(listener: Any)

    /** Shows the furniture, with the dimensions entered for it when it is parametric. */
    fun setFurnitureId(furnitureId: Long, parametricInformation: ParametricInformation?)

    /** Tells the album screens to close. */
    fun dispatchCloseAlbum()

    /** What the datasheet shows: the furniture, its configuration and its sections in order. */
    class DatasheetData : Serializable {
        // Null until a furniture is shown. isLoaded looks only at configuration, so an id can be
        // set while the configuration is still null.
        var furnitureId: Long? = null
        // Java serialization of DatasheetData also serializes this object, the configuration and
        // the TabItem entries of views, so each of them must be serializable for it to succeed.
        var parametricInformation: ParametricInformation? = null
        var configuration: Configuration? = null
        // The list reference is fixed but its contents can change; their order is the section
        // order.
        val views = ArrayList<TabItem>()
        var albumOpened = false
        // Private and false at first; it is written only through enablePresentation and read only
        // through hasTopPhoto.
        private var topPhoto = false
        /** Whether the catalog lists a presentation tab for a furniture that has one. */
        var showPresentationTab = false

        /** Shows the furniture's presentation, its main photo, above the sections. */
        fun enablePresentation(enabled: Boolean) {
            topPhoto = enabled
        }

        fun hasTopPhoto(): Boolean = topPhoto

        /** Whether the configuration of the furniture is loaded. */
        fun isLoaded(): Boolean = configuration != null
    }
}
