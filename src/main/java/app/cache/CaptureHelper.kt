/*
 * Builds the text overlays and the file paths used when screenshots are saved from project
 * configurations. The fill methods write furniture, shade, accessory, theme and project-header
 * lines into a TextSections, and detailsOfShade adds bracketed opaque, rotation and tag notes to
 * those lines. screenshotFolderAndName picks a folder and a sanitized file name from the
 * screenshot type and a naming constant. It builds them with referencesForParts, the recursive
 * buildStringFromAccessories, buildNameFromAccessoriesShades and buildNameFromShades. When
 * extractReferenceFiles is set, it can also write a reference.json into the screenshots directory.
 * ScreenshotInfo carries a captured pixmap together with the inputs that screenshotFolderAndName
 * takes.
 */
package app.cache

import app.catalog.categories.ScreenshotController
import app.render.overlay.TextSections
import com.badlogic.gdx.graphics.Pixmap
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.BaseTheme
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.utils.parts.PartsText
import app.json.TalrerelJsonWriter
import app.util.CommonUtils
import app.util.StringUtils
import app.configuration.DateFormats
import app.database.DataManager
import java.io.File
import java.util.ArrayList
import java.util.Locale

object CaptureHelper {

    /**
     * Holds a captured pixmap and its naming inputs; without changes it describes a plain
     * SCREENSHOT request using NAMING_DEFAULT.
     */
    class ScreenshotInfo(
        val pixmap: Pixmap
    ) {
        var displayedConfiguration: Configuration? = null
        var baseConfiguration: Configuration? = null
        var outputFolder: String? = null
        var suffix: String? = null
        var typeInfo: ScreenshotController.ScreenshotRequest = ScreenshotController.ScreenshotRequest(
            ScreenshotType.SCREENSHOT, null
        )
        var naming = NAMING_DEFAULT
    }

    /**
     * Only the four AUTOMATIC_ entries set isAutomatic and only PROJECT sets isProjectScreenshot;
     * screenshotFolderAndName has no case for PROJECT, so PROJECT with a displayed configuration
     * reaches its throwing branch.
     */
    enum class ScreenshotType(
        val isAutomatic: Boolean = false,
        val isProjectScreenshot: Boolean = false
    ) {
        AUTOMATIC_ACCESSORY(isAutomatic = true),
        AUTOMATIC_CONFIGURATION(isAutomatic = true),
        AUTOMATIC_FURNITURE(isAutomatic = true),
        AUTOMATIC_THEME(isAutomatic = true),
        PROJECT(isProjectScreenshot = true),
        SCREENSHOT //Normal screenshot
    }

    enum class ScreenshotOverlay {
        NONE,
        CUSTOMER_PROJECT,
        FURNITURES,
        FURNITURE_THEMES,
        SHADE_ORIENTED,
        SIMPLE_TEXT
    }

