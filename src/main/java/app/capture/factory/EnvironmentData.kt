/*
 * Stores and reloads the capture environment of each project through the capture storage of the
 * database provider. createEnvironment writes a new project's environment according to its type: a
 * room configuration link, a server capture link, or inserted user and white page captures with
 * their masks. fillEnvironment works the other way for loaded projects: it reads rooms, server
 * captures and capture rows back into each project and returns the ids of projects it could not
 * complete. Masks, lines and other capture fields are written later through saveCaptureMask,
 * saveCaptureLines and updateBaseCapture, and the last of these is also offered as a background
 * Completable. getEnvironmentFiles collects the file paths held by a project's user and white page
 * captures.
 */
package app.capture.factory

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture.CaptureType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import app.datalayer.AppSession
import app.datalayer.CaptureParts
import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.storage.CaptureStorage
import app.configuration.DateFormats
import app.exception.MessageException
import app.download.DocumentFiles
import app.function.BiFunction
import app.geometry.CaptureLines
import app.geometry.FloatPoint
import app.geometry.IntPoint
import app.geometry.TextPair
import app.geometry.Vector32
import app.util.Pair2
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.sql.SQLDataException
import java.text.ParseException
import java.util.ArrayList
import java.util.Date

/**
 * Uses the storage and instance inherited from DataLayerComponent. The storage supplies the
 * capture store, and the instance supplies the configuration and server capture data it delegates
 * to.
 */
class EnvironmentData(instance: DataLayer) : DataLayerComponent(instance), CaptureParts {
    /** A server capture read from the catalog cache gets its photo from its documents. */
    override fun link(capture: ServerCapture) = AppSession.current().register(capture)

    /** The capture keeps the category it was read under as its parent; nothing else holds its categories. */
    override fun linkCategories(capture: ServerCapture, categoriesById: Map<Long, Category>) {}

    /**
     * The copy is taken when this method is called, not on subscription. Nothing is written until
     * the returned Completable is subscribed, and the write then runs on the computation
     * scheduler. Any exception from updateBaseCapture reaches the subscriber as an error.
     */
    fun updateBaseCaptureAsync(
        capture: BaseCapture,
        savingModes: Array<CaptureSavingMode>
    ): Completable {
        // The copy is saved so later changes to the capture do not race with the background save
        val captureCopy = capture.copy()
        return Completable.fromAction {
            updateBaseCapture(captureCopy, *savingModes)
        }.subscribeOn(Schedulers.computation())
    }

    /**
     * These values are passed straight to updateCapture to choose which parts of a capture are
     * written. Inside this class only LINES is chosen directly; the other values come from
     * callers.
     */
    enum class CaptureSavingMode {
        CAMERA_PARAMETERS, LINES, ORIGINAL_PHOTO, PHOTO, VERTICALITY
    }

    /**
     * Fetched again from the database provider on each access rather than cached in a field.
     */
    private val provider: CaptureStorage
        get() = storage.databaseProvider().captureStorage()

    /**
     * The type is force-unwrapped, so an environment without a type fails with a
     * NullPointerException. An empty environment of any type writes nothing. Types not listed
     * below are ignored.
     */
    fun createEnvironment(
        environment: EnvironmentManager,
        projectId: Long
    ) {
        when (environment.type()!!) {
            EnvironmentType.ROOM_3D -> if (!environment.room().isEmpty) {
                // The configuration is saved first, and the value it returns is linked to the
                // project as one pair.
                provider.linkConfigurations(
                    listOf(
                        Pair2(
                            projectId,
                            instance.configurationData().saveConfiguration(
                                environment.room().configuration()
                            )
                        )
                    )
                )
            }
            EnvironmentType.SERVER_CAPTURE -> if (!environment.serverCaptures().isEmpty) {
                // The server capture container is not empty here, so its single capture is read
                // with get().
                val serverCapture = environment.serverCaptures().capture().get()
                val save = provider.linkServerCaptures(
                    listOf(
                        Pair2(projectId, serverCapture.id())
                    )
                )
                // Linking succeeds only when the first returned value is zero or more. For
                // example, an empty result or [-1] falls through to the MessageException.
                if (!save.isEmpty() && save[0] >= 0) return
                throw MessageException("Cannot link server capture")
            }
            // A user capture project may also hold one white page capture, and it is stored after
            // the user captures.
            EnvironmentType.USER_CAPTURE -> {
                if (!environment.userCaptures().isEmpty) {
                    createCaptureEnvironment(
                        BaseCapture.CaptureType.USER,
                        environment.userCaptures().all(), projectId
                    )
                }
                if (!environment.whitePageCaptures().isEmpty) {
                    val capture = environment.whitePageCaptures().capture().get()
                    createCaptureEnvironment(
                        BaseCapture.CaptureType.WHITEPAGE,
                        setOf(capture), projectId
                    )
                }
            }
            EnvironmentType.WHITEPAGE_CAPTURE -> if (!environment.whitePageCaptures().isEmpty) {
                val capture = environment.whitePageCaptures().capture().get()
                createCaptureEnvironment(
                    BaseCapture.CaptureType.WHITEPAGE,
                    setOf(capture), projectId
                )
            }
            else -> Unit
        }
    }

