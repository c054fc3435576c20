/*
 * Keeps homepages and their shortcuts in two local tables. The tables are filled from API content
 * through HomepageRowMapper and read back as HomePage objects. create() must run before rows are
 * stored or read, and emptyInternal() either clears or drops both tables. Reading goes from
 * getHomepagesFromDbInternal to extractHomepage for each homepage row, then to extractShortcut for
 * each shortcut row, with a second query per homepage. A marker stored inside each shortcut's
 * subtitle decides the shortcut's type when it is read.
 */
package app.cache.tables

import app.binding.lookup.CacheManager
import app.database.sql.APIContent
import app.database.sql.DBInsertList
import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.datalayer.AppSession
import app.datalayer.DataLayer
import com.talrerel.osmose.core.tools.Pair
import app.util.PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

public class HomepageCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer) {
    override fun tableName(): String {
        return "homepages"
    }

    override fun add(
        call: ApiCall,
        content: Flowable<APIContent>
    ): Flowable<DBInsertList> {
        // Each APIContent item becomes two insert lists via HomepageRowMapper. Errors are not
        // delayed (false), so one failing item ends the whole stream; concurrency and prefetch
        // both use Flowable.bufferSize().
        return content.flatMap(HomepageRowMapper, false, Flowable.bufferSize(), Flowable.bufferSize())
    }

    /**
     * With deleteTable true both tables are dropped, so create() must run again before use.
     * Otherwise all rows are deleted and the schema is kept. Both tables are always handled
     * together, so shortcuts never outlive their homepages.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS homepages")
        } else {
            database.delete("homepages", null)
        }
        if (deleteTable) {
            database.execSQL("DROP TABLE IF EXISTS homepage_shortcuts")
        } else {
            database.delete("homepage_shortcuts", null)
        }
    }

    override fun create() {
        val sqlHomepages = "CREATE TABLE homepages (_id INTEGER PRIMARY KEY,position INTEGER,name VARCHAR )"
        database.execSQL(sqlHomepages)

        val sqlShortcuts = "CREATE TABLE homepage_shortcuts (_id INTEGER PRIMARY KEY,title VARCHAR,subtitle VARCHAR,photo_scale_policy VARCHAR,homepage_id INTEGER,category_id INTEGER )"
        database.execSQL(sqlShortcuts)

        // The homepage_id index serves the per-homepage shortcut query in extractHomepage.
        database.execSQL("CREATE INDEX homepage_shortcuts_homepage_id_idx ON homepage_shortcuts(homepage_id ASC)")
        database.execSQL("CREATE INDEX homepage_shortcuts_category_id_idx ON homepage_shortcuts(category_id ASC)")
    }

    override fun linkedTables(): List<Pair<String, String>> {
        val result: ArrayList<Pair<String, String>> = ArrayList()
        // Ties homepage_shortcuts to its parent table through the homepage_id column.
        result.add(Pair("homepage_shortcuts", "homepage_id"))

        return result
    }

    public fun getHomepages(): Flowable<HomePage> {
        // Emission is left to HomePageEmitter; BUFFER queues every item while the subscriber is
        // slow.
        return Flowable.create(HomePageEmitter(this), BackpressureStrategy.BUFFER)
    }

    public fun getHomepageNow(homepageId: Long): HomePage? {
        // Returns null both when no row has this _id and when the matching homepage is dropped for
        // lacking a photo.
        return getHomepagesFromDbInternal(homepageId).firstOrNull()
    }

    /**
     * A null homepageId reads every homepage; otherwise only the row whose _id matches, so at most
     * one.
     */
    public fun getHomepagesFromDbInternal(homepageId: Long? = null): List<HomePage> {
        // Create new array
        val homepages: MutableList<HomePage> = ArrayList()

        // Query
        val query: SQLBuilder = with(SQLBuilder.Helpers, {
            createQuery(40).apply {
                selectColumns("homepages", false)
                from("homepages")
                if (homepageId != null) {
                    whereLong("homepages", "_id", homepageId)
                }
            }
        })

        // The type list follows the column order of create(): _id, position, name.
        val cursor: DBResult = database.query(query.toString(),
            DBResult.DataType.LONG, DBResult.DataType.LONG,
            DBResult.DataType.STRING
        )

        cursor.use {

            // Fill array
            while (it.moveToNext()) {
                // Null results are left out, so the list can be shorter than the number of rows
                // read.
                val temp = extractHomepage(cursor)
                if (temp != null) {
                    homepages.add(temp)
                }
            }
        }


        return homepages
    }