    /**
     * Row layout: a furniture title shares its row with the first shade, each root shade and each
     * accessory then takes one row, and one empty row follows each furniture. Example: two root
     * shades and one accessory use rows 0 to 2, leave row 3 empty, and the next title goes on row
     * 4.
     */
    fun fillFurnitureLines(sections: TextSections, project: Project) {
        //Activate the overlay
        applyDefaultOverlay(sections)
        // applyDefaultOverlay leaves the sections hidden, so visibility has to be switched back on
        // after it.
        sections.visible = true
        val iter = project.basicConfigurations().iterator()
        var rowNumber = 0
        while (iter.hasNext()) {
            val configuration = iter.next()
            // Configurations without furniture add no title and no rows.
            if (!configuration.hasFurniture()) {
                continue
            }
            // The -1L key is read as the furniture-level entry, the same root id passed to
            // accessoriesOnParent(-1L) elsewhere in this object.
            val byParentId = configuration.shadesByParentId()
            sections.addTitle(rowNumber, configuration.furniture().name())
            val shades = byParentId[-1L]
            // The instance state supplies the opaque flag that detailsOfShade turns into a note.
            val state = configuration.instanceState(-1L)
            if (shades != null) {
                for (shade in shades) {
                    sections.addDescription(rowNumber, shade.name())
                    val details = detailsOfShade(shade, state)
                    if (details.isPresent) {
                        sections.addDetails(rowNumber, details.get())
                    }
                    rowNumber++
                }
            }
            val accessories: Iterator<Accessory> = configuration.accessories().values.iterator()
            while (accessories.hasNext()) {
                val accessory = accessories.next()
                val line = StringBuilder(20)
                val linePost = StringBuilder(30)
                line.append(accessory.name())
                // Both the accessory's shades and its instance state are looked up by its
                // relationship id.
                val parentShades = byParentId[accessory.relationship().id()]
                val accesoryState = configuration.instanceState(accessory.relationship().id())
                if (parentShades != null) {
                    line.append(" : ")
                    var shadeCounter = 0
                    for (shade in parentShades) {
                        line.append(shade.name())
                        val details = detailsOfShade(shade, accesoryState)
                        if (details.isPresent) {
                            linePost.append(details.get())
                        }
                        // Commas go only between names, so three shades give "A, B, C" with no
                        // trailing separator.
                        if (shadeCounter < parentShades.size - 1) {
                            line.append(", ")
                        }
                        shadeCounter++
                    }
                }
                sections.addDescription(rowNumber, line.toString())
                // The details of all of an accessory's shades are joined with no separator; each
                // one ends with ") ", which keeps them apart.
                if (linePost.isNotEmpty()) {
                    sections.addDetails(rowNumber, linePost.toString())
                }
                rowNumber++
            }
            // This extra increment leaves the empty row between furnitures.
            rowNumber++
        }
    }

    /**
     * Writes one row per configuration with no empty rows between them. Unlike the other fill
     * methods it does not call applyDefaultOverlay first, but it sets the overlay title itself at
     * the end.
     */
    fun fillConfigurationsInfo(sections: TextSections, project: Project, addTheme: Boolean) {
        sections.visible = true
        var rowCount = 0
        for (config in project.basicConfigurations()) {
            sections.addTitle(rowCount, config.furniture().name())
            sections.addDescription(rowCount, config.reference())
            if (addTheme) {
                val optionalTheme = config.themeInstance().theme()
                if (optionalTheme.isPresent) {
                    val theme = optionalTheme.get()
                    // The theme is cast to BaseTheme to reach name(). The reference is added in
                    // brackets only when it is non-empty, giving "Oak (T12)" or just "Oak".
                    val line = StringBuilder((theme as BaseTheme<*>).name())
                    if (theme.reference().isNotEmpty()) {
                        line.append(" (")
                        line.append(theme.reference())
                        line.append(")")
                    }
                    sections.addDetails(rowCount, line.toString())
                }
            }
            rowCount++
        }
        sections.apply {
            val screenOverlayText = Model.instance().text(Strings.SCREENSHOT_OVERLAY) //could be empty
            // The title is shown only when the localized overlay text is non-empty.
            hasTitle = screenOverlayText.isNotEmpty()
            title = screenOverlayText
        }
    }

    /**
     * Puts everything on row 0: the project name as the title, the long last-update date as the
     * subtitle, and the customer and login tags as details.
     */
    fun fillProjectHeader(sections: TextSections, project: Project) {
        //Activate the overlay
        applyDefaultOverlay(sections)
        sections.visible = true
        sections.addTitle(0, project.name())
        val sdf = DateFormats.formatLongDate(project.getLastUpdateDate())
        // The SUBTITLE entry must already be in the sections map (the !! throws otherwise); the
        // list for row 0 is created when absent before the date is added.
        sections.sections[TextSections.Section.SUBTITLE]!![0] =
            (sections.sections[TextSections.Section.SUBTITLE]!![0]
                ?: ArrayList<String>()).apply {
                    add(sdf)
                }
        sections.sections[TextSections.Section.SUBTITLE] = sections.sections[TextSections.Section.SUBTITLE]!!
        // The same variable is reused for the login tag; each tag line, made of the capitalized
        // label, a space and the tag name, is added only when that tag exists.
        var customer: Optional<LocalTag> =
            project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        if (customer.isPresent) {
            sections.addDetails(0, ModelConfiguration.capitalizedWithColon(Strings.SCREENSHOT_PROJECT_CUSTOMER) + " " + customer.get()
                .name())
        }
        customer = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
        if (customer.isPresent) {
            sections.addDetails(0, ModelConfiguration.capitalizedWithColon(Strings.SCREENSHOT_PROJECT_LOGIN) + " " + customer.get()
                .name())
        }
    }

