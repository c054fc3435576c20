/*
 * Turns one theme payload from the API into a single-row TableRows for the themes table. Name and
 * price are read from the theme's translations, and the other fields from the payload itself.
 */
package app.cache.tables

import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import io.reactivex.functions.Function

/**
 * Maps a theme received from the API to a row of the themes table.
 */
object ThemeMapper : Function<ValueMap, TableRows> {
    override fun apply(theme: ValueMap): TableRows {
        val values = TypedValues()
        val themes = mutableListOf<TypedValues>()
        val themeTranslations = with(BaseCache) { theme.translations() }
        values.putLong("_id", theme.getLongOrNull("id"))
        values.putString(
            "name",
            themeTranslations.findStringOrNull("name")
        )
        values.putString(
            "reference",
            theme.getNonBlankString("reference")
        )
        values.putDouble(
            "price",
            themeTranslations.findDouble("price")
        )
        values.putBoolean(
            "is_default",
            theme.getBoolean("is_default")
        )
        values.putLong("dressing_id",
                theme.getLongOrNull("dressing_id"))
        // A missing position is stored as 0, not null, so the rows sort first under the POSITION
        // order.
        values.putLong("position", theme.getLongOrZero("position"))

        themes.add(values)
        return TableRows("themes", themes)
    }
}