    private fun extractHomepage(cursor: DBResult): HomePage? {

        // Extract home page

        val homepage = HomePage(
            cursor.asLongOrZero(0),
            cursor.asLongOrZero(1),
            cursor.asStringOrEmpty(2)
        )

        // Registration happens before the shortcuts are added and before the photo check, so a
        // homepage that is later dropped has still been registered.
        AppSession.getInstance().register(homepage)

        // Query
        val query: SQLBuilder = with(SQLBuilder.Helpers, {
            createQuery(100).apply {
                selectColumns("homepage_shortcuts", false)
                from("homepage_shortcuts")
                whereLong("homepage_shortcuts", "homepage_id", homepage.id())
            }
        })

        // Types follow the create() column order: _id, title, subtitle, photo_scale_policy,
        // homepage_id read as INT, and category_id.
        val cursor: DBResult = database.query(query.toString(),
            DBResult.DataType.LONG, DBResult.DataType.STRING,
            DBResult.DataType.STRING, DBResult.DataType.STRING,
            DBResult.DataType.INT, DBResult.DataType.LONG
        )

        cursor.use {

            // One temp-data object is shared by every shortcut of this homepage; extractShortcut
            // sets its fields row by row.
            val shortcutData = HomePageShortcut.HomepageShortcutTempData()
            var count = 0
            // At most three shortcuts are added. With five rows, only the first three in query
            // order are read. moveToNext runs before the count check, so a fourth row is stepped
            // onto but never read.
            while (it.moveToNext() && count < 3) {
                homepage.addShortcut(extractShortcut(it, shortcutData))
                count++
            }

        }


        // Homepages without a photo are skipped
        if (!homepage.photo().isPresent)
            return null

        return homepage
    }

    /**
     * Fills the shared temp data from the current row and derives the type from a subtitle marker.
     * It then builds the shortcut and registers it.
     */
    private fun extractShortcut(cursor: DBResult, data: HomePageShortcut.HomepageShortcutTempData): HomePageShortcut {
        // Create item


        data.id = cursor.asLongOrZero(0)
        data.title = cursor.asStringOrEmpty(1)
        data.subtitle = cursor.asStringOrEmpty(2)
        val photoScalePolicy = cursor.asStringOrEmpty(3)
        // An empty stored policy falls back to FIT_CENTER instead of being parsed.
        data.photoStyle =
            if (photoScalePolicy.isEmpty()) PhotoStyle.FIT_CENTER else PhotoStyle.fromValue(photoScalePolicy)
        data.homepageId = cursor.asIntOrZero(4)
        data.categoryId = cursor.asLongOrZero(5)

        // Parse the shortcut type marker from the subtitle
        if (data.subtitle.contains("[a4]")) {
            // Markers are tested in this order, and only the first one found applies and is
            // removed. For example, "Sofa[ar]" becomes subtitle "Sofa" with type AR. A subtitle
            // with no marker stays unchanged and gets type CATEGORY.
            data.subtitle = data.subtitle.replace("[a4]", "")
            data.shortcutType = HomePageShortcut.ShortcutType.WHITEPAGE
        } else if (data.subtitle.contains("[ar]")) {
            data.subtitle = data.subtitle.replace("[ar]", "")
            data.shortcutType = HomePageShortcut.ShortcutType.AR
        } else if (data.subtitle.contains("[ext_category]")) {
            data.subtitle = data.subtitle.replace("[ext_category]", "")
            // The text left after the marker becomes itemRef, and the displayed subtitle is
            // cleared.
            data.itemRef = data.subtitle
            data.shortcutType = HomePageShortcut.ShortcutType.EXTERNAL_CATEGORY
            data.subtitle = ""
        } else if (data.subtitle.contains("[furniture]")) {
            data.subtitle = data.subtitle.replace("[furniture]", "")
            // "[furniture]42" leaves "42", which replaces categoryId with 42 and gives FURNITURE.
            // Non-numeric or empty text keeps the stored category_id and falls back to CATEGORY.
            // In both cases the subtitle is cleared.
            try {
                data.categoryId = data.subtitle.toLong()
                data.shortcutType = HomePageShortcut.ShortcutType.FURNITURE
            } catch (e: NumberFormatException) {
                data.shortcutType = HomePageShortcut.ShortcutType.CATEGORY
            }
            data.subtitle = ""
        } else if (data.subtitle.contains("[nextpage]")) {
            data.subtitle = data.subtitle.replace("[nextpage]", "")
            data.shortcutType = HomePageShortcut.ShortcutType.NEXT_PAGE
        } else if (data.subtitle.contains("[qr_codes]")) {
            data.subtitle = data.subtitle.replace("[qr_codes]", "")
            data.shortcutType = HomePageShortcut.ShortcutType.QR_CODES
        } else {
            data.shortcutType = HomePageShortcut.ShortcutType.CATEGORY
        }

        val shortcut = HomePageShortcut(data)

        AppSession.getInstance().register(shortcut)

        return shortcut
    }
}
