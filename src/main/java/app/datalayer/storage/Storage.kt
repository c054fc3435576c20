/*
 * Member-less type; DataManager.storage returns the StorageManager typed as this.
 */
package app.datalayer.storage

interface Storage
