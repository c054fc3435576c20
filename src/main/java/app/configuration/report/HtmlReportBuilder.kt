/*
 * Turns the furniture debug results into a standalone HTML page with one section for each
 * non-empty issue list. The four lists are furniture without a structure, furniture without a
 * default theme, themes with no selected colours, and furniture with no Ecolix match on the
 * default theme. The script manager's append helpers write each entry, and if all four lists are
 * empty the page instead says that no problem was found.
 */
package app.configuration.report

import com.talrerel.osmose.core.controller.controllers.configurator.managers.scripts.ConfiguratorScripts as ScreenshotScriptManager
import app.datalayer.cached.FurnitureCache.DebugEcolixFurnitureResults
import io.reactivex.functions.Function

object HtmlReportBuilder : Function<DebugEcolixFurnitureResults, String> {
    override fun apply(results: DebugEcolixFurnitureResults): String {
        // The 2000 is only an initial capacity, and the builder grows as needed.
        val builder = StringBuilder(2000)
        builder.append("""<!DOCTYPE html>
<html><head>
<meta charset="UTF-8">
</head>
<body>""")
        // The flag starts true only when the first list is empty, and each later non-empty list
        // clears it. The closing message is therefore written only when all four lists are empty.
        var hasNoIssue = results.furnitures.isEmpty()
        if (!hasNoIssue) {
            builder.append("<h3>Meubles sans structure associee</h3>")
            for (furniture in results.furnitures) {
                ScreenshotScriptManager.appendFurniture(builder, furniture)
            }
        }
        if (results.categoryFurnitures.isNotEmpty()) {
            hasNoIssue = false
            builder.append("<h3>Meubles sans theme par defaut</h3>")
            for (furniture in results.categoryFurnitures) {
                ScreenshotScriptManager.appendFurniture(builder, furniture)
            }
        }
        if (results.furnitureRefs.isNotEmpty()) {
            hasNoIssue = false
            builder.append("<h3>Themes sans coloris selectionnes</h3>")
            for (dressing in results.furnitureRefs) {
                ScreenshotScriptManager.appendTheme(builder, dressing)
            }
        }
        if (results.categories.isNotEmpty()) {
            hasNoIssue = false
            builder.append("<h3>Meubles sans matching Ecolix sur le theme par defaut</h3>")
            for (furniture in results.categories) {
                ScreenshotScriptManager.appendFurniture(builder, furniture)
            }
        }
        // An empty result produces a page with only this heading between the header and the
        // closing tags.
        if (hasNoIssue) {
            builder.append("<h3>Aucun probleme detecte</h3>")
        }
        // Closes the body and html elements opened in the header above.
        return builder.append("</body>\n</html>").toString()
    }
}
