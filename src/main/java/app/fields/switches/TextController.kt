/*
 * Sets a title, which may be null, or clears it.
 */
package app.fields.switches

interface TextController {
    fun setTitle(title: String?)

    fun clearTitle()
}
