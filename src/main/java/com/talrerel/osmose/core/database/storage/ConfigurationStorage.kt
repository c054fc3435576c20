/*
 * Persists furniture configurations in SQLite across three tables: one row per configuration, plus
 * its accessory rows and shade rows keyed by configuration_id. create() builds the schema and
 * empty() drops it. saveConfiguration inserts the main row first, because its generated id is
 * needed as the foreign key for the child rows. updateConfiguration and saveConfiguration both use
 * addConfigurationLinks to build the child rows, while the resultFor* methods read each table back
 * into typed DataResult columns.
 */
package com.talrerel.osmose.core.database.storage

import app.cache.schema.tables.FurnitureConfigurationAccessoryQueries
import app.cache.schema.tables.FurnitureConfigurationQueries
import app.cache.schema.tables.FurnitureConfigurationShadeQueries
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import app.database.sql.SQLBuilder
import app.database.sql.DBResult
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.configuration.DateFormats
import app.cache.storage.BaseStorage
import app.cache.storage.StorageManager
import app.datalayer.storage.ConfigurationProvider
import app.geometry.Placement
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import java.util.Date

/**
 * Storage for configurations, built on BaseStorage, which supplies the database and
 * runInTransaction used below, and exposed through the ConfigurationProvider contract.
 */
