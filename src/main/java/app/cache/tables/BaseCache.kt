/*
 * Base class for cache stores that hold a CacheManager and an optional data layer. Clearing always
 * goes through the abstract emptyCache and then deleteTable, which clears the associated data
 * layer. Download hooks complete at once unless a subclass overrides them. fillSearchTable
 * rebuilds a search table inside a transaction, one row per split value. TranslationInfo picks,
 * for a key, the preferred language's content, else the fallback's, else the raw item data.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.binding.lookup.CacheManager.CacheId
import app.binding.lookup.CacheStore
import app.database.DatabaseDriver
import app.database.sql.ValueMap
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.util.removeAccents
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import io.reactivex.Completable
import java.io.File
import java.io.Serializable
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.max

abstract class BaseCache(
        val cacheManager: CacheManager,
        val associatedDataLayer: DataLayer.DataLayerType?
) : CacheStore {

    open fun empty() {
        // Always passes false as isRetry.
        emptyCache(false)
    }
    /**
     * Subclasses supply the actual clearing; empty, emptyInternal and prepareForUpdate all route
     * through it.
     */
    abstract fun emptyCache(isRetry: Boolean)
    /**
     * Null means no table is named for keeping.
     */
    open fun tableToKeepOnCleanUpgrade(): String? = null

    /**
     * Clears the data layer associated with this cache, if any.
     */
    open fun deleteTable() {
        // With no associated data layer nothing is cleared.
        associatedDataLayer?.let(AppSession::forDataLayer)?.clear()
    }

    /**
     * Version compared with the old database version in [versionAcceptingCleanUpgrade].
     */
    open val databaseVersion: Int
        get() = 127

    /**
     * Unlike prepareForUpdate, this forwards isRetry to emptyCache, then clears the table.
     */
    open fun emptyInternal(isRetry: Boolean) {
        emptyCache(isRetry)
        deleteTable()
    }

    /**
     * Empties the cache and its table unless the update is a diff.
     */
    open fun prepareForUpdate(isRetry: Boolean, isDiff: Boolean) {
        if (!isDiff) {
            // A full update passes false here, whatever isRetry is.
            emptyCache(false)
            deleteTable()
        }
    }

    // file cache management
    override fun getFilesByIds(ids: List<Long>): List<File> = emptyList()

    /**
     * Accepts a clean upgrade when the greater of the new version and [databaseVersion]
     * is above the old version.
     */
    open fun versionAcceptingCleanUpgrade(oldDV: Int, newDV: Int): Boolean = max(newDV, databaseVersion) > oldDV
    /**
     * Default is a no-op that completes at once; subclasses that download override it.
     */
    override fun startPartialDownload(apiMode: ApiMode, isRetry: Boolean, serverDiffConfiguration: Map<CacheId, Boolean>): Completable {
        return Completable.complete()
    }
    override fun startDownload(apiMode: ApiMode, serverDiffConfiguration: Map<CacheId, Boolean>): Completable {
        return Completable.complete()
    }

    /**
     * Do transactional database action
     */
    internal fun executeInTransaction(action: () -> Unit) =
            cacheManager.executeInTransaction(action)

    /**
     * Fetched from cacheManager on every access, not stored.
     */
    val database: DatabaseDriver
        get() = cacheManager.database()

    /**
     * Refills [searchTable] from [table]: one (_id, value) row for each "|"-separated value of
     * [column], so a single value can be searched by equality.
     */
    fun fillSearchTable(table: String, searchTable: String, column: String) {
        // The delete and the inserts run inside cacheManager's transaction.
        executeInTransaction {
            // A null where clause removes every row of the search table.
            database.delete(searchTable, null)
            val select = app.database.sql.SQLBuilder.createQuery(80)
            select.selectColumns(table, false, "_id", column)
            select.from(table)
            val rows = ArrayList<app.database.sql.TypedValues>()
            database.query(select.toString(), app.database.sql.DBResult.DataType.LONG, app.database.sql.DBResult.DataType.STRING).use { result ->
                while (result.moveToNext()) {
                    // Source rows with a null _id add nothing.
                    val id = result.asLongOrNull(0) ?: continue
                    // A null column value gives an empty set; for example _id 5 with "a|b" yields
                    // rows (5, "a") and (5, "b").
                    for (value in (app.util.StringUtils.parseSet(result.asStringOrNull(1)) ?: emptySet<String>())) {
                        rows.add(app.database.sql.TypedValues().apply {
                            putLong("_id", id)
                            putString(column, value)
                        })
                    }
                }
            }
            // Insert is skipped when no values were found, leaving the search table empty.
            if (rows.isNotEmpty()) database.insert(listOf(app.database.sql.TableRows(searchTable, rows)))
        }
    }

    /**
     * Holds the item data, its translation maps and one ValueMap per language key.
     */
    class TranslationInfo(val translationChoice: TranslationChoice, val itemData: ValueMap, val translationData: ValueMap, val apiContentPerLanguage: Map<String, ValueMap>) : Serializable {

        /**
         * Each find method sets this before calling findTranslation, which reads it; calling
         * findTranslation first throws UninitializedPropertyAccessException.
         */
        lateinit var keyToSearch: String

        fun findString(key: String): String {
            keyToSearch = key
            // Missing translation map or key yields "".
            return findTranslation()?.getString(keyToSearch) ?: ""
        }

        fun findStringOrNull(key: String): String? {
            keyToSearch = key
            return findTranslation()?.getNonBlankString(keyToSearch)
        }

        fun findDoubleOrZero(key: String): Double {
            keyToSearch = key
            // Missing content or value yields 0.0 rather than null.
            return findTranslation()?.getDoubleOrZero(keyToSearch) ?: 0.0
        }

        fun findDouble(key: String): Double? {
            keyToSearch = key
            return findTranslation()?.getDoubleOrNull(keyToSearch)
        }

        /**
         * Content of the preferred language, else of the fallback language, holding [keyToSearch];
         * the item data when neither holds it.
         */
        fun findTranslation(): ValueMap? {
            var language: String? = null

            // A language wins only if its translation map contains the key, so a key present only
            // in the fallback language takes the fallback's content.
            if (translationChoice.hasPreferredLanguage() && translationData.getMap<Any?>(translationChoice.preferredLanguage()).containsKey(keyToSearch)) {
                language = translationChoice.preferredLanguage()
            } else if (translationChoice.hasFallbackLanguage() && translationData.getMap<Any?>(translationChoice.fallbackLanguage()).containsKey(keyToSearch)) {
                language = translationChoice.fallbackLanguage()
            }
            if (language != null) {
                return apiContentPerLanguage[language]
            }
            // Neither language holds the key, so the untranslated item data answers.
            return itemData
        }
    }
    companion object {
        /**
         * Lowercases with the English locale, avoiding locale-specific case rules, then strips
         * accents.
         */
        fun normalizeKey(s: String?): String? = s?.toLowerCase(Locale.ENGLISH)?.removeAccents()
        fun ValueMap.translations(choice: TranslationChoice? = null,
                                  current: Boolean = false): TranslationInfo {
            val choiceOrCurrent =
                    choice ?:
                    if (current)
                        // Uses the current catalog; the !! throws if there is none.
                        AppSession.current().currentCatalog(false)!!.translationChoice
                    else {
                        // Otherwise the catalog comes from this map's catalog_id; a missing id
                        // throws IllegalArgumentException.
                        val catId = getLongOrNull("catalog_id") ?: throw IllegalArgumentException("Cannot ready catalog id !")
                        AppSession.current().catalogById(catId)!!.translationChoice
                    }
            val translations = getMap<Any?>("translations")
            val translationsValueMap = ValueMap(translations, false)
            // Each key of the translations map is a language code.
            val languages = translationsValueMap.values.keys
            val apiContent = LinkedHashMap<String, ValueMap>()
            for (language in languages) {
                apiContent[language] = ValueMap(translationsValueMap.getMap<Any?>(language), false)
            }
            // The receiver map itself becomes the itemData fallback.
            return TranslationInfo(choiceOrCurrent, this, translationsValueMap, apiContent)
        }
    }
}
