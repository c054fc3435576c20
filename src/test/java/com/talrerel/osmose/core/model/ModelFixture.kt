/*
 * Builds a minimal sofa model in memory and installs fake application, file and controller sides
 * into Model, so model tests run without a database, a server or real files. install must run
 * first. The builders then share fixed ids that tie them together: catalog 1, furniture 100 on
 * structure 50, seat zone 11 stored under its own id, and shades in catalog 1. sofaConfiguration
 * joins a new catalog, furniture and structure, and dressSeat places a copy of a shade on that
 * configuration's seat zone.
 */
package com.talrerel.osmose.core.model

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.FileStream
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.application.ModelApp
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.references.ReferencesMode
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Zone
import java.math.BigDecimal

/**
 * A small sofa catalog built the way the data layer builds it from the cache rows: one catalog,
 * one furniture on a structure with a seat zone, and fabric shades for that zone.
 */
object ModelFixture {

    /** The application side the model asks for texts and price settings, as set in tests. */
    class TestModelApp : ModelApp {
        /**
         * Mutable so a test can change the ecotax mode or price coefficient after install returns
         * this app.
         */
        var ecotax = EcotaxMode.TO_INCLUDE
        var coefficient: BigDecimal = BigDecimal.ONE
        /**
         * The currency comes from the catalog itself; price display is always on, and setting it
         * does nothing.
         */
        override fun correctedCurrency(catalog: Catalog): String = catalog.safeCurrency()
        override fun correctedPriceCoefficient(catalog: Catalog): BigDecimal = coefficient
        override fun correctedPriceDisplay(catalog: Catalog): Boolean = true
        override fun setPriceDisplay(catalog: Catalog, enabled: Boolean) {}
        override fun ecotaxMode(): EcotaxMode = ecotax
        /**
         * Every format type wraps the text in bold tags, so formatted output is easy to spot.
         */
        override fun formatText(formatType: FormatType, toFormat: String): String = "<b>$toFormat</b>"
        /**
         * The first declared ProjectSorting value.
         */
        override fun projectSorting(): ProjectSorting = ProjectSorting.values()[0]
        override fun referencesMode(): ReferencesMode = ReferencesMode.DEFAULT
        /**
         * Texts are the lower-case enum names, so no string resources are needed.
         */
        override fun text(stringType: Strings): String = stringType.name.lowercase()
    }

    class TestController : Model.Controller {
        /**
         * Builds a new catalog on every call, so callers never get the same instance twice.
         */
        override fun mainCatalog(): Catalog = catalog()
        override fun isStoreModeEnabled() = false
        override fun isCachedJsonEnabled() = false
        override fun isPreviewModeEnabled() = false
        /**
         * Every furniture has no accessory config, and every dressing uses the zero-or-one-theme
         * shade config.
         */
        override fun accessoryConfigFor(furnitureId: Long, assemblyId: Optional<Long>) = AccessoryConfig.NO_CONFIG
        override fun shadeConfigFor(dressingId: Long) = ShadeConfig.ZERO_OR_ONE_THEME
        override fun quoteEndpoint() = "quote"
        override fun isUsing3DToolbar(configuration: Configuration) = false
        override fun onUserIdChanged(userId: Optional<String>) {}
    }

    /**
     * Reports no files and no downloads: writes, deletes and downloads do nothing, lookups return
     * absent or null, and createFileStream throws.
     */
    class NoFiles : FileApp {
        override fun directoryFor(directoryType: DirectoryType) = "/tmp"
        override fun externalDirectoryFor(directoryType: ExternalDirectoryType) = "/tmp"
        override fun file(document: Document): Optional<String> = Optional.absent()
        override fun file(document: Document, forceDownload: Boolean): String? = null
        override fun file(directory: String, fileName: String) = "$directory/$fileName"
        override fun fileIfExist(absolutePath: Optional<String>): Optional<String> =
            if (absolutePath.isPresent && java.io.File(absolutePath.get()).exists()) absolutePath else Optional.absent()
        override fun fileNoDownload(document: Document): String? = null
        override fun filePathOrUrl(document: Document): String? = null
        override fun updateUniqueFile(existingFile: Optional<String>, newFile: Optional<String>, newFileTargetAsString: String): Optional<String> = Optional.absent()
        override fun delete(file: String) {}
        override fun deleteIfExist(file: Optional<String>) {}
        override fun writeStringToFile(file: String, content: String) {}
        /**
         * Returns the output path without copying anything.
         */
        override fun copyFile(input: String, output: String) = output
        override fun createFileStream(path: String): FileStream = throw UnsupportedOperationException()
        /**
         * fileFor and externalFileFor return the bare file name and ignore the directory type.
         */
        override fun fileFor(directoryType: DirectoryType, andFileName: String) = andFileName
        override fun externalFileFor(directoryType: ExternalDirectoryType, andFileName: String) = andFileName
        override fun listFiles(directory: String, extension: String): List<String> = emptyList()
        override fun clearFileCache() {}
        override fun download(documentId: Optional<Long>, url: String, absoluteFilePath: String) {}
    }

