/*
 * On click, adds the text typed in the editor to the project as a custom tag, then shows its view
 * and clears the field on success, or sets an error on the input otherwise.
 */
package app.projects.details

import android.view.LayoutInflater
import android.view.View
import app.ui.util.ViewUtils
import app.ui.widgets.TextInputUtils.TextInputView
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import app.util.AppUtils

class AddTagClickListener(
    val fragment: ProjectDetailsFragment,
    val view: ProjectDetailsFragment.ProjectDetailsView,
    val editor: TextInputView
) : View.OnClickListener {

  override fun onClick(v: View) {
    // The work is posted to the view's queue, so it runs after the current click dispatch returns.
    v.post { this.performClick(v) }
  }

  private fun performClick(v: View) {
    val tag = LocalTag(editor.input.text.toString(), LocalTag.ProjectTagCategory.CUSTOM.dbValue)
    if (fragment.project.addTagOfCategory(tag, LocalTag.ProjectTagCategory.CUSTOM)) {
      fragment.addTagView(LayoutInflater.from(v.context), tag)
      editor.input.setText("")
      ViewUtils.hideKeyboard(v)
    } else {
      // When adding fails, an empty name is reported as a missing name and any other failure as an
      // existing keyword.
      editor.input.setError(
          if (tag.name().isEmpty()) {
            AppUtils.getString(view, R.string.name_must_be_filled)
          } else {
            AppUtils.getString(view, R.string.keyword_already_exists)
          }
      )
    }
  }
}
