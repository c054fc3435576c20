/*
 * Wraps an action so it runs only while the content holder is attached.
 */
package app.ui.util

import app.ui.widgets.ContentHolder

internal class ConditionalAction(val settings: ContentHolder<*>, val action: () -> Unit) : (() -> Unit) {
    override fun invoke() {
        if (settings.attached) action()
    }
}