    /**
     * Inserts the captures as one batch and then writes the returned ids back onto the capture
     * objects.
     */
    private fun createCaptureEnvironment(
        type: CaptureType,
        captures: Set<BaseCapture>,
        projectId: Long
    ) {
        val ids: List<Long> = provider.insertCaptures(type, captures, projectId)
        // A count mismatch throws before any id is set on the captures, so they keep their old
        // ids.
        if (ids.size != captures.size) throw MessageException("Error during capture saving !")
        var i = 0
        // Ids are handed out in the set's iteration order, so the i-th id returned by
        // insertCaptures goes to the i-th capture the loop visits.
        for (capture in captures) {
            capture.setId(ids[i++])
        }
        // Masks are inserted only after the captures carry their new ids.
        provider.insertMasks(type, captures)
    }

    /**
     * Replaces the capture's mask in place and then deletes, inserts or updates its stored row
     * inside one transaction.
     */
    fun saveCaptureMask(capture: BaseCapture, mask: TextPair) {
        val maskData = capture.mask()
        try {
            storage.databaseProvider().runInTransaction {
                maskData.cleanMask()
                // A null or empty string from the incoming pair leaves the mask string absent.
                maskData.maskAsString =
                    if (mask.maskAsString.isNullOrEmpty()) Optional.absent()
                    else Optional.of(mask.maskAsString)
                // The image is kept only when the incoming pair carries one; a null image leaves
                // it absent.
                maskData.maskAsImage =
                    if (maskData.maskAsString != null && mask.maskAsImage != null) Optional.of(mask.maskAsImage)
                    else Optional.absent()
                // An invalid mask has its row removed. A valid mask with an id of zero or less is
                // new, so it is inserted and takes the first returned id. Any other mask updates
                // its existing row.
                if (!maskData.isValid) {
                    provider.deleteMask(capture.type(), capture.id())
                } else if (maskData.id() <= 0) {
                    maskData.setId(provider.insertMasks(capture.type(), setOf(capture))[0])
                } else {
                    provider.updateMask(capture)
                }
            }
        } catch (e: Exception) {
            // If anything in the transaction fails, the mask row is deleted outside the
            // transaction and the exception is rethrown. The in-memory mask keeps the values
            // already set on it.
            provider.deleteMask(capture.type(), capture.id())
            throw e
        }
    }

    fun saveCaptureLines(capture: BaseCapture, lines: CaptureLines) {
        storage.databaseProvider().runInTransaction {
            // Null or empty text stores absent lines. Only the LINES part of the capture row is
            // then updated.
            capture.setLines(if (lines.text?.isEmpty() == false) Optional.of(lines.text) else Optional.absent())
            provider.updateCapture(capture, CaptureSavingMode.LINES)
        }
    }

    /**
     * Returns the user capture files first, followed by the white page capture files, in one list.
     */
    fun getEnvironmentFiles(projectId: Long): List<File> {
        val captureFiles = getCaptureFiles(
            BaseCapture.CaptureType.USER,
            projectId
        )
        captureFiles.addAll(
            getCaptureFiles(
                BaseCapture.CaptureType.WHITEPAGE,
                projectId
            )
        )
        return captureFiles
    }

