/*
 * Turns one API location object into an insert list for assembly_locations holding one row, or
 * none when its location type can't be parsed. Text columns are read from the object's
 * translations, while id, internal_id, tags and position come straight from the object.
 */
package app.cache.tables

import app.core.lazy.deepTrim
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.TypedValues
import com.talrerel.osmose.core.model.enums.assembly.LocationType
import com.talrerel.osmose.core.model.objects.server.AssemblyTags
import io.reactivex.functions.Function

internal object LocationMapper : Function<APIContent, DBInsertList> {
    override fun apply(location: APIContent): DBInsertList {
        val values = mutableListOf<TypedValues>()
        val locationType = try {
            LocationType.safeFromValue(location.getString("location_type")).serverValue()
        } catch (e: IllegalArgumentException) {
            // Locations with an unknown type yield no rows.
            return DBInsertList("assembly_locations", values)
        }
        val translations = _BaseCache.translations(location, null, false)
        val contentValues = TypedValues()
        contentValues.putLong("_id", location.getLongOrNull("id"))
        contentValues.put("location_type", locationType)
        contentValues.putString("name", translations.findStringOrNull("name"))
        contentValues.putString("config_target", deepTrim(translations.findStringOrNull("config_target")))
        contentValues.putString("guidance", translations.findStringOrNull("guidance"))
        // The source key is zone_guidance, singular, while the column is zones_guidance.
        contentValues.putString("zones_guidance", translations.findStringOrNull("zone_guidance"))
        contentValues.putString("location_tab", translations.findStringOrNull("location_tab"))
        contentValues.putString("zones_tab", translations.findStringOrNull("zones_tab"))
        contentValues.putString("internal_id", location.getNonBlankString("internal_id"))
        // Tags are stored as one string in the TEXT column, the form databaseResultForMale
        // returns.
        contentValues.putString("tags", AssemblyTags.tagsToString(location.getStringList("tags")))
        // A missing position becomes 0, so such a location sorts ahead of any positive position
        // under POSITION ordering.
        contentValues.putLong("position", location.getLongOrZero("position"))
        values.add(contentValues)
        return DBInsertList("assembly_locations", values)
    }
}
