/*
 * Single-method callback, onDismiss, taking no arguments and returning nothing.
 */
package ui.listeners

interface DismissListener {
    fun onDismiss()
}
