package app.ui.flow

import app.fields.switches.BaseController
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import java.io.Serializable

/**
 * Controller of a furniture datasheet: loads the configuration of the furniture shown and tells
 * the datasheet and album screens about it.
 */
interface DatasheetController : BaseController {

    fun attachListener(listener: Any)

    fun detachListener(listener: Any)

    /** Shows the furniture, with the dimensions entered for it when it is parametric. */
    fun setFurnitureId(furnitureId: Long, parametricInformation: ParametricInformation?)

    /** Tells the album screens to close. */
    fun dispatchCloseAlbum()

    /** What the datasheet shows: the furniture, its configuration and the description views. */
    class DatasheetData : Serializable {
        var furnitureId: Long? = null
        var parametricInformation: ParametricInformation? = null
        var configuration: Configuration? = null
        val views = ArrayList<ConfigurationViewItem>()
        var albumOpened = false
    }
}
