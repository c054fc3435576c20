/*
 * Exposes JSON-backed sub-providers through the DatabaseProvider interface, creating each one on
 * its first request and returning the same instance afterwards. The capture, configuration and
 * project providers all share the one JsonProvider passed in, while storage() delegates to
 * DataManager instead of the JSON source. projectStorage and projectProvider return the same
 * cached object.
 */
package app.json.reader.project

import app.database.DataManager
import app.datalayer.storage.CaptureStorage
import app.datalayer.storage.ConfigurationProvider
import app.datalayer.storage.ProjectProvider
import app.datalayer.storage.ProjectStorage
import app.datalayer.storage.Storage
import app.datalayer2.DatabaseProvider
import app.json.reader.provider.JsonProvider
import app.json.reader.provider.JsonProviderBase

/**
 * An implementation of DatabaseProvider based on a json provider.
 * The data is provided by sub-providers, created on first use.
 */
class JsonDataAccess
/**
 * Default constructor
 */
(provider: JsonProvider) : JsonProviderBase(provider), DatabaseProvider {
    private var projectGateway: CaptureStorage? = null
    private var configurationGateway: ConfigurationProvider? = null
    private var accessGateway: ProjectProvider? = null

    // Runs the action at once on the calling thread with no transaction around it; any exception
    // from the action propagates to the caller.
    override fun runInTransaction(action: () -> Unit) {
        action.invoke()
    }

    override fun captureStorage(): CaptureStorage {
        if (projectGateway == null) {
            // Capture storage is served by JsonEnvironmentProvider, built on the same
            // JsonProvider.
            projectGateway = JsonEnvironmentProvider(provider)
        }

        return projectGateway!!
    }

    override fun storage(): Storage {
        // The only member not backed by the JSON provider; each call returns whatever DataManager
        // currently supplies.
        return DataManager.storage()
    }

    override fun configuration(): ConfigurationProvider {
        if (configurationGateway == null) {
            configurationGateway = JsonConfigurationProvider(provider)
        }
        return configurationGateway!!
    }

    override fun projectStorage(): ProjectStorage = projectProvider()

    override fun projectProvider(): ProjectProvider {
        if (accessGateway == null) {
            accessGateway = JsonProjectProvider(provider)
        }
        return accessGateway!!
    }
}
