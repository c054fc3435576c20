/*
 * Builds the list of languages offered for a catalog's translations in two reads. The first is one
 * query of the catalog_lang_links rows for the catalog. The second is a name lookup through the
 * language cache for the language IDs collected from those rows. Each link row then yields one
 * TranslationAvailableLanguage, in row order, holding the looked-up name, the language ID and the
 * fallback ID.
 */
package app.datalayer.cached

import app.cache.tables.LanguageCache
import app.database.sql.DBResult.DataType
import app.database.sql.SQLBuilder
import app.database2.SqlDatabase
import com.talrerel.osmose.core.model.objects.server.TranslationAvailableLanguage

class LanguageData(instance: app.datalayer.DataLayer) : app.datalayer.DataLayerComponent(instance) {

    fun findAvailableLanguages(catalogId: Long): List<TranslationAvailableLanguage> {
        // The set feeds only the name lookup, so each ID is asked for once, while
        // translationChoices keeps every row, duplicates and order included.
        val languageIds = java.util.LinkedHashSet<Long>()
        val translationChoices = java.util.ArrayList<kotlin.Pair<Long?, Long?>>()
        val languageCache = cacheManager().languageCache()
        val database = languageCache.database
        val builder = SQLBuilder.createQuery(100)
        builder.selectColumns("catalog_lang_links", true, "lang_id", "fallback_lang_id")
        builder.from("catalog_lang_links")
        builder.whereLong("catalog_lang_links", "catalog_id", catalogId)
        val s = builder.toString()
        (database as SqlDatabase)
            .query(s, DataType.LONG, DataType.LONG).use { languages ->
                while (languages.moveToNext()) {
                    // A row with a null language ID still yields an entry, with a null name, but
                    // its ID is not sent to the name lookup.
                    val languageId = languages.asLongOrNull(0)
                    if (languageId != null) {
                        languageIds.add(languageId)
                    }
                    translationChoices.add(kotlin.Pair(languageId, languages.asLongOrNull(1)))
                }
            }

        val languageNames = java.util.LinkedHashMap<Long, String>()
        (cacheManager().languageCache()).fillLanguageNames(languageIds)
            .use { names ->
                while (names.moveToNext()) {
                    // If the lookup returns the same ID twice, the later name overwrites the
                    // earlier one.
                    languageNames[names.asLongOrZero(0)] = names.asStringOrEmpty(1)
                }
            }

        val availableLanguages = java.util.ArrayList<TranslationAvailableLanguage>()
        for (choice in translationChoices) {
            // The name is null when the language ID is null or when the lookup returned no row for
            // that ID.
            val names = choice.first?.let { languageNames[it] }
            availableLanguages.add(TranslationAvailableLanguage(names, choice.first, choice.second))
        }
        return availableLanguages
    }
}