    /**
     * @return A textual list of the tags and other details associated to that shade and instance state
     * taken from the text instance of Model.
     */
    fun detailsOfShade(
        shade: Shade,
        state: InstanceState
    ): Optional<String> {
        // totalTagCount counts the tags plus one each for the opaque and rotated flags. A " / "
        // separator is added after each item while the running count stays below this total.
        val tags = DataManager.getTagCache().tagsOfShade(shade.id())
        val totalTagCount = tags.size + (if (state.isOpaque) 1 else 0) + (if (state.isRotated) 1 else 0)
        // With no tags and neither flag set, the result is absent and callers add no details.
        if (totalTagCount > 0) {
            val line = StringBuilder(20)
            line.append("(")
            var size = 0
            // Example: an opaque shade with one tag, "Matte", and no rotation gives a total of 2,
            // so the output is "(" + the opaque text + " / Matte) ".
            if (state.isOpaque) {
                line.append(Model.instance().text(Strings.RECAP_OPAQUE))
                if (++size < totalTagCount) {
                    line.append(" / ")
                }
            }
            val rotation = shade.configuration().rotationOffset(shade)
            // The rotation text depends on the shade's rotation offset in its configuration, and
            // is written only for a non-zero offset.
            if (rotation != 0f) {
                line.append(PartsText.shadeRotationAsText(rotation))
                if (++size < totalTagCount) {
                    line.append(" / ")
                }
            }
            if (tags.isNotEmpty()) {
                for (tag in tags) {
                    line.append(tag.displayableFullName())
                    if (++size < totalTagCount) {
                        line.append(" / ")
                    }
                }
            }
            // The trailing space keeps details apart when fillFurnitureLines joins several of
            // them.
            line.append(") ")
            return Optional.of(line.toString())
        }
        return Optional.absent<String>()
    }

    /**
     * With onlyOverridable, only parts whose parent target exists and reports overridable() ==
     * true are kept. noDuplicates sorts and deduplicates the strings, so references ["B","A","B"]
     * give "A_B" instead of "B_A_B". An empty input gives "".
     */
    fun referencesForParts(
        parts: Collection<BasePart<*>>,
        clientRef: Boolean,
        noDuplicates: Boolean,
        onlyOverridable: Boolean
    ): String {
        val partsList = parts
            .filter { !onlyOverridable || it.parentTarget<BaseTarget>().orNull()?.overridable() == true }
            .map { if (clientRef) it.reference() else it.internalReference() }
        val partsList2 = if (noDuplicates) partsList.toSortedSet() else partsList
        return partsList2.joinToString("_")
    }

    /**
     * Name layout: an optional "X", then each accessory generation after "-", then "-" and the
     * shade references, then an optional "-O" or "-C" from the first root accessory. Example with
     * NAMING_MDM, root "A1", numeric child "12" and shade "S": "X-A1-12-S". onlyOverridable
     * filters only the shades, because accessories are always passed on unfiltered.
     */
    fun buildNameFromAccessoriesShades(
        configuration: Configuration,
        naming: String,
        clientRef: Boolean = false,
        noDuplicates: Boolean = false,
        onlyOverridable: Boolean = false
    ): String {
        val fileNameBuilder = StringBuilder(100)
        if (naming == NAMING_MDM) {
            fileNameBuilder.append("X")
        }
        val firstParts = configuration.accessoriesOnParent(-1L)
        buildStringFromAccessories(fileNameBuilder, configuration, firstParts, "-", naming, clientRef, noDuplicates)
        // emptyIfNoShades is true here, so a configuration without shades adds no "-no_shades".
        val shadeByParts = buildNameFromShades(configuration, clientRef, noDuplicates, onlyOverridable, true)
        if (shadeByParts.isNotEmpty()) {
            fileNameBuilder.append("-").append(shadeByParts)
        }
        if (naming == NAMING_MDM || naming == NAMING_MDM_NO_X) {
            val firstParts = configuration.accessoriesOnParent(-1L)
            // first() throws when the configuration has no root accessory. The name is lowercased
            // with the default locale and 'é' is folded to 'e' before the substring checks.
            val first = firstParts.first().name().lowercase(Locale.getDefault()).replace('é', 'e')

            if (first.contains("ouvert")) {
                fileNameBuilder.append("-O")
            } else {
                if (first.contains("ferme")) {
                    fileNameBuilder.append("-C")
                }
            }
        }
        // Without MDM naming, a configuration with no accessories and no shades would otherwise
        // give an empty name.
        if (fileNameBuilder.isEmpty()) {
            fileNameBuilder.append("nothing")
        }
        return fileNameBuilder.toString()
    }

