/*
 * The host app implements this, and Database hands it out through getInfoProvider.
 */
package app.database

interface DatabaseApp {
    fun releaseResources()
}
