package app.fields.switches

/**
 * Sets a nullable title and clears the displayed text.
 */
interface TextController {
    fun setTitle3(title: String?)

    fun clear2()
}