    /**
     * Each project gets three flags: room, server capture and captures. A flag is true when its
     * check does not apply to the project's type. A project id is added once if any flag is false.
     * For example, a server capture project with no link row sets only serverCaptureLoaded to
     * false, and its id is returned.
     */
    fun fillEnvironment(projects: List<Project>): List<Long> {
        val failedIds: MutableList<Long> = ArrayList()
        for (project in projects) {
            var configurationLoaded: Boolean
            if (project.environment().type() != EnvironmentType.ROOM_3D) {
                configurationLoaded = true
            } else {
                // Only the first room row is read, and its column 0 is the configuration id. A
                // null column reads as 0.
                provider.queryRoom(project.id()).use { cursor ->
                    if (cursor.moveToNext()) {
                        try {
                            val configuration: Optional<Configuration> =
                                instance.configurationData()
                                    .getConfiguration(cursor.asLongOrZero(0))
                            if (configuration.isPresent) {
                                project.addConfiguration(configuration.get())
                                configurationLoaded = true
                            } else {
                                configurationLoaded = false
                            }
                        } catch (e: SQLDataException) {
                            // A SQLDataException from loading the configuration marks the room as
                            // not loaded instead of propagating.
                            configurationLoaded = false
                        }
                    } else configurationLoaded = false
                }
            }
            var serverCaptureLoaded: Boolean
            if (project.environment().type() != EnvironmentType.SERVER_CAPTURE) {
                serverCaptureLoaded = true
            } else {
                // Declared as a var so the cursor lambda can assign the linked id from the first
                // row, if there is one.
                var serverCaptureId: Optional<Long> = Optional.absent()
                provider.queryServerCapture(project.id()).use { cursor ->
                    if (cursor.moveToNext()) {
                        serverCaptureId = cursor.asOptLong(0)
                    }
                }
                var serverCapture: Optional<ServerCapture> = Optional.absent()
                if (serverCaptureId.isPresent) {
                    val serverCaptureData = instance.serverCaptureData()
                    // Looks up that single server capture by id and extracts the first row, using
                    // an empty category map and fresh temporary data.
                    val capture = instance.serverCaptures().resultsFor(
                        Optional.of(serverCaptureId.get()), Optional.absent(), SortingOrder.NAME_ASC
                    ).use { cursor ->
                        if (cursor.moveToNext()) {
                            serverCaptureData
                                .extractServerCapture(
                                    cursor,
                                    mapOf(), ServerCapture.ServerCaptureTempData()
                                )
                        } else null
                    }
                    serverCapture = Optional.fromNullable(capture)
                }
                if (!serverCapture.isPresent) {
                    serverCaptureLoaded = false
                } else {
                    // The project is given the capture only when one was found; otherwise the flag
                    // alone records the failure.
                    project.environment().serverCaptures().set(serverCapture)
                    serverCaptureLoaded = true
                }
            }
            var capturesLoaded: Boolean
            // capturesLoaded stays false only if getCaptureList throws a MessageException; any other
            // exception from it propagates out of fillEnvironment.
            if (project.environment().type() == EnvironmentType.USER_CAPTURE) {
                // The flag is set to false before the call, so a MessageException leaves it false.
                // The user captures are added only after getCaptureList returns.
                capturesLoaded = false
                try {
                    project.environment().userCaptures().add(
                        getCaptureList(
                            project, BaseCapture.CaptureType.USER,
                            BiFunction<Long, Optional<Date>, UserCapture> { id, updateDate -> UserCapture(id, updateDate) }
                        )
                    )
                    capturesLoaded = true
                } catch (e: MessageException) {
                }
            } else capturesLoaded = true
            // For white page projects capturesLoaded was already set to true by the else branch above,
            // and a list that is not exactly one capture, or a MessageException, marks the project failed.
            if (project.environment().type() == EnvironmentType.WHITEPAGE_CAPTURE) {
                try {
                    val captures = getCaptureList(
                        project, BaseCapture.CaptureType.WHITEPAGE,
                        BiFunction<Long, Optional<Date>, WhitePageCapture> { id, updateDate -> WhitePageCapture(id, updateDate) }
                    )
                    // getCaptureList never returns an empty list, so this catches two or more
                    // white page captures. In that case nothing is set on the project.
                    if (captures.size != 1) capturesLoaded = false
                    else {
                        project.environment()
                            .whitePageCaptures()
                            .set(captures[0])
                    }
                } catch (e: MessageException) {
                    // Any white page capture already on the project is cleared, so a failed
                    // project does not keep one.
                    project.environment().whitePageCaptures().clear()
                    capturesLoaded = false
                }
            }
            if (!(configurationLoaded.and(serverCaptureLoaded).and(capturesLoaded))) failedIds.add(project.id())
        }
        return failedIds
    }