    /**
     * Joins the references of all shades in the configuration. An empty result becomes "no_shades"
     * unless emptyIfNoShades is set.
     */
    fun buildNameFromShades(
        configuration: Configuration,
        clientRef: Boolean = false,
        noDuplicates: Boolean = false,
        onlyOverridable: Boolean = false,
        emptyIfNoShades: Boolean = false
    ): String {
        val shadeByParts = referencesForParts(configuration.shades().values, clientRef, noDuplicates, onlyOverridable)
        return if (shadeByParts.isEmpty() && !emptyIfNoShades) "no_shades" else shadeByParts
    }
    /**
     * Gives a sanitized "internalReference_id" folder name; it is returned as a StringBuilder so
     * callers can append more path segments to it.
     */
    private fun accessoryFolder(accessory: Accessory) =
        StringBuilder("${StringUtils.sanitizeFileName("${accessory.internalReference()}_${accessory.id()}")}")
    fun furnitureFolder(configuration: Configuration) =
        StringBuilder(StringUtils.sanitizeFileName("${configuration.furniture().internalReference()}_${configuration.furniture().id()}"))

    /**
     * A null folderPath writes into the screenshots directory itself. A directory that is missing
     * and cannot be created causes an IllegalArgumentException. The file holds a single
     * "reference" key.
     */
    private fun writeReferenceJson(folderPath: String?, reference: String) {
        val directory = when {
            folderPath != null -> {
                File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS), folderPath)
            }
            else -> {
                File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS))
            }
        }
        if (!directory.exists() && !directory.mkdirs()) throw IllegalArgumentException("Could not create json file directory : $directory")
        val file = File(directory, "reference.json")
        val json = TalrerelJsonWriter(true)
        json.writeString("reference", reference)
        Model.files().writeStringToFile(file.absolutePath, json.build())
    }

    /**
     * Each call writes one generation of accessories and then recurses on all their children; it
     * stops at the first empty generation. With "/" as the delimiter each generation becomes a
     * subfolder, and with "-" it becomes a name segment. configuration must be non-null whenever
     * accessories is non-empty.
     */
    private fun buildStringFromAccessories(
        folder: StringBuilder,
        configuration: Configuration?,
        accessories: List<Accessory>,
        deliminiter: String,
        naming: String,
        clientRef: Boolean = false,
        noDuplicates: Boolean = false,
        whichParts: Int = 1 //1 means children, 2 means grandchildren, 3 means great-...-grandchildren
    ) {
        if (accessories.isEmpty()) return

        // Only the first generation under NAMING_MDM_NO_X gets no leading delimiter, so every
        // other name starts with the delimiter: "-A1-B2" in the default case.
        if (!(whichParts == 1 && naming == NAMING_MDM_NO_X)) {
            folder.append(deliminiter)
        }

        // Children are gathered from the unfiltered list, so the numeric filter below does not
        // prune deeper generations.
        val allChildren = accessories.map { part -> configuration!!.accessoriesOnParent(part.relationship().id()) }.flatten()
        if (naming == NAMING_MDM || naming == NAMING_MDM_NO_X) {
            // With MDM naming, only the second generation keeps accessories whose reference parses
            // as an Int, so "012" is kept and "12a" is dropped.
            if (whichParts == 2) {
                //we keep the ones whose reference is a number
                val finalAccesories = accessories.filter { acc -> acc.reference().toIntOrNull() != null }
                folder.append(referencesForParts(finalAccesories, clientRef, noDuplicates, false /*onlyOverridable*/))
            } else {
                folder.append(referencesForParts(accessories, clientRef, noDuplicates, false /*onlyOverridable*/))
            }
        } else {
            folder.append(referencesForParts(accessories, clientRef, noDuplicates, false /*onlyOverridable*/))
        }
        buildStringFromAccessories(folder, configuration, allChildren, deliminiter, naming, clientRef, noDuplicates, whichParts + 1)
    }

    /**
     * Naming modes are compared by string equality; any other value falls into the default
     * branches.
     */
    const val NAMING_DEFAULT = "NAMING_DEFAULT"
    const val NAMING_INCLUDE_SHADES = "NAMING_INCLUDE_SHADES"
    const val NAMING_FLAT_REFERENCE = "NAMING_FLAT_REFERENCE"
    const val NAMING_MDM = "NAMING_MDM"
    const val NAMING_MDM_NO_X = "NAMING_MDM_NO_X"

    /**
     * A "/" is added only when base produced text and folder is not blank: ("out","a") gives
     * "out/a", (null,"a") gives "a", ("out",null) gives "out", and two nulls give "". The result
     * is never null.
     */
    fun joinPaths(base: String?, folder: String?) = buildString {
        base?.let(::append)
        if (isNotEmpty() && !folder.isNullOrBlank()) append("/")
        folder?.let(::append)
    }

    /**
     * Hides the sections and sets the title from the localized overlay text, with the title flag
     * off when that text is empty.
     */
    fun applyDefaultOverlay(sections: TextSections) {
        sections.visible = false

        val screenOverlayText = Model.instance().text(Strings.SCREENSHOT_OVERLAY) //could be empty
        sections.hasTitle = screenOverlayText.isNotEmpty()
        sections.title = screenOverlayText
    }

    /**
     * Returns the output-relative folder and a sanitized file name. The extension is .png when the
     * generator is transparent, otherwise .jpg, and the suffix goes before it, so "_hd" gives
     * "_hd.jpg".
     */
    fun screenshotFolderAndName(
        screenshotGeneratorType: ScreenshotType,
        displayedConfiguration: Configuration?,
        baseConfiguration: Configuration?,
        naming: String,
        outputFolder: String?,
        suffix: String?,
        extractReferenceFiles: Boolean
    ): Pair<String?, String> {
        val imageSuffix = (if (ModelConfiguration.isScreenshotGeneratorTransparent) ".png" else ".jpg")
        val automaticImageSuffix = suffix?.let { "$it$imageSuffix" } ?: imageSuffix
        var mainConfiguration = displayedConfiguration
        return when {
            // A plain SCREENSHOT, or any type without a displayed configuration, takes the
            // unique-name branch at the end.
            screenshotGeneratorType != ScreenshotType.SCREENSHOT && displayedConfiguration != null -> {
                // A base configuration, when given, decides the folder (config), while the
                // displayed configuration supplies the theme, accessories and shades.
                if (baseConfiguration != null) mainConfiguration = baseConfiguration
                val config = mainConfiguration!!
                val projectConfig = displayedConfiguration
                var folder: String? = null
                val fileName: String = when (screenshotGeneratorType) {
                    // The folder is always the furniture folder. The name is "themeName_id", or
                    // the furniture's internal reference for flat naming, or "no_theme_0" when
                    // there is no theme.
                    ScreenshotType.AUTOMATIC_THEME -> {
                        val theme = projectConfig.themeInstance().theme().orNull()
                        val themePrefix = when {
                            theme == null -> "no_theme_0"
                            naming == NAMING_FLAT_REFERENCE -> config.furniture().internalReference()
                            else -> "${theme.name()}_${theme.id()}"
                        }
                        folder = furnitureFolder(config).toString()
                        themePrefix
                    }

                    ScreenshotType.AUTOMATIC_FURNITURE -> {
                        // Flat naming gives no folder, and the name is the bare internal
                        // reference. Otherwise the name is "internalReference_id" inside the
                        // furniture folder, where a reference.json may also be written.
                        if (naming == NAMING_FLAT_REFERENCE) {
                            config.furniture().internalReference()

                        } else {
                            folder = furnitureFolder(config).toString()
                            if (extractReferenceFiles) writeReferenceJson(
                                joinPaths(outputFolder, folder),
                                config.furniture().internalReference()
                            )
                            "${config.furniture().internalReference()}_${config.furniture().id()}"
                        }
                    }

                    ScreenshotType.AUTOMATIC_ACCESSORY -> {
                        // The first root accessory, if any, decides the folder in the two branches
                        // below that use it.
                        val single = projectConfig.accessoriesOnParent(-1).firstOrNull()
                        when (naming) {
                            NAMING_FLAT_REFERENCE ->
                            {
                                folder = null
                                // Only the first root accessory and its descendants are used, and
                                // the name begins with "-"; "no_accessory" is used when there is
                                // no root accessory.
                                buildString {
                                    buildStringFromAccessories(
                                        this,
                                        projectConfig,
                                        listOfNotNull(projectConfig.accessoriesOnParent(-1).firstOrNull()),
                                        "-",
                                        naming
                                    )
                                    if (isEmpty()) append("no_accessory")
                                }
                            }


                            NAMING_MDM_NO_X, NAMING_MDM ->
                            {
                                // Uses client references with duplicates removed, and keeps only
                                // overridable shades.
                                folder = furnitureFolder(config).toString()
                                buildNameFromAccessoriesShades(
                                    projectConfig,
                                    naming,
                                    clientRef = true,
                                    noDuplicates = true,
                                    onlyOverridable = true
                                )
                            }

                            NAMING_INCLUDE_SHADES -> {
                                // Without a root accessory, the folder falls back to "Furniture -
                                // " followed by the furniture folder. The name lists the shades'
                                // internal references with duplicates removed.
                                folder =
                                    when (single) {
                                        null -> StringBuilder("Furniture - ").append(
                                            furnitureFolder(
                                                config
                                            ).toString()
                                        ).toString()

                                        else -> accessoryFolder(single).toString()
                                    }
                                "${buildNameFromShades(
                                    projectConfig,
                                    noDuplicates = true
                                )}"
                            }

                            else ->
                            {
                                // Uses the same folder choice as above, but writes reference.json
                                // only for an accessory folder; the fixed name "icone" relies on
                                // each accessory having its own folder.
                                folder =
                                when (single)
                                {
                                    null ->
                                    {
                                        StringBuilder("Furniture - ").append(furnitureFolder(config).toString()).toString()
                                    }
                                    else ->
                                    {
                                        accessoryFolder(single).toString().also {
                                            if (extractReferenceFiles) writeReferenceJson(
                                                joinPaths(outputFolder, it),
                                                single.internalReference()
                                            )
                                        }
                                    }
                                }
                                "icone"
                            }
                        }
                    }

                    ScreenshotType.AUTOMATIC_CONFIGURATION -> {
                        // Unlike the other types, flat naming here takes the reference of the
                        // displayed configuration's furniture, not the base one.
                        if (naming == NAMING_FLAT_REFERENCE) {
                            projectConfig.furniture().internalReference()

                        } else if (naming == NAMING_MDM || naming == NAMING_MDM_NO_X) {
                            folder = furnitureFolder(config).toString()
                            buildNameFromAccessoriesShades(
                                projectConfig,
                                naming,
                                clientRef = true,
                                noDuplicates = true,
                                onlyOverridable = true
                            )
                        } else {
                            // The folder becomes the furniture folder followed by one "/" level
                            // for each accessory generation. The name lists every shade reference,
                            // keeping duplicates.
                            val configurationFolder = furnitureFolder(config)
                            buildStringFromAccessories(
                                configurationFolder,
                                projectConfig,
                                projectConfig.accessoriesOnParent(-1L),
                                "/",
                                naming
                            )
                            folder = configurationFolder.toString()
                            buildNameFromShades(
                                projectConfig,
                                clientRef = false,
                                noDuplicates = false,
                                onlyOverridable = false
                            )
                        }
                    }

                    else -> {
                        // PROJECT is the only type that reaches this branch.
                        throw IllegalArgumentException("Unsuported screenshot type $screenshotGeneratorType")
                    }
                }
                // The extension is added before sanitizing, so it goes through sanitizeFileName
                // together with the name.
                Pair(joinPaths(outputFolder, folder), StringUtils.sanitizeFileName("$fileName$automaticImageSuffix"))
            }

            else -> {
                // The folder is just outputFolder, or "" when it is null.
                Pair(joinPaths(outputFolder, null), StringUtils.sanitizeFileName(CommonUtils.uniqueFileName(automaticImageSuffix)))
            }
        }
    }

}
