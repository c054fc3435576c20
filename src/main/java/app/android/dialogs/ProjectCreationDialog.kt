/*
 * Shows an input form for a Project and turns the user's entries into a ProjectDraft. newInstance
 * stores the Project in the argument bundle, and projectDelegate reads it back on first use.
 * configureDialog inflates the layout. ProjectHelper then fills the inputs map with fields for
 * that project and attaches suggestions linked to the hosting activity. When the positive button
 * is pressed, a new draft is filled from the project and those inputs and passed to the listener.
 * setCreationListener must therefore be called before then.
 */
package app.android.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.configurator.state.ProjectDraft
import app.ui.contracts.CatalogView
import app.ui.listeners.ItemListener
import app.ui.util.ProjectHelper
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectCreationDialog : AbstractDialog() {

    /**
     * Read once, on first access; throws if the arguments are missing or the stored value is not a
     * Project.
     */
    private val projectDelegate: Project by lazy {
        (arguments!!.getSerializable("PROJECT_CREATION_PROJECT_KEY")) as Project
    }

    private var listener: ItemListener? = null
    /**
     * Filled by initInputs in configureDialog and read on the positive click, so configureDialog
     * must run first.
     */
    private val inputs = HashMap<ProjectHelper.ProjectInputs?, EditText?>()

    private val project get() = projectDelegate

    override fun onPositiveButtonClicked(): Boolean {
        val projectDraft = ProjectDraft()
        ProjectHelper.initProjectInfoFrom(projectDraft, project, inputs)
        // Throws if no listener was set or it was cleared by clearListeners.
        listener!!.onItemSelected(projectDraft)
        return true
    }

    fun setCreationListener(listener: ItemListener) {
        this.listener = listener
    }

    override fun clearListeners() {
        super.clearListeners()
        listener = null
    }

    override fun configureDialog(dialog: AlertDialog.Builder) {
        // Back presses and outside touches do not dismiss the dialog.
        isCancelable = false
        val root = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_project_creation, null, false) as ViewGroup
        ProjectHelper.initInputs(project, inputs, root, true)
        // Throws ClassCastException if the hosting activity is not a CatalogView.
        ProjectHelper.initSuggestions(subscriptions, context!!, project, inputs, activity as CatalogView)
        dialog.setView(root)
    }

    companion object {
        fun newInstance(context: Context, project: Project): ProjectCreationDialog {
            val dialog = ProjectCreationDialog()
            val b = Bundle()
            b.putBoolean("DestructiveModeKey", false)
            b.putString("TitleKey", AppUtils.getString(context, R.string.project))
            b.putString("PositiveTextKey", AppUtils.getString(context, R.string.save))
            b.putSerializable("PROJECT_CREATION_PROJECT_KEY", project)
            dialog.arguments = b
            return dialog
        }
    }
}