    /**
     * Used both as the zone's id and as its key in the structure's zones map, which dressSeat
     * looks it up by.
     */
    const val SEAT_ZONE_ID = 11L
    const val DRESSING_ID = 7L

    /**
     * The default argument makes a new app on each call; the returned app is the one the model now
     * uses.
     */
    fun install(app: TestModelApp = TestModelApp()): TestModelApp {
        Model.init(app, NoFiles(), TestController())
        return app
    }

    fun catalog(): Catalog {
        val data = Catalog.CatalogTempData()
        data.initAsEmpty()
        // Id 1 matches the catalogId given to every shade.
        data.id = 1
        data.name = "Living room"
        data.currency = "EUR"
        return Catalog(data)
    }

    fun furniture(catalog: Catalog, price: BigDecimal?, ecotax: BigDecimal?): Furniture {
        val data = Furniture.FurnitureTempData()
        data.initAsEmpty()
        data.id = 100
        data.name = "Sofa"
        data.catalog = catalog
        data.reference = "SOFA-3"
        // The internal reference, not the reference, is what begins the configuration id.
        data.internalReference = "SOFA3"
        data.price = price
        data.ecotax = ecotax
        data.displayPrice = true
        data.dressingId = Optional.of(DRESSING_ID)
        // The same id that structure() builds, 50.
        data.structureId = 50L
        // The first declared classifier.
        data.classifier = FurnitureClassifier.values()[0]
        return Furniture(data)
    }

    fun structure(): Structure {
        val data = Structure.StructureTempData()
        data.initAsEmpty()
        data.id = 50
        data.name = "Sofa frame"
        data.reference = "FRAME"
        val structure = Structure(data)
        structure.zones[SEAT_ZONE_ID] = seatZone()
        return structure
    }

    fun seatZone(autoApplyEverywhere: Boolean = false): Zone {
        val data = Zone.ZoneTempData()
        data.id = SEAT_ZONE_ID
        data.autoApplyEverywhere = autoApplyEverywhere
        data.name = "Seat"
        data.configTarget = "SEAT"
        data.guidance = Optional.absent()
        data.overridable = true
        data.materialIds = listOf("SEAT")
        return Zone(data)
    }

    /**
     * Reference and internal reference are both the given reference; surface and unit stay absent
     * unless given.
     */
    fun shade(id: Long, reference: String, price: BigDecimal, surface: BigDecimal? = null, unit: String? = null): Shade {
        val data = Shade.ShadeTempData()
        data.initAsEmpty()
        data.id = id
        data.name = "Fabric $reference"
        data.reference = reference
        data.internalReference = reference
        data.catalogId = 1
        data.price = Optional.of(price)
        data.surface = Optional.fromNullable(surface)
        data.unit = Optional.fromNullable(unit)
        return Shade(data)
    }

    /** A configuration of the sofa, as the configurator makes it before parts are displayed. */
    fun sofaConfiguration(price: BigDecimal? = BigDecimal("100"), ecotax: BigDecimal? = BigDecimal("5")): Configuration {
        // A new catalog, furniture and structure are made for each configuration, so tests never
        // share these objects.
        val configuration = Configuration()
        configuration.setFurniture(furniture(catalog(), price, ecotax))
        configuration.setStructure(structure())
        return configuration
    }

    /** Puts a shade on the seat zone of the configuration's structure. */
    fun dressSeat(configuration: Configuration, shade: Shade): Shade {
        // The seat zone is looked up by SEAT_ZONE_ID; the cast throws if the structure has no such
        // zone.
        val instance = PartInstance.from(configuration, configuration.structure(), configuration.structure().zones[SEAT_ZONE_ID] as Zone)
        val placed = shade.copyWithoutRuntimeInfo(instance)
        // The copy, not the shade passed in, is stored and returned, so callers read the part
        // instance from the returned value.
        configuration.storeDisplayedPart(placed)
        return placed
    }
}
