/*
 * Contract for a catalog screen that also receives log callbacks: it shows a loading state, title
 * and subtitle, reports row and column counts, binds and updates items and targets, tracks
 * selection and shows dialogs.
 */
package app.ui.contracts

import app.activities.base.BaseActivity
import app.analytics.ConfiguratorSettings
import app.fields.switches.BaseController
import catalog.logs.LogsCallback

interface CatalogView : LogsCallback {
    fun setLoading(isLoading: Boolean)
    fun setTitle(title: CharSequence)
    fun setSubtitle(subtitle: CharSequence)

    fun getRowCount(): Int
    fun getColumnCount(): Int

    fun bindCatalog(behavior: BaseActivity.HomeBehavior)
    fun removeCatalog(behavior: BaseActivity.HomeBehavior)

    fun updateItem(item: Any)
    fun setItemState(position: Int, isSelected: Boolean)
    fun bindItem(item: Any)
    fun isItemSelected(item: Any): Boolean
    /**
     * The return type is nullable, so callers must handle a placement that has no controller.
     */
    fun getController(controllerPlacement: BaseController.ControllerPlacement): BaseController?
    fun setVisible(visible: Boolean)

    /**
     * Target bindings
     */
    fun bindTargets(vararg targets: ConfiguratorSettings.Refreshable)

    /**
     * Title, description and click listener are all nullable, so a dialog can be shown without
     * text or without an action.
     */
    fun showDialog(
        title: String?,
        iconResId: Int,
        description: String?,
        clickListener: (() -> Unit)?,
        showCancelButton: Boolean
    )
}
