/*
 * Answers whether direct send is enabled by asking SenderStyleResolver with the Context kept at
 * construction; Resources is ignored.
 */
package app.enums.switchmaps

import android.content.Context
import android.content.res.Resources
import app.ui.util.SenderStyleResolver

class ContextValueProvider(
    private val context: Context,
) : (Resources) -> Boolean {
    override operator fun invoke(it: Resources): Boolean {
        return SenderStyleResolver.isDirectSendEnabled(context)
    }
}
