/*
 * Single-method callback, onFinish, with no arguments and no return value.
 */
package ui.listeners

interface FinishListener {
    fun onFinish()
}
