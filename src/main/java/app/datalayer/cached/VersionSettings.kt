/*
 * Lazily loads the single version settings row and answers display and feature questions by
 * combining its flags with global ModelConfiguration switches and the controller's store mode. get
 * loads the row on first use and keeps it until start clears it, so changes in the cache show up
 * only after start. Switches such as disableCart or disableI3DBVersion override the row's flags,
 * while isScreenshotGenerator forces POII and projects on.
 */
package app.datalayer.cached

import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.server.Version
import app.binding.lookup.CacheManager
import app.cache.tables.VersionCache

class VersionSettings(instance: DataLayer) : DataLayerComponent(instance) {
    /**
     * Absent means the row has not been loaded yet.
     */
    var cachedVersion: Optional<Version> = Optional.absent()
    public override fun start() {
        // Clearing the value makes the next get read the version cache again.
        cachedVersion = Optional.absent()
    }

    val isCartDisplayed: Boolean
        get() {
            // Any of the three checks hides the cart; for example, displayCart set with store mode
            // on gives false.
            if (ModelConfiguration.disableCart) {
                return false
            }
            if (!get().displayCart) {
                return false
            }
            if (Model.controller().isStoreModeEnabled) {
                return false
            }
            return true
        }

    val isMainCategoriesDisplayed: Boolean
        get() = get().displayMainCategories && instance.categories().rootCategory(true) != null

    /**
     * The banner recap option hides the button even when the other two conditions hold.
     */
    val isPoicButtonDisplayed: Boolean
        get() = (
            ModelConfiguration.enablePOICButton
                && get().displayPoic
                && !ModelConfiguration.enableConfiguratorBannerRecap
            )

    val isPoiiDisplayed: Boolean
        get() = ModelConfiguration.isScreenshotGenerator || get().displayPoii

    /**
     * hideProjects overrides the row's flag, but the screenshot generator overrides both.
     */
    val isProjectsDisplayed: Boolean
        get() = (
            ModelConfiguration.isScreenshotGenerator
                || (!ModelConfiguration.hideProjects && get().displayProjects)
            )

    /**
     * This and the next three properties read only ModelConfiguration and never load the version
     * row.
     */
    val isThemeButtonEnabled: Boolean
        get() = ModelConfiguration.enableThemeButton

    val isAutoSaveEnabled: Boolean
        get() = ModelConfiguration.enableProjectSavingAutomatic

    val isBookmarksEnabled: Boolean
        get() {
            return ModelConfiguration.enableConfiguratorBookmarks
        }

    val isDatasheetEnabled: Boolean
        get() {
            return ModelConfiguration.enableConfiguratorDatasheet
        }

    /**
     * disableI3DBVersion takes precedence over the row's flag.
     */
    val isI3dbVersionEnabled: Boolean
        get() {
            if (ModelConfiguration.disableI3DBVersion) {
                return false
            }
            return get().enableI3dbVersion
        }

    /**
     * This and isUserCapturesEnabled return the row's flag unchanged, and no configuration switch
     * overrides them.
     */
    val isMultimeubleEnabled: Boolean
        get() {
            if (!get().enableMultimeuble) {
                return false
            }
            return true
        }

    val isUserCapturesEnabled: Boolean
        get() {
            if (!get().enableUserCaptures) {
                return false
            }
            return true
        }

    /**
     * When the table is empty, the value stays absent, so Optional.get throws
     * IllegalStateException and each later call tries the load again.
     */
    fun get(): Version {
        if (!cachedVersion.isPresent) {
            cachedVersion = loadVersion()
        }
        return cachedVersion.get()
    }

    /**
     * Reads only the first row, and use closes the result even on the early return.
     */
    fun loadVersion(): Optional<Version> {
        (storage.cacheManager().cacheFor(CacheManager.CacheId.VERSION) as VersionCache).openTable().use { results ->
            val version: Version? = if (results.moveToNext()) readVersion(results) else null
            return Optional.fromNullable(version)
        }
    }

    val markerUrl: String
        get() = get().markerUrl

    val videoUrl: String
        get() {
            // With the introductive video disabled, this returns an empty string without loading
            // the row.
            if (!ModelConfiguration.enableIntroductiveVideo) {
                return ""
            }
            return get().videoUrl
        }

    fun readVersion(results: DataResult): Version {
        val version: Version = Version()

        // Column 0 is not read; columns 1 to 3 are strings where null reads as empty, and columns
        // 4 to 22 are flags where null reads as false.
        version.displayedMarkerUrl = results.asStringOrEmpty(1)
        version.markerUrl = results.asStringOrEmpty(2)
        version.videoUrl = results.asStringOrEmpty(3)

        version.displayAdvancedSettings = results.asBoolOrFalse(4)
        version.displayCart = results.asBoolOrFalse(5)
        version.displayMainCategories = results.asBoolOrFalse(6)
        version.displayPoic = results.asBoolOrFalse(7)
        version.displayPoii = results.asBoolOrFalse(8)
        version.displayPrimaryButton = results.asBoolOrFalse(9)
        version.displayProjects = results.asBoolOrFalse(10)
        version.displaySecondaryButton = results.asBoolOrFalse(11)
        version.displayWebLinkIn3d = results.asBoolOrFalse(12)
        version.displayWip = results.asBoolOrFalse(13)
        version.enableArOnRooms = results.asBoolOrFalse(14)
        version.enableDefaultShadeCategory = results.asBoolOrFalse(15)
        version.enableI3dbVersion = results.asBoolOrFalse(16)
        version.enableInteractiveMenu = results.asBoolOrFalse(17)
        version.enableMultimeuble = results.asBoolOrFalse(18)
        version.enableMultimeubleWithoutRoom = results.asBoolOrFalse(19)
        version.enablePoiHiding = results.asBoolOrFalse(20)
        version.enableProApp = results.asBoolOrFalse(21)
        version.enableUserCaptures = results.asBoolOrFalse(22)

        return version
    }
}
