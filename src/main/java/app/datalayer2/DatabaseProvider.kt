/*
 * Hands out the project, capture, configuration and generic storages, and runs transactions itself
 * as a TransactionRunner. Database returns its StorageManager as this type.
 */
package app.datalayer2

import app.datalayer.storage.ConfigurationStorage
import app.datalayer.storage.CaptureStorage
import app.datalayer.storage.ProjectProvider
import app.datalayer.storage.ProjectStorage
import app.datalayer.storage.Storage

interface DatabaseProvider : TransactionRunner {
    fun projectStorage(): ProjectStorage
    fun projectProvider(): ProjectProvider
    fun captureStorage(): CaptureStorage
    fun storage(): Storage
    fun configuration(): ConfigurationStorage
}
