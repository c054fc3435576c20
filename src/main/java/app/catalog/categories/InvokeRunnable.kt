/*
 * Wraps a Kotlin lambda as a Runnable; each run calls it.
 */
package app.catalog.categories

class InvokeRunnable(private val action:()->Unit):Runnable{
    override fun run() = action()
}
