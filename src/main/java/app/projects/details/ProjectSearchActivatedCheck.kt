/*
 * Returns true after hiding a search that is open and whose state is activated; otherwise returns
 * the navigation's back result, or false when navigation is null. defaultBehavior is never called.
 */
package app.projects.details

import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

class ProjectSearchActivatedCheck(val fragment: ProjectFragment) : kotlin.jvm.functions.Function2<ProjectFragment.ProjectFragmentView, () -> Boolean, Boolean> {

  override fun invoke(view: ProjectFragment.ProjectFragmentView, defaultBehavior: () -> Boolean): Boolean {
    if (view.search.isOpen) {
      val search = fragment.controller!!.data().searchState
      if ((search as ProjectSearch).isActivated) {
        fragment.setSearchDisplayed(false)
        return true
      }
    }
    return fragment.controller!!.data().navigation?.back() ?: false
  }
}
