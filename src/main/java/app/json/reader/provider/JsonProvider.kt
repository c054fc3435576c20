/*
 * Wraps a parsed export root as the application's data providers and checks its version while it
 * is being constructed. Database access goes through a JsonDataAccess bound to this provider, and
 * transactions go to the shared cache manager.
 */
package app.json.reader.provider

import app.database.Database
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider
import app.datalayer2.ScopedTransactionRunner
import errors.ConfigurationException
import errors.ParsingException
import app.export.json.ProjectExporter
import app.json.JsonNode
import app.json.reader.project.JsonDataAccess

class JsonProvider(json: JsonNode): DataProviders {
    val json: JsonNode
    val version: Int

    init {
        this.json = json
        // A missing project_export_version aborts construction with a NullPointerException.
        this.version = json.getChildInteger("project_export_version") ?: throw NullPointerException()
        // Accepted versions run from ProjectExporter.minVersion to exportVersion, inclusive. A
        // newer version raises ParsingException and an older one raises ConfigurationException.
        if (version > ProjectExporter.exportVersion)
            throw ParsingException("Trying to read a project with version $version, highest supported version is ${ProjectExporter.exportVersion}")

        if (version < ProjectExporter.minVersion)
            throw ConfigurationException("Trying to read a project with version $version, lowest supported version is ${ProjectExporter.minVersion}")
    }

    override fun transactionRunner(): ScopedTransactionRunner = Database.getCacheManager()

    /**
     * Each call builds a new JsonDataAccess over this same provider.
     */
    override fun databaseProvider(): DatabaseProvider = JsonDataAccess(this)
}
