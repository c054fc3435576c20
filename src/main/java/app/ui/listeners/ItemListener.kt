/*
 * Callback that receives the project draft of a selected item.
 */
package app.ui.listeners

import app.configurator.state.ProjectDraft

interface ItemListener {
    fun onItemSelected(draft: ProjectDraft)
}
