/*
 * Adds two schema lifecycle hooks, creation and an upgrade check between versions, to a
 * TransactionRunner.
 */
package app.database

import app.datalayer2.TransactionRunner

interface DatabaseCallbacks : TransactionRunner {
    fun needsUpgrade(oldVersion: Int, newVersion: Int): Boolean
    fun onCreate()
}
