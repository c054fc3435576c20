package app.json.reader.provider

import app.database.Database
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider
import app.datalayer2.ScopedTransactionRunner
import errors.ConfigurationException
import errors.ParsingException
import app.export.json.ProjectExporter
import app.json.JsonResult
import app.json.reader.project.JsonDataAccess

internal class JsonProvider(json: JsonResult): DataProviders {
    val json: JsonResult
    val version: Int

    init {
        this.json = json
        // A missing export version fails at construction with NullPointerException, before any
        // range check.
        this.version = json.getChildInteger("project_export_version") ?: throw NullPointerException()
        // Newer exports raise ParsingException, while older ones raise ConfigurationException
        // below; callers can tell the two apart by type.
        if (version > ProjectExporter.maxVersion())
            throw ParsingException("Trying to read a project with version $version, highest supported version is ${ProjectExporter.maxVersion()}")

        if (version < ProjectExporter.minVersion())
            throw ConfigurationException("Trying to read a project with version $version, lowest supported version is ${ProjectExporter.minVersion()}")
    }

    /**
     * Transactions come from the shared database, not from the JSON data.
     */
    override val transactionRunner: ScopedTransactionRunner
        get() = Database.shared.transactionRunner()

    override val databaseProvider: DatabaseProvider
        get() = JsonDataAccess(this)
}
