/*
 * Builds the column-to-value maps written when staged catalog data is turned into furniture,
 * structure, document and furniture-category link rows. Each public method creates a fresh
 * TypedValues, fills the columns it can from its arguments and sets the rest to null or fixed
 * defaults. The two document builders differ only in the URL, owning entity type, size and file
 * type they pass to the shared private document method. That method derives the cache directory
 * and stamps the current time.
 */
package app.sync.catalog

import com.talrerel.osmose.core.model.enums.documents.InternalType
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.server.Structure

import app.database.sql.TypedValues
import app.download.DocumentFiles

/**
 * Has no state; every call returns a new, independent row.
 */
object RowFactory {
    /**
     * Factory to create furniture Typed values based on raw data from the database.
     */
    fun furnitureRow(refID: Long, structureId: Long, name: String?,
                     reference: String?, description: String?): TypedValues {
        // Only _id, the reference and name columns, description, structure_id, price and
        // collision_status get values; every other column is written as an explicit null rather
        // than left out.
        val newFurnitureValues = TypedValues()
        newFurnitureValues.putLong("_id", refID)
        newFurnitureValues.putString("reference", reference)
        newFurnitureValues.putString("internal_reference", reference)
        newFurnitureValues.putString("name", name)
        newFurnitureValues.putString("short_description", null)
        newFurnitureValues.putString("description", description)
        newFurnitureValues.putString("url", null)

        newFurnitureValues.putLong("comment_number", null)
        newFurnitureValues.putDouble("popularity", null)

        // structure_id comes from the caller; the emitter passes the furniture id, so the
        // furniture and its structure share one id.
        newFurnitureValues.putLong("structure_id", structureId)
        newFurnitureValues.putLong("dressing_id", null)
        newFurnitureValues.putLong("theme_id", null)
        newFurnitureValues.putLong("assembly_id", null)
        newFurnitureValues.putLong("collection_id", null)

        // Price is 0.0 rather than null, unlike eco_tax and the other numeric columns.
        newFurnitureValues.putDouble("price", 0.0)
        newFurnitureValues.putDouble("eco_tax", null)
        newFurnitureValues.putString("symbols", null)

        newFurnitureValues.putDouble("x", null)
        newFurnitureValues.putDouble("y", null)
        newFurnitureValues.putDouble("z", null)
        newFurnitureValues.putDouble("x_overall", null)
        newFurnitureValues.putDouble("y_overall", null)
        newFurnitureValues.putDouble("z_overall", null)
        newFurnitureValues.putDouble("left_excess", null)
        newFurnitureValues.putDouble("front_excess", null)
        newFurnitureValues.putDouble("up_excess", null)
        newFurnitureValues.putDouble("diameter", null)
        newFurnitureValues.putDouble("volume", null)
        newFurnitureValues.putDouble("weight", null)
        newFurnitureValues.putDouble("max_load", null)

        newFurnitureValues.putString("size", null)
        newFurnitureValues.putString("materials", null)
        newFurnitureValues.putString("colors", null)
        newFurnitureValues.putString("provider_name",
                null)

        newFurnitureValues.putString("family", null)
        newFurnitureValues.putString("subfamily", null)

        newFurnitureValues.putLong("parcel_count", null)
        newFurnitureValues.putDouble("parametric_depth_default", null)
        newFurnitureValues.putDouble("parametric_depth_max", null)
        newFurnitureValues.putDouble("parametric_depth_min", null)
        newFurnitureValues.putDouble("parametric_height_default", null)
        newFurnitureValues.putDouble("parametric_height_max", null)
        newFurnitureValues.putDouble("parametric_height_min", null)
        newFurnitureValues.putDouble("parametric_width_default", null)
        newFurnitureValues.putDouble("parametric_width_max", null)
        newFurnitureValues.putDouble("parametric_width_min", null)
        newFurnitureValues.putDouble("parametric_door_max_width", null)
        newFurnitureValues.putDouble("parametric_door_min_width", null)

        newFurnitureValues.putDouble("workspace_x", null)
        newFurnitureValues.putDouble("workspace_y", null)
        newFurnitureValues.putDouble("workspace_z", null)
        newFurnitureValues.putDouble("workspace_offset_x",
                null)
        newFurnitureValues.putDouble("workspace_offset_y",
                null)
        newFurnitureValues.putDouble("workspace_offset_z",
                null)

        newFurnitureValues.putLong("position", null)

        // The collision status is fixed to the BOX value whatever the input.
        newFurnitureValues.putString("collision_status",
                CollisionStatus.BOX.serverValue())
        return newFurnitureValues
    }

