/*
 * Adapts a Java Runnable to a Kotlin function type without adding any behaviour.
 */
package app.enums.switchmaps

/**
 * Runs [runnable] once the menu holding a help step's button is open.
 */
class ButtonActionHandler(
    private val runnable: Runnable,
) : () -> Unit {
    override fun invoke() {
        runnable.run()
    }
}
