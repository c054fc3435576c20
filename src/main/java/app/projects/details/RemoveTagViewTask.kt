/*
 * Removes the listener's tag view from the fragment's tags container.
 */
package app.projects.details

class RemoveTagViewTask(val owner: TagRemoveClickListener) : Runnable {
  override fun run() {
    owner.fragment.tagsContainer.removeView(owner.tagView)
  }
}
