package app.cache.tables

import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.database.sql.ValueMap
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier

/**
 * Turns one furniture payload into rows for three tables. Because it implements the RxJava
 * Function from ValueMap to Flowable, it can be passed wherever RxJava takes such a function, for
 * example to flatMap.
 */
internal object FurnitureTablesMapper : io.reactivex.functions.Function<ValueMap, io.reactivex.Flowable<TableRows>> {
    override fun apply(
        furniture: ValueMap
    ): io.reactivex.Flowable<TableRows> {
        // Holds the single row for the furnitures table. It is filled column by column below, and
        // the row is emitted on its own.
        val mainFurniture = TypedValues()
        // Gets one row per category id. It stays empty when the payload lists no categories, and
        // the empty list is still emitted.
        val categories = ArrayList<TypedValues>()
        // Gets one row per accessory link. It may be empty, like the category list.
        val accessoryRelationships = ArrayList<TypedValues>()

        // The `with` block puts BaseCache in scope so its translations() extension can be called
        // on the payload. Text, price, dimension and measurement values are read from this locale
        // view, while ids, flags and parametric limits come from the raw payload.
        val locale = with(BaseCache) { furniture.translations() }
        // `!!` throws when the payload has no id, which ends the mapping before any row is
        // emitted. The same id is reused as furniture_id in every category row.
        val id = furniture.getLongOrNull("id")!!
        mainFurniture.putLong("_id", id)
        // The reference is read with findString, not the OrNull variant used for the other text
        // columns.
        mainFurniture.putString("reference", locale.findString("reference"))
        mainFurniture.putString("internal_reference", furniture.getString("internal_reference"))
        mainFurniture.putString("name", locale.findStringOrNull("name"))
        mainFurniture.putString("short_description", locale.findStringOrNull("short_description"))
        mainFurniture.putString("description", locale.findStringOrNull("description"))
        mainFurniture.putString("url", locale.findStringOrNull("url"))
        // Several source keys differ from their column names: comments_number becomes
        // comment_number here, and accessorization_assembly_id becomes assembly_id below.
        mainFurniture.putLong("comment_number", furniture.getLongOrNull("comments_number"))
        mainFurniture.putDouble("popularity", furniture.getDoubleOrNull("popularity"))
        mainFurniture.putLong("structure_id", furniture.getLongOrNull("structure_id"))
        mainFurniture.putLong("dressing_id", furniture.getLongOrNull("dressing_id"))
        mainFurniture.putLong("theme_id", furniture.getLongOrNull("theme_id"))
        mainFurniture.putLong("assembly_id", furniture.getLongOrNull("accessorization_assembly_id"))
        mainFurniture.putLong("collection_id", furniture.getLongOrNull("collection_id"))
        // Price and eco tax use the OrZero lookups, while the dimensions below use plain
        // findDouble.
        mainFurniture.putDouble("price", locale.findDoubleOrZero("price"))
        mainFurniture.putDouble("eco_tax", locale.findDoubleOrZero("ecotax"))
        mainFurniture.putString("symbols", locale.findStringOrNull("symbols"))
        mainFurniture.putDouble("x", locale.findDouble("x"))
        mainFurniture.putDouble("y", locale.findDouble("y"))
        mainFurniture.putDouble("z", locale.findDouble("z"))
        mainFurniture.putDouble("x_overall", locale.findDouble("x_overall"))
        mainFurniture.putDouble("y_overall", locale.findDouble("y_overall"))
        mainFurniture.putDouble("z_overall", locale.findDouble("z_overall"))
        mainFurniture.putDouble("left_excess", locale.findDouble("left_excess"))
        mainFurniture.putDouble("front_excess", locale.findDouble("front_excess"))
        mainFurniture.putDouble("up_excess", locale.findDouble("up_excess"))
        mainFurniture.putDouble("diameter", locale.findDouble("diameter"))
        mainFurniture.putDouble("volume", locale.findDouble("volume"))
        mainFurniture.putDouble("weight", locale.findDouble("weight"))
        mainFurniture.putDouble("max_load", locale.findDouble("max_load"))
        mainFurniture.putString("size", locale.findStringOrNull("size"))
        mainFurniture.putString("materials", locale.findStringOrNull("materials"))
        // The singular source key color fills the plural colors column.
        mainFurniture.putString("colors", locale.findStringOrNull("color"))
        mainFurniture.putString("provider_name", locale.findStringOrNull("provider_name"))
        // Family and subfamily are trimmed. The safe call keeps an absent value as null instead of
        // storing an empty string.
        mainFurniture.putString("family", locale.findStringOrNull("family")?.trim())
        mainFurniture.putString("subfamily", locale.findStringOrNull("subfamily")?.trim())
        mainFurniture.putLong("parcel_count", furniture.getLongOrNull("parcel_count"))
        // Parametric limits and workspace values are read straight from the payload and may be
        // stored as null.
        mainFurniture.putDouble(
            "parametric_depth_default",
            furniture.getDoubleOrNull("parametric_depth_default")
        )
        mainFurniture.putDouble(
            "parametric_depth_max",
            furniture.getDoubleOrNull("parametric_depth_max")
        )
        mainFurniture.putDouble(
            "parametric_depth_min",
            furniture.getDoubleOrNull("parametric_depth_min")
        )
        mainFurniture.putDouble(
            "parametric_height_default",
            furniture.getDoubleOrNull("parametric_height_default")
        )
        mainFurniture.putDouble(
            "parametric_height_max",
            furniture.getDoubleOrNull("parametric_height_max")
        )
        mainFurniture.putDouble(
            "parametric_height_min",
            furniture.getDoubleOrNull("parametric_height_min")
        )
        mainFurniture.putDouble(
            "parametric_width_default",
            furniture.getDoubleOrNull("parametric_width_default")
        )
        mainFurniture.putDouble(
            "parametric_width_max",
            furniture.getDoubleOrNull("parametric_width_max")
        )
        mainFurniture.putDouble(
            "parametric_width_min",
            furniture.getDoubleOrNull("parametric_width_min")
        )
        mainFurniture.putDouble(
            "parametric_door_max_width",
            furniture.getDoubleOrNull("parametric_door_max_width")
        )
        mainFurniture.putDouble(
            "parametric_door_min_width",
            furniture.getDoubleOrNull("parametric_door_min_width")
        )
        mainFurniture.putDouble(
            "workspace_x",
            furniture.getDoubleOrNull("workspace_x")
        )
        mainFurniture.putDouble(
            "workspace_y",
            furniture.getDoubleOrNull("workspace_y")
        )
        mainFurniture.putDouble(
            "workspace_z",
            furniture.getDoubleOrNull("workspace_z")
        )
        mainFurniture.putDouble(
            "workspace_offset_x",
            furniture.getDoubleOrNull("workspace_offset_x")
        )
        mainFurniture.putDouble(
            "workspace_offset_y",
            furniture.getDoubleOrNull("workspace_offset_y")
        )
        mainFurniture.putDouble(
            "workspace_offset_z",
            furniture.getDoubleOrNull("workspace_offset_z")
        )
        // Position and catalog_id use the OrZero getters, unlike the nullable id columns around
        // them.
        mainFurniture.putLong("position", furniture.getLongOrZero("position"))
        mainFurniture.putString(
            "collision_status",
            // Unrecognised collision statuses fall back to a bounding box.
            try {
                CollisionStatus.safeFromValue(furniture.getString("collision_status"))
            } catch (e: IllegalArgumentException) {
                CollisionStatus.BOX
            }.serverValue()
        )
        // The shade_category_id key fills the default_product_range column.
        mainFurniture.putLong("default_product_range", furniture.getLongOrNull("shade_category_id"))
        mainFurniture.putLong("catalog_id", furniture.getLongOrZero("catalog_id"))
        mainFurniture.putBoolean(
            "override_accessories_location_renaming",
            furniture.getBoolean("override_accessories_location_renaming")
        )
        mainFurniture.putBoolean(
            "override_accessories_zone__renaming",
            furniture.getBoolean("override_accessories_zone_renaming")
        )
        mainFurniture.putLong("predefined_project_id", furniture.getLongOrNull("predefined_project_id"))
        // No fallback here: anything thrown by safeFromValue or getNonBlankString escapes apply.
        mainFurniture.putString(
            "classifier",
            FurnitureClassifier.safeFromValue(furniture.getNonBlankString("classifier")).serverValue
        )
        // A missing display_themes key counts as true. is_modular below has no default.
        mainFurniture.putBoolean(
            "display_themes",
            furniture.getBooleanOr("display_themes", true)
        )
        mainFurniture.putBoolean("is_modular", furniture.getBoolean("is_modular"))
        // The idconfig_default key from the locale view becomes default_config_id.
        mainFurniture.putString("default_config_id", locale.findStringOrNull("idconfig_default"))

        // Categories arrive as BigDecimal values, and toLong drops any fraction, so 12 gives 12
        // and 12.7 gives 12. A duplicated id yields two identical link rows.
        for (category in furniture.getBigDecimalList("categories")) {
            categories += TypedValues().apply {
                putLong("furniture_id", id)
                putLong("category_id", category.toLong())
            }
        }

        // Each raw link map is wrapped in a ValueMap so the same typed getters can be used on it.
        for (link in furniture.getMapList<Any?>("accessory_links")) {
            val accessoryLink = ValueMap(link, false)
            accessoryRelationships += TypedValues().apply {
                putLong("_id", accessoryLink.getLongOrNull("id"))
                // A missing parent_id is stored as -1, while the other missing ids are stored as
                // null.
                putLong("parent_id", accessoryLink.getLongOr("parent_id", -1L))
                putLong("furniture_id", accessoryLink.getLongOrNull("furniture_id"))
                putLong("accessory_id", accessoryLink.getLongOrNull("accessory_id"))
                putString("location_id", accessoryLink.getNonBlankString("location_id"))
                // A link without is_default is stored as not default.
                putBoolean("is_default", accessoryLink.getBooleanOr("is_default", false))
            }
        }

        // Emits exactly three TableRows in this order, then completes. The furniture row comes
        // first, ahead of the link rows that carry its id.
        return io.reactivex.Flowable.fromArray(
            TableRows("furnitures", arrayListOf(mainFurniture)),
            TableRows("category_links", categories),
            TableRows("accessory_relationships", accessoryRelationships)
        )
    }
}
