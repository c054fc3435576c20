/*
 * A shared provider that always answers false, typed to allow a null Boolean.
 */
package app.catalog.callbacks

object FalseProvider : Function0<Boolean?> {
    override fun invoke() = false
}