    /**
     * Method to obtain a models' url from a BM3UUID.
     * @param uuid :  string identifying a model and its url
     * @return url
     */
    private fun modelDocumentUrl(uuid: String): String {
        // The uuid is inserted into the path unchanged, with no encoding or validation.
        return "https://geometries.example/data/geometries/$uuid/BM3/Lod_1_std.BM3"
    }

    /**
     * Method to obtain a photo-document url from a BM3UUID.
     * @param uuid :  string identifying a photo and its url
     * @return url
     */
    private fun photoDocumentUrl(uuid: String): String {
        return ("https://geometries.example/data/geometries/$uuid/Thumbnails"
                + "/512.jpg")
    }

    /**
     * The model document is attached to the structure entity, so primaryKey must be a structure
     * id; the emitter passes the furniture id, which equals its structure id.
     */
    fun modelDocument(primaryKey: Long, uuid: String) =
            document(primaryKey, modelDocumentUrl(uuid), "structure", 500000L, "model")

    /**
     * The photo document is attached to the furniture entity rather than the structure.
     */
    fun photoDocument(primaryKey: Long, uuid: String) =
            document(primaryKey, photoDocumentUrl(uuid), "furniture", 25000L, "photo")

    /**
     *
     * @param primaryKey
     * Primary key of the furniture or structure to which we want to assign a document.
     * @param documentUrl
     * Url identifying the location of the document
     * @param entity_type
     * "structure" or "furniture".
     * @param size
     * size of the document
     * @param file_type
     * kind of document, "model" or "photo".
     * @return [TypedValues]
     */
    private fun document(primaryKey: Long, documentUrl: String, entity_type: String,
                          size: Long, file_type: String): TypedValues {
        // Both internal_id and fileable_id receive primaryKey, and fileable_type tells which table
        // that key belongs to.
        val cachedEntry = TypedValues()

        cachedEntry.putLong("internal_id", primaryKey)
        cachedEntry.putString("internal_type",
                InternalType.HOME_BY_ME.value())
        cachedEntry.putString("url", documentUrl)
        cachedEntry.putLong("size", size)
        cachedEntry.putLong("position", null)
        cachedEntry.putString("file_type", file_type)
        cachedEntry.putLong("fileable_id", primaryKey)
        cachedEntry.putString("fileable_type", entity_type)
        // The directory is derived from file type, entity type and key through DocumentFiles; when
        // the returned value is absent, null is stored.
        cachedEntry.putString("directory",
                DocumentFiles.cacheKey(file_type, entity_type, primaryKey).orNull())
        // New documents start neither downloaded nor ignored.
        cachedEntry.putBoolean("downloaded", false)
        cachedEntry.putBoolean("ignored", false)
        // The timestamp is taken at build time in epoch milliseconds, so rows built for the same
        // item at different moments carry different values.
        cachedEntry.putLong("last_modification", System.currentTimeMillis())

        return cachedEntry
    }

    /**
     * Builds the structure row that shares its id with a furniture; only _id and catalog_id vary
     * with input, and everything else is a fixed default.
     */
    fun structureRow(refID: Long, catalogId: Long): TypedValues {
        val newStructureValues = TypedValues()

        newStructureValues.putLong("_id", refID)
        newStructureValues.putString("name", null)
        newStructureValues.putDouble("price", 0.0)

        newStructureValues.putLong("catalog_id", catalogId)

        newStructureValues.putString("reference", null)
        newStructureValues.putDouble("surface", null)
        newStructureValues.putString("opacity_style",
                ShadeOpacityStyle.DEACTIVATED.serverValue())
        newStructureValues.putString("rotation_style",
                ShadeRotationStyle.DEACTIVATED.serverValue())
        newStructureValues.putBoolean("is_room",
                false)
        // The support and transformation flags are packed by Structure helpers from fixed boolean
        // triples, so every structure built here gets the same two values.
        newStructureValues.putInteger("support",
                Structure.dbSupportFlagFromBooleans(false, true, false))
        newStructureValues.putInteger("transformation",
                Structure.dbTransformationFlagFromBooleans(true, false, true))
        newStructureValues.putBoolean("is_shelf",
                false)
        newStructureValues.putBoolean("needs_shelf",
                false)
        return newStructureValues
    }

    /**
     * Entry to a many to many relationship table.
     * @param furnitureId
     * @param categoryId
     * @return a typed values that can be persisted to represent a furniture <-> category relationship.
     */
    fun categoryLink(furnitureId: Long, categoryId: Long): TypedValues {
        // One row per furniture-category pair; the emitter deduplicates pairs before calling, and
        // this method does no checking of its own.
        val cachedEntry = TypedValues()

        cachedEntry.putLong("furniture_id", furnitureId)
        cachedEntry.putLong("category_id", categoryId)

        return cachedEntry
    }
}
