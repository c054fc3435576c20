/*
 * Callback that receives a changed name as a string.
 */
package app.ui.listeners

interface NameConsumer {

    fun onNameChanged(name: String)
}
