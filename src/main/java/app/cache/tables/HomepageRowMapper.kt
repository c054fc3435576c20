/*
 * Turns one homepage API object into two insert lists. It makes a single row for the homepages
 * table and one row for each entry of the object's shortcuts list, for homepage_shortcuts.
 * HomepageCache.add applies it to each API item, and the column names written here match the
 * tables built by HomepageCache.create.
 */
package app.cache.tables

import app.database.sql.APIContent
import app.database.sql.DBInsertList
import app.database.sql.TypedValues
import app.util.PhotoStyle
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal object HomepageRowMapper : Function<APIContent, Flowable<DBInsertList>> {
    @Throws(Exception::class)
    override fun apply(map: APIContent): Flowable<DBInsertList> {
        val homepageShortcuts = ArrayList<TypedValues>()
        val homepageRows = ArrayList<TypedValues>()
        // Homepages
        run {
            val row = TypedValues()
            // A missing id is stored as null, while a missing position becomes zero.
            row.putLong("_id", map.getLongOrNull("id"))
            row.putLong("position", map.getLongOrZero("position"))
            row.putString("name", map.getNonBlankString("name"))
            homepageRows.add(row)
        }
        // Shortcuts
        for (shortcutData in map.getMapList<Any?>("shortcuts")) {
            val shortcut = TypedValues()
            val shortcutMap = APIContent(shortcutData, false)
            // Title and subtitle come from the translation lookup. The subtitle stored here is the
            // text that extractShortcut later scans for type markers.
            val translation: BaseCache.TranslationInfo = _BaseCache.translations(shortcutMap)
            shortcut.putLong("_id", shortcutMap.getLongOrNull("id"))
            shortcut.putString("title", translation.findStringOrNull("title"))
            shortcut.putString("subtitle", translation.findStringOrNull("subtitle"))
            // A missing policy defaults to FIT_CENTER's server value and passes through
            // safeFromValue, so the column always holds a serverValue() string.
            shortcut.putString(
                "photo_scale_policy", PhotoStyle.safeFromValue(shortcutMap.getStringOr(
                    "photo_scale_policy",
                    PhotoStyle.FIT_CENTER.serverValue()
                )
                ).serverValue()
            )
            shortcut.putLong("homepage_id", shortcutMap.getLongOrNull("homepage_id"))
            shortcut.putLong("category_id", shortcutMap.getLongOrNull("category_id"))
            homepageShortcuts.add(shortcut)
        }
        // The homepage list is emitted before the shortcut list.
        return Flowable.fromArray(
            DBInsertList("homepages", homepageRows),
            DBInsertList("homepage_shortcuts", homepageShortcuts)
        )
    }
}
