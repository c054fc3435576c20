/*
 * Callbacks to switch a loading state on or off and to signal closing.
 */
package ui.listeners

interface ViewStateListener {
    fun setLoading(loading: Boolean)
    fun onClose()
}
