/*
 * A singleton function that maps BaseThemeLinks to its item reference, usable wherever a lambda is
 * expected.
 */
package app.analytics

import com.talrerel.osmose.core.model.objects.server.BaseThemeLinks

object ItemReferenceExtractor : (BaseThemeLinks) -> String {
    override fun invoke(baseThemeLinks: BaseThemeLinks): String = baseThemeLinks.itemReference()
}
