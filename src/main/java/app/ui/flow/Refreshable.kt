/*
 * Single-method contract for anything that can be asked to refresh itself.
 */
package app.ui.flow

interface Refreshable {
    fun refresh()
}