    /**
     * Reads a project's capture rows into new captures built by captureCreator. Rows without an
     * original photo are deleted from storage and skipped, together with their masks. Column 0
     * holds the id, column 1 the update date, columns 3 to 24 the photos, camera values and lines,
     * and columns 25 to 37 the white-page-only values.
     */
    private fun <T : BaseCapture> getCaptureList(
        project: Project,
        captureType: CaptureType, captureCreator: BiFunction<Long, Optional<Date>, T>
    ): MutableList<T> {
        val captures: MutableList<T> = ArrayList()
        provider.queryCaptures(captureType, project.id()).use { cursor ->
            while (cursor.moveToNext()) {
                val capture: T
                val date: Date
                try {
                    // A date that cannot be parsed stops the whole load with a MessageException
                    // that names the project.
                    date = DateFormats.parseDbDate(cursor.asStringOrEmpty(1))
                    capture = captureCreator.apply(
                        cursor.asLongOrZero(0),
                        Optional.of<Date>(date)
                    )
                } catch (exception: ParseException) {
                    throw MessageException("Cannot retrieve the update date for project " + project.id())
                }
                val isValid: Boolean
                val originalPhotoFile = cursor.asOptFile(3)
                // Whether the original photo column is present decides if the row is kept. The
                // photo in column 4 may still be absent.
                if (originalPhotoFile.isPresent) {
                    capture.setOriginalPhoto(Optional.of(originalPhotoFile.get().absolutePath))
                    val photoFile = cursor.asOptFile(4)
                    capture.setPhoto(
                        if (photoFile
                                .isPresent
                        ) Optional.of(photoFile.get().absolutePath) else Optional.absent()
                    )
                    // Missing numeric camera columns are read as zero instead of failing.
                    capture.setFov(cursor.asFloatOrZero(5))
                    capture.setCameraPosition(
                        Vector32(
                            cursor.asFloatOrZero(6),
                            cursor.asFloatOrZero(7), cursor.asFloatOrZero(8)
                        )
                    )
                    capture.setCameraDirection(
                        Vector32(
                            cursor.asFloatOrZero(9),
                            cursor.asFloatOrZero(10), cursor.asFloatOrZero(11)
                        )
                    )
                    capture.setCameraUp(
                        Vector32(
                            cursor.asFloatOrZero(12),
                            cursor.asFloatOrZero(13), cursor.asFloatOrZero(14)
                        )
                    )
                    capture.setOriginalCameraPosition(
                        Vector32(
                            cursor.asFloatOrZero(15),
                            cursor.asFloatOrZero(16), cursor.asFloatOrZero(17)
                        )
                    )
                    capture.setOriginalCameraDirection(
                        Vector32(
                            cursor.asFloatOrZero(18),
                            cursor.asFloatOrZero(19), cursor.asFloatOrZero(20)
                        )
                    )
                    capture.setOriginalCameraUp(
                        Vector32(
                            cursor.asFloatOrZero(21),
                            cursor.asFloatOrZero(22), cursor.asFloatOrZero(23)
                        )
                    )
                    capture.setLines(cursor.asOptString(24))
                    if (captureType == BaseCapture.CaptureType.WHITEPAGE) {
                        // The cast holds because the white page caller's captureCreator builds
                        // WhitePageCapture objects.
                        val whitepage = capture as WhitePageCapture
                        whitepage.setDetectedPage(cursor.asStringOrEmpty(25))
                        whitepage.setCameraInfo(
                            IntPoint(cursor.asIntOrZero(26), cursor.asIntOrZero(27)),
                            FloatPoint(
                                cursor.asFloatOrZero(28),
                                cursor.asFloatOrZero(29)
                            ),
                            FloatPoint(cursor.asFloatOrZero(30), cursor.asFloatOrZero(31))
                        )
                        val gravityX = cursor.asFloatOrNull(32)
                        val gravityY = cursor.asFloatOrNull(33)
                        val gravityZ = cursor.asFloatOrNull(34)
                        // Gravity is set only when all three axes are non-null. For example, x and
                        // y present with z null gives an absent gravity. Gyroscope follows the
                        // same rule below.
                        whitepage.setGravity(
                            if ((gravityX != null && gravityY != null && gravityZ != null)) Optional.of(
                                Vector32(
                                    gravityX,
                                    gravityY,
                                    gravityZ
                                )
                            )
                            else Optional.absent()
                        )
                        val gyroscopeX = cursor.asFloatOrNull(35)
                        val gyroscopeY = cursor.asFloatOrNull(36)
                        val gyroscopeZ = cursor.asFloatOrNull(37)
                        whitepage.setGyroscope(
                            if ((gyroscopeX != null && gyroscopeY != null && gyroscopeZ != null)) Optional.of(
                                Vector32(
                                    gyroscopeX,
                                    gyroscopeY,
                                    gyroscopeZ
                                )
                            )
                            else Optional.absent()
                        )
                    }
                    isValid = true
                } else {
                    // If capture has no original photo, delete it
                    provider.deleteCapture(captureType, cursor.asLongOrZero(0))
                    isValid = false
                }
                // The mask lookup runs for dropped captures too, so their mask rows can be
                // removed.
                provider.queryMask(captureType, capture.id()).use { maskCursor ->
                    if (maskCursor.moveToNext()) {
                        val maskFile = maskCursor.asOptFile(2)
                        // Only the first mask row counts. A kept capture takes the mask path and
                        // column 3 string with the row id, while a mask row without a file is
                        // deleted.
                        if (isValid) {
                            if (maskFile.isPresent) {
                                capture.mask().setMask(
                                    Optional.of(maskFile.get().absolutePath),
                                    maskCursor.asOptString(3)
                                )
                                capture.mask().setId(maskCursor.asLongOrZero(0))
                            } else {
                                provider.deleteMask(captureType, maskCursor.asLongOrZero(0))
                            }
                        } else {
                            // The capture was dropped, so its mask goes too
                            DocumentFiles.deleteIfPresent(maskFile)
                            provider.deleteMask(captureType, maskCursor.asLongOrZero(0))
                        }
                    }
                }
                if (isValid) {
                    captures.add(capture)
                }
            }
            // This also throws when rows existed but were all dropped for lacking an original
            // photo. The throw happens inside use, so the cursor is still closed.
            if (captures.isEmpty()) {
                throw MessageException("Cannot find captures for project : " + project.id())
            }
        }
        return captures
    }

