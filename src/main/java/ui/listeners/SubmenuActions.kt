/*
 * Five no-argument submenu callbacks: cancel, confirm, reset, back and skip.
 */
package ui.listeners

interface SubmenuActions {
    fun onCancel()
    fun onConfirm()
    fun onReset()
    fun onBack()
    fun onSkip()
}
