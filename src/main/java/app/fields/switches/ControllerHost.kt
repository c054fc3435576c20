/*
 * A host holds a nullable SubController, shows itself, and reports back presses and its busy
 * state.
 */
package app.fields.switches

interface ControllerHost {
    fun onBack()

    fun setBusy(busy: Boolean)

    val controller: SubController?

    fun show()
}