class ConfigurationStorage(storageManager: StorageManager, dataLayer: DataLayer.DataLayerType?) :
    BaseStorage(storageManager, dataLayer),
    ConfigurationProvider {
    /**
     * Creates the parent table before the two child tables, because both child tables declare a
     * foreign key that references furniture_configuration(_id).
     */
    internal override fun create() {
        database.execSQL(
            "CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,predefined_project_origin_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )"
        )
        // Runs the companion statement for the configuration table only after the table exists.
        database.execSQL(FurnitureConfigurationQueries.sortedByFurnitureId)

        // ON DELETE CASCADE on configuration_id lets deleting a configuration row also remove its
        // accessory rows, when SQLite enforces foreign keys on the connection.
        database.execSQL(
            "CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,location_internal_id_suffix TEXT,level INTEGER,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
        )
        database.execSQL(FurnitureConfigurationAccessoryQueries.sortedByConfigurationId)

        database.execSQL(
            "CREATE TABLE furniture_configuration_shade (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,shade_id INTEGER,zone_id INTEGER,material_ids TEXT,parent_id INTEGER,opaque INTEGER,rotated INTEGER,rotation_offset REAL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
        )
        database.execSQL(FurnitureConfigurationShadeQueries.shadeByConfigurationId)
    }

    /**
     * Rewrites an existing configuration: it clears the child rows, updates the parent row in
     * place and rebuilds the child rows from the in-memory model.
     */
    override fun updateConfiguration(config: Configuration) {
        // A negative id throws IllegalArgumentException before anything is touched. Zero is
        // accepted.
        require(config.id >= 0) {
            "Cannot update a configuration without knowing its id"
        }
        val configurationId = config.id

        // Remove accessories and shades; they are inserted back below.
        database.delete(
            "furniture_configuration_accessory",
            SQLBuilder.equalsLong(
                "furniture_configuration_accessory",
                ("configuration_id"),
                configurationId
            )
        )
        // Both child tables are cleared first so that reinserting links below cannot duplicate
        // rows. For example, a configuration saved with three accessories that now has two ends up
        // with exactly two rows.
        database.delete(
            "furniture_configuration_shade",
            SQLBuilder.equalsLong(
                "furniture_configuration_shade",
                ("configuration_id"),
                configurationId
            )
        )

        // The row is built with includeCreationDate false, so created_at is left out of the update
        // and keeps the value written when the row was inserted.
        database.update(
            mutableListOf(
                DBInsertList(
                    "furniture_configuration",
                    mutableListOf(getConfigContentValues(config, false))
                )
            ),
            SQLBuilder.equalsLong(
                "furniture_configuration",
                "_id",
                config.id
            )
        )

        // Add back the accessories and shades linked to the configuration
        val tables: MutableList<DBInsertList> = ArrayList(
            2
        )
        // Passes config.id as the key, so the rebuilt child rows point at the same parent row that
        // was just updated.
        addConfigurationLinks(tables, config, config.id)
        database.insert(tables)
    }

    /**
     * Drops all three tables. IF EXISTS makes each statement a no-op when a table is already gone,
     * so this can run on a partly created schema before create() is called again.
     */
    internal override fun empty() {
        database.execSQL(
            (
                "DROP TABLE IF EXISTS " +
                    "furniture_configuration"
                )
        )

        database.execSQL(
            (
                "DROP TABLE IF EXISTS " +
                    "furniture_configuration_accessory"
                )
        )

        database.execSQL(
            (
                "DROP TABLE IF EXISTS " +
                    "furniture_configuration_shade"
                )
        )
    }

    /**
     * Reads the single configuration row with the given id. The twenty data types line up one by
     * one with the twenty columns declared in create(), from _id through param_width. A missing id
     * should yield an empty result rather than an error.
     */
    override fun resultForConfiguration(configurationId: Long): DataResult {
        return database.query(
            SQLBuilder.createQuery(100)
                .selectColumns(
                    "furniture_configuration",
                    true
                )
                .from("furniture_configuration")
                .whereLong(
                    "furniture_configuration",
                    "_id",
                    configurationId
                )
                .toString(),
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.INT,
            DBResult.DataType.INT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT
        )
    }

    /**
     * Reads every accessory row of one configuration. The fourteen data types match the fourteen
     * named columns in the order they are listed, so adding a column means adding its type at the
     * same position.
     */
    override fun resultForAccessoryLinks(configurationId: Long): DataResult {
        return database.query(
            SQLBuilder.createQuery(150)
                .selectColumns(
                    "furniture_configuration_accessory",
                    true,
                    "relationship_id",
                    "accessory_id",
                    "parent_id",
                    "location_id",
                    "location_internal_id",
                    "location_internal_id_suffix",
                    "level",
                    "position_x",
                    "position_y",
                    "position_z",
                    "rotation_x",
                    "rotation_y",
                    "rotation_z",
                    "rotation_w"
                )
                .from("furniture_configuration_accessory")
                .whereLong(
                    "furniture_configuration_accessory",
                    "configuration_id",
                    configurationId
                )
                .toString(),
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING,
            DBResult.DataType.LONG,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT
        )
    }

    /**
     * Inserts a new configuration and its links, and writes the generated id back into config.id
     * before returning it.
     */
    override fun saveConfiguration(config: Configuration): Long {
        val tables: MutableList<DBInsertList> = ArrayList(
            1
        )
        tables.add(
            DBInsertList(
                "furniture_configuration",
                mutableListOf(getConfigContentValues(config, true))
            )
        )
        // The insert returns one entry per table in the list. Only one table is given here, so
        // entry 0 is the new row id.
        val configurationId = database.insert(tables)[0].toLong()
        // config.id must be set before the links are built, since callers such as
        // updateConfiguration later require a non-negative id.
        config.id = configurationId

        // Add the accessories and shades linked to the configuration
        val tables2: MutableList<DBInsertList> = ArrayList(
            2
        )
        // The child rows are inserted in a second call because their configuration_id only becomes
        // known after the first insert.
        addConfigurationLinks(tables2, config, configurationId)
        database.insert(tables2)
        return configurationId
    }

    /**
     * Returns true only if a row was removed. For example, an existing id deletes 1 row and gives
     * true, while an unknown id deletes 0 rows and gives false.
     */
    override fun deleteConfiguration(configId: Long): Boolean {
        var result = false
        // The delete runs inside runInTransaction, and the lambda stores the row-count check in
        // the captured result variable.
        runInTransaction {
            result = database.delete(
                "furniture_configuration",
                SQLBuilder.equalsLong(
                    "furniture_configuration",
                    "_id",
                    configId
                )
            ) > 0
        }
        return result
    }

    /**
     * Builds the column values of a configuration row. Optional model parts are written as null
     * when absent, and includeCreationDate controls whether created_at is included.
     */
    private fun getConfigContentValues(configuration: Configuration, includeCreationDate: Boolean): DBInsert {
        val values = DBInsert()
        // furniture_id is always written, so configuration.furniture() must be set.
        values.putLong("furniture_id", configuration.furniture().id())
        values.putLong(
            "predefined_project_origin_id",
            if (configuration.predefinedProjectOrigin != null) configuration.predefinedProjectOrigin!!.id() else null
        )
        // created_at is NOT NULL in the schema, so an insert must pass true here. Updates pass
        // false to keep the stored date.
        if (includeCreationDate) {
            values.putString(
                "created_at",
                DateFormats.formatDbDate(Date())
            )
        }

        // Objects positioning
        val transformations: Placement = configuration.transformations()
        values.putFloat("position_x", transformations.origin.x)
        values.putFloat("position_y", transformations.origin.y)
        values.putFloat("position_z", transformations.origin.z)
        // The four rotation columns are filled from the placement's tint channels in red, green,
        // blue, alpha order. The reader gets these back as the four FLOAT columns after the
        // positions.
        values.putFloat("rotation_x", transformations.tint.red)
        values.putFloat("rotation_y", transformations.tint.green)
        values.putFloat("rotation_z", transformations.tint.blue)
        values.putFloat("rotation_w", transformations.tint.alpha)

        // Theme
        val theme: Theme? = configuration.themeInstance().lastLoadedTheme().orNull()
        values.putLong(
            "theme_id",
            if (theme != null) theme.id() else null
        )
        val assemblyTheme: AssemblyTheme? = configuration.assemblyThemeInstance().lastLoadedTheme().orNull()
        values.putLong(
            "assembly_theme_id",
            if (assemblyTheme != null) assemblyTheme.id() else null
        )
        val variant: FurnitureVariant? = configuration.furniture().currentVariant().orNull()
        values.putLong(
            "variant_id",
            if (variant != null) variant.id() else null
        )
        // Parametric data is read only when hasParametricInformation() is true. Otherwise all six
        // param_ columns below are stored as null.
        val parametricInformation: ParametricInformation? =
            if (configuration.hasParametricInformation()) configuration.parametricInformation() else null
        // param_type is null either when there is no parametric information or when its type is
        // null. Otherwise it holds the type's serverValue().
        values.putString(
            "param_type",
            if (parametricInformation != null && parametricInformation.type != null)
                parametricInformation.type.serverValue()
            else
                null
        )
        values.putInteger(
            "param_count",
            if (parametricInformation != null) parametricInformation.doorPanelCount else null
        )
        values.putInteger(
            "param_door_width",
            if (parametricInformation != null)
                parametricInformation.fixedIndividualDoorWidth
            else
                null
        )
        values.putFloat(
            "param_depth",
            if (parametricInformation != null) parametricInformation.depth else null
        )
        values.putFloat(
            "param_height",
            if (parametricInformation != null) parametricInformation.height else null
        )
        values.putFloat(
            "param_width",
            if (parametricInformation != null) parametricInformation.width else null
        )
        return values
    }

    /**
     * Populates the given collection with the accessory and shade rows of the given configuration
     */
    private fun addConfigurationLinks(
        holders: MutableCollection<DBInsertList>,
        config: Configuration,
        configId: Long
    ) {
        // Accessories linked to the configuration
        val accessoryValues: MutableList<DBInsert> = ArrayList(
            2
        )
        // Builds one accessory row per entry of config.accessories(). Only the entry's value is
        // used, and its key is ignored.
        for ((_, accessory) in config.accessories()) {
            val values = DBInsert()
            values.putLong(
                "relationship_id",
                accessory.relationship().id()
            )
            values.putLong(
                "configuration_id",
                configId
            )
            values.putLong(
                "parent_id",
                accessory.relationship().location().parentId
            )
            values.putLong(
                "accessory_id",
                accessory.id()
            )
            values.putLong(
                "location_id",
                accessory.relationship().compatibility().targetId
            )
            // The location_internal_id and its optional suffix both come from the same first
            // target, read as an anchor. A missing suffix is stored as null.
            val anchor: PartInstance.PartTarget = accessory.relationship().location().firstTargetAsAnchor()

            // The accessory's local id is always tied to the anchor internal id from which it comes from
            values.putString("location_internal_id", anchor.targetForCompatibility())
            values.putString(
                "location_internal_id_suffix",
                anchor.suffix().orNull()
            )
            values.putLong(
                "level",
                accessory.relationship().location().level
            )

            // Accessory positioning
            val transformations: Placement = accessory.transformations()
            values.putFloat("position_x", transformations.origin.x)
            values.putFloat("position_y", transformations.origin.y)
            values.putFloat("position_z", transformations.origin.z)
            values.putFloat("rotation_x", transformations.tint.red)
            values.putFloat("rotation_y", transformations.tint.green)
            values.putFloat("rotation_z", transformations.tint.blue)
            values.putFloat("rotation_w", transformations.tint.alpha)
            accessoryValues.add(values)
        }
        // The accessory list is added even when it holds no rows, so holders always gains exactly
        // two entries: accessories first, then shades.
        holders.add(
            DBInsertList(
                "furniture_configuration_accessory",
                accessoryValues
            )
        )

        // Shades linked to this configuration
        val shadeValues: MutableList<DBInsert> = ArrayList(
            2
        )

        // foreach shade...
        for ((shadeCoverage, shade) in config.shades()) {
            val values = DBInsert()
            // The shade's coverage key supplies the parent id used to look up the parent's
            // InstanceState. That state provides the opaque and rotated flags stored below.
            val anchorParent: InstanceState = config.instanceState(shadeCoverage.location().parentId)

            values.putLong(
                "relationship_id",
                shade.relationship().id()
            )
            values.putLong(
                "configuration_id",
                configId
            )
            values.putLong(
                "shade_id",
                shade.id()
            )
            values.putLong(
                "zone_id",
                shade.relationship().compatibility().targetId
            )
            values.putString(
                "material_ids",
                Zone.materialIdsToString(
                    shade.relationship().location().targetsFor3D
                )
            )
            values.putLong(
                "parent_id",
                shade.relationship().location().parentId
            )
            // The opaque and rotated flags come from the parent instance, not from the shade.
            // Every shade under the same parent gets the same values.
            values.putBoolean(
                "opaque",
                anchorParent.isOpaque
            )
            values.putBoolean(
                "rotated",
                anchorParent.isRotated
            )
            // rotation_offset is computed by the configuration for this shade at save time and
            // stored as a plain float.
            values.putFloat(
                "rotation_offset",
                config.rotationOffset(shade)
            )
            shadeValues.add(values)
        }
        // For example, a configuration with three accessories and two shades leaves holders with
        // two lists, holding three and two rows.
        holders.add(
            DBInsertList(
                "furniture_configuration_shade",
                shadeValues
            )
        )
    }

    /**
     * Reads every shade row of one configuration. The eight data types match the eight named
     * columns in order, and the opaque and rotated values written as booleans are read back as
     * BOOLEAN.
     */
    override fun resultForShadeLinks(configurationId: Long): DataResult {
        return database.query(
            SQLBuilder.createQuery(250)
                .selectColumns(
                    "furniture_configuration_shade",
                    true,
                    "relationship_id",
                    "shade_id",
                    "zone_id",
                    "material_ids",
                    "parent_id",
                    "opaque",
                    "rotated",
                    "rotation_offset"
                )
                .from("furniture_configuration_shade")
                .whereLong(
                    "furniture_configuration_shade",
                    "configuration_id",
                    configurationId
                )
                .toString(),
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.LONG,
            DBResult.DataType.BOOLEAN,
            DBResult.DataType.BOOLEAN,
            DBResult.DataType.FLOAT
        )
    }
}