    /**
     * Writes only the parts named by savingModes inside one transaction.
     */
    fun updateBaseCapture(
        capture: BaseCapture,
        vararg savingModes: CaptureSavingMode
    ) {
        storage.databaseProvider().runInTransaction {
            // Captures whose id is -1 or lower are skipped without error, so nothing is written
            // for them.
            if (capture.id() > -1) {
                provider.updateCapture(capture, *savingModes)
            }
        }
    }

    /**
     * Each capture row adds two file paths, from columns 0 and 1. The id in column 2 of that row
     * is collected for a second query of verticality files. For example, three capture rows give
     * six files plus one file for each verticality row returned.
     */
    private fun getCaptureFiles(
        type: CaptureType, projectId: Long
    ): MutableList<File> {
        val files: MutableList<File> = ArrayList()
        val sourceVerticalityIds: MutableList<Long> = ArrayList()
        provider.queryCaptureFiles(type, projectId).use { cursor ->
            while (cursor.moveToNext()) {
                files.add(File(cursor.asStringOrEmpty(0)))
                files.add(File(cursor.asStringOrEmpty(1)))
                sourceVerticalityIds.add(cursor.asLongOrZero(2))
            }
        }
        // The verticality query is skipped when no capture rows were found.
        if (!sourceVerticalityIds.isEmpty()) {
            provider.queryVerticalityFiles(type, sourceVerticalityIds).use { cursor ->
                while (cursor.moveToNext()) {
                    files.add(File(cursor.asStringOrEmpty(0)))
                }
            }
        }
        return files
    }

    /**
     * Both directories are resolved through DocumentFiles each time they are read, not stored.
     */
    companion object {
        val captureDirectory: File
            get() = DocumentFiles.cacheDirectory(DirectoryType.USER_CAPTURE)
        val captureMaskDirectory: File
            get() = DocumentFiles.cacheDirectory(DirectoryType.USER_CAPTURE_MASK)
    }
}
