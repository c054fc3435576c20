/*
 * Stores project captures in SQL tables and removes their image files. It creates and drops the
 * schema, turns capture objects into column-to-value rows for insert and update, and builds select
 * queries whose typed results are returned to the caller. The USER and WHITEPAGE capture kinds map
 * through captureTable and maskTable to parallel tables, and whitepage rows carry extra camera and
 * sensor columns after the shared ones. Masks live in separate tables keyed by capture_id and are
 * built from capture.id(), so mask rows are meaningful only once the capture carries the id of its
 * stored row. Projects are also linked to precomputed server capture ids and to furniture
 * configurations through small link tables.
 */
package app.cache.storage

import app.cache.schema.tables.UserCaptureQueries
import app.cache.schema.tables.WhitepageCaptureMaskQueries
import app.cache.schema.tables.WhitepageCaptureQueries
import app.capture.factory.EnvironmentData.CaptureSavingMode
import app.capture.factory.EnvironmentData
import app.configuration.DateFormats
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.datalayer.storage.CaptureStorage
import app.util.Pair2
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * Implements CaptureStorage over the capture-related tables. Every read and write goes through
 * database, and the table for each call is chosen from the capture kind by captureTable or
 * maskTable.
 */
class CaptureTableStorage(storageManager: StorageManager, dataLayer: DataLayer.DataLayerType?) :
    BaseStorage(storageManager, dataLayer), CaptureStorage {

    /**
     * Each child table points at project, a capture table or furniture_configuration with ON
     * DELETE CASCADE. When SQLite foreign key enforcement is on, deleting a project removes its
     * captures, and deleting a capture removes its masks through capture_id.
     */
    override fun create() {
        // The current camera pose (position, direction, up) and an original_* copy of it are
        // stored side by side, so the pose can be edited while the first one is kept.
        // original_photo is required; photo may be NULL.
        database.execSQL(
            "CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )"
        )

        database.execSQL(UserCaptureQueries.userCaptureSort)

        // CAPTURE MASK
        database.execSQL(
            "CREATE TABLE user_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES user_capture (_id) ON DELETE CASCADE )"
        )

        // capture_id is the filter used by deleteMask, queryMask and queryVerticalityFiles, which
        // this index serves.
        database.execSQL("CREATE INDEX user_capture_mask_capture_id_idx ON user_capture_mask(capture_id ASC)")

        // The first 25 columns repeat user_capture in the same order, and 13 whitepage columns
        // follow. The gravity and gyroscope columns are nullable because putWhitepageValues writes
        // null when those readings are absent.
        database.execSQL(
            "CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT,detected_page TEXT NOT NULL,cam_max_resolution_x INTEGER NOT NULL,cam_max_resolution_y INTEGER NOT NULL,focal_length_x REAL NOT NULL,focal_length_y REAL NOT NULL,sensor_size_x REAL NOT NULL,sensor_size_y REAL NOT NULL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )"
        )

        database.execSQL(WhitepageCaptureQueries.whitepageSort)

        database.execSQL(
            "CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES whitepage_capture (_id) ON DELETE CASCADE )"
        )

        database.execSQL(WhitepageCaptureMaskQueries.maskSort)

        // Link table between projects and furniture configurations, with both sides indexed below
        // for lookups in either direction.
        database.execSQL(
            "CREATE TABLE project_config_relationship (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,config_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (config_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
        )

        database.execSQL(
            "CREATE INDEX project_config_relationship_project_id_idx ON project_config_relationship(project_id ASC)"
        )

        database.execSQL(
            "CREATE INDEX project_config_relationship_config_id_idx ON project_config_relationship(config_id ASC)"
        )

        // Removing a link row also deletes the configuration it pointed to. A project delete that
        // cascades to these rows therefore takes its linked configurations with it.
        database.execSQL(
            "CREATE TRIGGER IF NOT EXISTS room_configuration_cleanup AFTER DELETE ON project_config_relationship BEGIN DELETE FROM furniture_configuration WHERE _id = old.config_id; END;"
        )

        // Written by linkConfigurations and read by queryRoom. Each row ties one project to one
        // furniture configuration.
        database.execSQL(
            "CREATE TABLE environment_room_3D (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,configuration_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
        )

        database.execSQL(
            "CREATE INDEX environment_room_3D_project_id_idx ON environment_room_3D(project_id ASC)"
        )

        // Works the same way as room_configuration_cleanup: dropping a room row deletes its
        // configuration_id row in furniture_configuration.
        database.execSQL(
            "CREATE TRIGGER IF NOT EXISTS room_environment_cleanup AFTER DELETE ON environment_room_3D BEGIN DELETE FROM furniture_configuration WHERE _id = old.configuration_id; END;"
        )

        // precomputed_capture_id has no foreign key, so any id can be stored here without a
        // matching local row.
        database.execSQL(
            "CREATE TABLE precomputed_capture (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,precomputed_capture_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )"
        )

        database.execSQL(
            "CREATE INDEX precomputed_capture_project_id_idx ON precomputed_capture(project_id ASC)"
        )
    }

    /**
     * parentId is a capture id, not a project id. Every mask row of that capture in the kind's
     * mask table is deleted.
     */
    override fun deleteMask(kind: BaseCapture.CaptureType, parentId: Long) {
        val table = maskTable(kind)
        database.delete(table, SQLBuilder.equalsLong(table, "capture_id", parentId))
    }

    /**
     * Drops the seven tables that create defines, then deletes the capture and mask directories on
     * disk so image files do not outlive their rows. IF EXISTS keeps repeated calls, or calls made
     * before create, from failing on a missing table.
     */
    override fun empty() {
        database.execSQL("DROP TABLE IF EXISTS " + "user_capture")
        database.execSQL("DROP TABLE IF EXISTS " + "user_capture_mask")
        database.execSQL("DROP TABLE IF EXISTS " + "whitepage_capture")
        database.execSQL("DROP TABLE IF EXISTS " + "whitepage_capture_mask")
        database.execSQL("DROP TABLE IF EXISTS " + "project_config_relationship")
        database.execSQL("DROP TABLE IF EXISTS " + "environment_room_3D")
        database.execSQL("DROP TABLE IF EXISTS " + "precomputed_capture")

        Model.files().delete(EnvironmentData.captureDirectory.absolutePath)
        Model.files().delete(EnvironmentData.captureMaskDirectory.absolutePath)
    }

    /**
     * Returns original_photo, photo and _id in that order for every capture of the project. The
     * three DataTypes passed to query must stay in that same order. photo can come back NULL.
     */
    override fun queryCaptureFiles(kind: BaseCapture.CaptureType, parentId: Long): DataResult {
        val table = captureTable(kind)
        val builder = SQLBuilder.createQuery(50)
        builder.selectColumns(table, true, "original_photo", "photo", "_id")
        builder.from(table)
        builder.whereLong(table, "project_id", parentId)
        val query = builder.toString()
        return database.query(
            query,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING,
            DBResult.DataType.LONG
        )
    }

    /**
     * Deletes one capture by _id. Its mask rows go with it through the capture_id cascade, but its
     * image files are not touched here.
     */
    override fun deleteCapture(kind: BaseCapture.CaptureType, captureId: Long) {
        val table = captureTable(kind)
        database.delete(table, SQLBuilder.equalsLong(table, "_id", captureId))
    }

    /**
     * Returns one LONG column holding the precomputed capture ids linked to the project by
     * linkServerCaptures.
     */
    override fun queryServerCapture(parentId: Long): DataResult {
        val builder = SQLBuilder.createQuery(50)
        builder.selectColumns("precomputed_capture", false, "precomputed_capture_id")
        builder.from("precomputed_capture")
        builder.whereLong("precomputed_capture", "project_id", parentId)
        val query = builder.toString()
        return database.query(query, DBResult.DataType.LONG)
    }

    /**
     * Each pair is (project id, precomputed capture id) and becomes one row. For example, [(5,
     * 900), (5, 901)] inserts two rows for project 5. All rows go to the database in a single
     * TableRows batch, and the List<Long> from database.insert is returned.
     */
    override fun linkServerCaptures(serverCapturesByProject: List<Pair2<Long, Long>>): List<Long> {
        val values = ArrayList<TypedValues>()
        val tableRows = ArrayList<TableRows>(2)

        serverCapturesByProject.forEach {
            values += TypedValues().apply {
                putLong("project_id", it.first)
                putLong("precomputed_capture_id", it.second)
            }
        }
        tableRows += TableRows(
            "precomputed_capture",
            values
        )
        return database.insert(tableRows)
    }

    // Builds the mask row of a capture, absent when the mask is not valid
    fun maskValues(capture: BaseCapture): Optional<TypedValues> {
        val mask = capture.mask()
        // mask_file and mask_vector are NOT NULL in the mask tables, so only a valid mask builds a
        // row. The get() calls on the image and string run only inside this branch.
        val values = if (mask.isValid) TypedValues().apply {
            putLong("capture_id", capture.id())
            putString("mask_file", mask.maskAsImage.get())
            putString("mask_vector", mask.maskAsString.get())
        } else null

        return Optional.fromNullable(values)
    }

    // CAPTURE INSERTIONS START
    override fun insertCaptures(kind: BaseCapture.CaptureType, captures: Set<BaseCapture>, parentId: Long): List<Long> {
        val values = ArrayList<TypedValues>(captures.size)
        val tableRows = ArrayList<TableRows>(1)

        captures.forEach {
            values += TypedValues().apply {
                val date = it.date()
                putString("created_at", if (date.isPresent) DateFormats.formatDbDate(it.date().get()) else null)
                putLong("project_id", parentId)
                putString("photo", it.photo.orNull())
                putString("original_photo", it.originalPhoto.get())
                putFloat("fov", it.fov)
                putFloat("position_x", it.cameraPosition.x)
                putFloat("position_y", it.cameraPosition.y)
                putFloat("position_z", it.cameraPosition.z)
                putFloat("direction_x", it.cameraDirection.x)
                putFloat("direction_y", it.cameraDirection.y)
                putFloat("direction_z", it.cameraDirection.z)
                putFloat("up_x", it.cameraUp.x)
                putFloat("up_y", it.cameraUp.y)
                putFloat("up_z", it.cameraUp.z)
                putFloat("original_position_x", it.originalCameraPosition.x)
                putFloat("original_position_y", it.originalCameraPosition.y)
                putFloat("original_position_z", it.originalCameraPosition.z)
                putFloat("original_direction_x", it.originalCameraDirection.x)
                putFloat("original_direction_y", it.originalCameraDirection.y)
                putFloat("original_direction_z", it.originalCameraDirection.z)
                putFloat("original_up_x", it.originalCameraUp.x)
                putFloat("original_up_y", it.originalCameraUp.y)
                putFloat("original_up_z", it.originalCameraUp.z)
                putString("lines", it.lines().orNull())

                // With kind WHITEPAGE, each capture is cast to WhitePageCapture. Every element of
                // the set must then be that class, or the cast throws ClassCastException.
                if (kind == BaseCapture.CaptureType.WHITEPAGE) {
                    putWhitepageValues(this, it as WhitePageCapture)
                }
            }
        }

        tableRows += TableRows(
            captureTable(kind),
            values
        )

        // A single TableRows entry holds one row per capture; an empty set yields an empty row
        // list.
        return database.insert(tableRows)
    }

    /**
     * Captures whose mask is not valid are skipped. The rows handed to insert can therefore be
     * fewer than the captures, and positions in the result do not line up with the set.
     */
    override fun insertMasks(kind: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long> {
        val values = ArrayList<TypedValues>(captures.size)
        val tableRows = ArrayList<TableRows>(1)

        captures.forEach {
            val maskValues = maskValues(it)
            if (maskValues.isPresent) {
                values += maskValues.get()
            }
        }

        tableRows += TableRows(
            maskTable(kind),
            values
        )
        return database.insert(tableRows)
    }
    // CAPTURE INSERTIONS END

    override fun queryMask(captureType: BaseCapture.CaptureType, parentId: Long): DataResult {
        val table = maskTable(captureType)
        val builder = SQLBuilder.createQuery(50)
        builder.selectColumns(table, true)
        builder.from(table)
        builder.whereLong(table, "capture_id", parentId)
        val query = builder.toString()
        return database.query(
            query,
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.FILE,
            DBResult.DataType.STRING
        )
    }

    /**
     * Only USER and WHITEPAGE have mask tables; any other CaptureType throws
     * IllegalArgumentException.
     */
    fun maskTable(kind: BaseCapture.CaptureType): String {
        return when (kind) {
            BaseCapture.CaptureType.USER -> "user_capture_mask"
            BaseCapture.CaptureType.WHITEPAGE -> "whitepage_capture_mask"
            else -> throw IllegalArgumentException("Unsupported capture type : $kind")
        }
    }

    /**
     * id is a project id. Returns the configuration_id of each environment_room_3D row linked to
     * it by linkConfigurations.
     */
    override fun queryRoom(id: Long): DataResult {
        val table = "environment_room_3D"
        val builder = SQLBuilder.createQuery(50)
        builder.selectColumns(table, true, "configuration_id")
        builder.from(table)
        builder.whereLong(table, "project_id", id)
        val query = builder.toString()
        return database.query(query, DBResult.DataType.LONG)
    }

    /**
     * Collects the columns of every requested saving mode into one row, then runs a single UPDATE
     * on the capture's table where _id equals capture.id(). For example, updateCapture(c, LINES,
     * PHOTO) writes lines and photo, then deletes the file named by photoToDelete.
     */
    override fun updateCapture(capture: BaseCapture, vararg savingModes: CaptureSavingMode) {
        val values = TypedValues()
        val rawValues = ArrayList<TypedValues>(1)
        val tableRows = ArrayList<TableRows>(1)
        // Set when a photo column changes, so the replaced photo file can be removed
        var photoChanged = false

        for (mode in savingModes) {
            when (mode) {
                // Rewrites both the current and the original pose. For whitepage captures it also
                // rewrites every whitepage-specific column through putWhitepageValues.
                CaptureSavingMode.CAMERA_PARAMETERS -> {
                    values.putFloat("up_x", capture.cameraUp.x)
                    values.putFloat("original_up_x", capture.originalCameraUp.x)
                    values.putFloat("up_y", capture.cameraUp.y)
                    values.putFloat("original_up_y", capture.originalCameraUp.y)
                    values.putFloat("up_z", capture.cameraUp.z)
                    values.putFloat("original_up_z", capture.originalCameraUp.z)
                    values.putFloat("position_x", capture.cameraPosition.x)
                    values.putFloat("original_position_x", capture.originalCameraPosition.x)
                    values.putFloat("position_y", capture.cameraPosition.y)
                    values.putFloat("original_position_y", capture.originalCameraPosition.y)
                    values.putFloat("position_z", capture.cameraPosition.z)
                    values.putFloat("original_position_z", capture.originalCameraPosition.z)
                    values.putFloat("direction_x", capture.cameraDirection.x)
                    values.putFloat("original_direction_x", capture.originalCameraDirection.x)
                    values.putFloat("direction_y", capture.cameraDirection.y)
                    values.putFloat("original_direction_y", capture.originalCameraDirection.y)
                    values.putFloat("direction_z", capture.cameraDirection.z)
                    values.putFloat("original_direction_z", capture.originalCameraDirection.z)
                    if (capture.type() == BaseCapture.CaptureType.WHITEPAGE) {
                        putWhitepageValues(values, capture as WhitePageCapture)
                    }
                }
                // lines is nullable, so an absent value clears the stored lines.
                CaptureSavingMode.LINES -> {
                    values.putString("lines", capture.lines().orNull())
                }
                // Along with the original photo, this mode rewrites fov and, for whitepage
                // captures, the focal length and sensor size columns.
                CaptureSavingMode.ORIGINAL_PHOTO -> {
                    values.putString("original_photo", capture.originalPhoto.orNull())
                    values.putFloat("fov", capture.fov)
                    if (capture.type() == BaseCapture.CaptureType.WHITEPAGE) {
                        val whitePageCapture = capture as WhitePageCapture
                        values.putFloat("focal_length_x", whitePageCapture.focalLength().x)
                        values.putFloat("focal_length_y", whitePageCapture.focalLength().y)
                        values.putFloat("focal_length_x", whitePageCapture.focalLength().x)
                        values.putFloat("focal_length_y", whitePageCapture.focalLength().y)
                        values.putFloat("sensor_size_x", whitePageCapture.sensorSize().x)
                        values.putFloat("sensor_size_y", whitePageCapture.sensorSize().y)
                    }
                    photoChanged = true
                }
                CaptureSavingMode.PHOTO -> {
                    values.putString("photo", capture.photo.orNull())
                    photoChanged = true
                }
                // Writes only the current pose and leaves the original_* columns as they were.
                // When combined with CAMERA_PARAMETERS, both modes write the same current values,
                // so the stored pose is the same in either order.
                CaptureSavingMode.VERTICALITY -> {
                    values.putFloat("up_x", capture.cameraUp.x)
                    values.putFloat("up_y", capture.cameraUp.y)
                    values.putFloat("up_z", capture.cameraUp.z)
                    values.putFloat("position_x", capture.cameraPosition.x)
                    values.putFloat("position_y", capture.cameraPosition.y)
                    values.putFloat("position_z", capture.cameraPosition.z)
                    values.putFloat("direction_x", capture.cameraDirection.x)
                    values.putFloat("direction_y", capture.cameraDirection.y)
                    values.putFloat("direction_z", capture.cameraDirection.z)
                }
                else -> throw IllegalArgumentException("Unknown capture saving mode : $mode")
            }
        }

        rawValues += values
        val table = captureTable(capture.type())
        tableRows += TableRows(table, rawValues)
        database.update(tableRows, SQLBuilder.equalsLong(table, "_id", capture.id()))

        // The old photo file is removed only after the row update, and only when a photo mode ran
        // and a file is pending. The pending value is cleared so a later call does not try to
        // delete it again.
        if (photoChanged) {
            if (capture.photoToDelete().isPresent) {
                Model.files().deleteIfExist(capture.photoToDelete())
                capture.setPhotoToDelete(Optional.absent())
            }
        }
    }

    /**
     * Shared by insertCaptures and the CAMERA_PARAMETERS mode of updateCapture. An absent gravity
     * or gyroscope reading writes null to all three of its columns.
     */
    fun putWhitepageValues(values: TypedValues, capture: WhitePageCapture) {
        values.putString("detected_page", capture.detectedPage())
        values.putInteger("cam_max_resolution_x", capture.maxCameraResolution().x)
        values.putInteger("cam_max_resolution_y", capture.maxCameraResolution().y)
        values.putFloat("focal_length_x", capture.focalLength().x)
        values.putFloat("focal_length_y", capture.focalLength().y)
        values.putFloat("sensor_size_x", capture.sensorSize().x)
        values.putFloat("sensor_size_y", capture.sensorSize().y)
        val gravity = capture.gravity()
        values.putFloat("gravity_x", if (gravity.isPresent) gravity.get().x else null)
        values.putFloat("gravity_y", if (gravity.isPresent) gravity.get().y else null)
        values.putFloat("gravity_z", if (gravity.isPresent) gravity.get().z else null)
        val gyroscope = capture.gyroscope()
        values.putFloat("gyroscope_x", if (gyroscope.isPresent) gyroscope.get().x else null)
        values.putFloat("gyroscope_y", if (gyroscope.isPresent) gyroscope.get().y else null)
        values.putFloat("gyroscope_z", if (gyroscope.isPresent) gyroscope.get().z else null)
    }

    /**
     * The type list below matches, one for one, the column order of the CREATE TABLE statements in
     * create: 25 shared columns, plus 13 more for whitepage, 38 in all. A column added to create
     * needs its type added here at the same position.
     */
    override fun queryCaptures(kind: BaseCapture.CaptureType, parentId: Long): DataResult {
        val table = captureTable(kind)
        val builder = SQLBuilder.createQuery(50)
        builder.selectColumns(table, true)
        builder.from(table)
        builder.whereLong(table, "project_id", parentId)

        val types = mutableListOf(
            // SELECT ID
            DBResult.DataType.LONG,
            // SELECT DATE
            DBResult.DataType.STRING,
            // SELECT PROJECT ID
            DBResult.DataType.LONG,
            // SELECT ORIGINAL PHOTO
            DBResult.DataType.FILE,
            // SELECT PHOTO
            DBResult.DataType.FILE,
            // SELECTED FOV
            DBResult.DataType.FLOAT,
            // SELECTED CAMERA POSITION
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            // SELECTED CAMERA DIRECTION
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            // SELECTED CAMERA UP
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            // SELECTED ORIGINAL CAMERA POSITION
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            // SELECTED ORIGINAL CAMERA DIRECTION
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            // SELECTED ORIGINAL CAMERA UP
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.FLOAT,
            DBResult.DataType.STRING  // SELECTED LINES
        )

        // These 13 types follow the order of the whitepage-only columns after lines in
        // whitepage_capture.
        if (kind == BaseCapture.CaptureType.WHITEPAGE) {
            types.addAll(
                listOf(
                    DBResult.DataType.STRING,  // SELECTED PAGE NAME
                    DBResult.DataType.INT,     // SELECTED CAMERA RESOLUTION X
                    DBResult.DataType.INT,     // SELECTED CAMERA RESOLUTION Y
                    DBResult.DataType.FLOAT,   // SELECTED CAMERA FOCAL LENGTH X
                    DBResult.DataType.FLOAT,   // SELECTED CAMERA FOCAL LENGTH Y
                    DBResult.DataType.FLOAT,   // SELECTED CAMERA SENSOR SIZE X
                    DBResult.DataType.FLOAT,   // SELECTED CAMERA SENSOR SIZE Y
                    DBResult.DataType.FLOAT,   // SELECTED GRAVITY X
                    DBResult.DataType.FLOAT,   // SELECTED GRAVITY Y
                    DBResult.DataType.FLOAT,   // SELECTED GRAVITY Z
                    DBResult.DataType.FLOAT,   // SELECTED GYROSCOPE X
                    DBResult.DataType.FLOAT,   // SELECTED GYROSCOPE Y
                    DBResult.DataType.FLOAT    // SELECTED GYROSCOPE Z
                )
            )
        }

        val query = builder.toString()
        return database.query(query, *types.toTypedArray())
    }

    /**
     * The row is chosen by the mask's own id from capture.mask().id(), while the values written
     * include capture_id taken from capture.id().
     */
    override fun updateMask(capture: BaseCapture) {
        val rawValues = ArrayList<TypedValues>(1)
        val tableRows = ArrayList<TableRows>(1)

        val maskValues = maskValues(capture)
        if (maskValues.isPresent) {
            rawValues += maskValues.get()
        }

        val table = maskTable(capture.type())
        tableRows += TableRows(
            table,
            rawValues
        )

        val clause = SQLBuilder.equalsLong(table, "_id", capture.mask().id())

        database.update(tableRows, clause)
    }

    /**
     * Each pair is (project id, configuration id) and becomes one environment_room_3D row. Unlike
     * linkServerCaptures, the result of insert is not returned.
     */
    override fun linkConfigurations(roomsByProject: List<Pair2<Long, Long>>) {
        val values = ArrayList<TypedValues>(1)
        val tableRows = ArrayList<TableRows>(2)

        roomsByProject.forEach {
            values += TypedValues().apply {
                putLong("project_id", it.first)
                putLong("configuration_id", it.second)
            }
        }
        tableRows += TableRows("environment_room_3D", values)
        database.insert(tableRows)
    }

    // MASK FILE HANDLE START
    override fun queryVerticalityFiles(kind: BaseCapture.CaptureType, captureIds: List<Long>): DataResult {
        val table = maskTable(kind)
        val builder = SQLBuilder.createQuery(50)
        builder.selectColumns(table, true, "mask_file")
        builder.from(table)
        builder.whereIn(table, "capture_id", captureIds)
        val query = builder.toString()
        return database.query(query, DBResult.DataType.STRING)
    }
    // MASK FILE HANDLE END

    fun captureTable(kind: BaseCapture.CaptureType): String {
        return when (kind) {
            BaseCapture.CaptureType.USER -> "user_capture"
            BaseCapture.CaptureType.WHITEPAGE -> "whitepage_capture"
            else -> throw IllegalArgumentException("Unsupported capture type : $kind")
        }
    }
}
