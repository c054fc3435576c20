/*
 * Copies the details view's inputs into the fragment's project and then asks the controller core
 * to save it. The name is set only when the view has a name input, and the customer and login
 * inputs are handed to ProjectHelper to be set as tags.
 */
package app.projects.details

import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import app.ui.util.ProjectHelper

class ProjectSaveFunction(val fragment: ProjectDetailsFragment) : kotlin.jvm.functions.Function1<ProjectDetailsFragment.ProjectDetailsView, Unit> {

  override fun invoke(view: ProjectDetailsFragment.ProjectDetailsView) {
    val project = fragment.project
    val projectDetailTextInputs = view.editTexts
    val nameView = projectDetailTextInputs[ProjectHelper.ProjectInputs.NAME]
    nameView?.let { project.setName(nameView.text.toString()) }

    @Suppress("UNCHECKED_CAST")
    val inputs = projectDetailTextInputs as Map<ProjectHelper.ProjectInputs?, android.widget.EditText>
    ProjectHelper.retrieveAndSetTag(inputs, ProjectHelper.ProjectInputs.CUSTOMER, project)
    ProjectHelper.retrieveAndSetTag(inputs, ProjectHelper.ProjectInputs.LOGIN, project)

    fragment.controller!!.core()
        .saveProjectInfo(fragment.project)
  }
}
