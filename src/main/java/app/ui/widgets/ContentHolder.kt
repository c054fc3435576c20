/*
 * Holds one screen that attach builds from a parent view, then gives it the saved state and marks
 * it attached.
 */
package app.ui.widgets

import android.os.Bundle
import android.view.View

class ContentHolder<CONTENT : BaseScreen> {
    var content: CONTENT? = null
    /**
     * Only attach sets this; nothing here resets it to false.
     */
    var attached: Boolean = false

    /**
     * Throws if called before attach has set content.
     */
    fun requireContent(): CONTENT = content!!

    fun attach(parent: View, state: Bundle?, creator: (View) -> CONTENT) {
        content = creator(parent)
        requireContent().onRestoreState(state)
        attached = true
    }
}
