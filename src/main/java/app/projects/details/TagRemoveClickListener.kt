/*
 * Removes a tag from the project at once, then collapses its view and, when the animation ends,
 * posts a task that detaches the view from the tags container.
 */
package app.projects.details

import android.view.View
import app.ui.util.TransitionType
import app.ui.util.TalrerelAnimator as ViewTransitionAnimator
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

class TagRemoveClickListener(
    val fragmentState: ProjectDetailsFragment,
    val tag: LocalTag,
    val fragment: ProjectDetailsFragment.ProjectDetailsView,
    val tagView: View
) : View.OnClickListener {

  override fun onClick(v: View) {
    // The project's tag list changes immediately, and only the removal of the view waits for the
    // animation.
    fragmentState.project.tags().remove(tag)
    val collapser: ViewTransitionAnimator = ViewTransitionAnimator.create(tagView, TransitionType.COLLAPSE_HEIGHT)
    // The view is removed from its container once the collapse animation ends
    collapser.callback = {fragment.tagsContainer.post(RemoveTagViewTask(this)) }
    collapser.start()
  }
}
