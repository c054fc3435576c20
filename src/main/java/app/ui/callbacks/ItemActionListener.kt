/*
 * Callbacks for config rows being added, removed, moved or changed, and for project rows being
 * added or removed; each call also carries an integer position.
 */
package app.ui.callbacks

import app.recap.row.ConfigRow
import app.recap.row.ProjectRow

interface ItemActionListener {
    fun onItemAdded(row: ConfigRow, position: Int)
    fun onGroupAdded(row: ProjectRow, position: Int)
    fun onItemRemoved(row: ConfigRow, position: Int)
    fun onGroupRemoved(row: ProjectRow, position: Int)
    fun onItemMoved(row: ConfigRow, position: Int)
    fun onItemChanged(row: ConfigRow, position: Int)
}
