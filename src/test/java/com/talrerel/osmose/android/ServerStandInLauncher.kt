/*
 * Starts local servers for the tests on the ports written in the app's own string resources, so
 * the app reaches them without any change to its configuration. A busy port is retried every half
 * second for up to five minutes. The catalog data folder is found by walking up from the working
 * directory.
 */
package com.talrerel.osmose.android

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import server.BranchServer
import server.CatalogServer
import java.io.File

/**
 * Starts the server stand-in (stubs/server) on the loopback port that the app's API address names
 * (R.string.api_direct_url), serving the small catalog of stubs/server-data.
 */
object ServerStandInLauncher {
    fun start(): CatalogServer {
        val app = RuntimeEnvironment.getApplication()
        val urlId = app.resources.getIdentifier("api_direct_url", "string", app.packageName)
        // Only the URL's port is used; a URL without an explicit port gives -1.
        val port = Uri.parse(app.getString(urlId)).port
        val dataFolder = findDataFolder()
        val server = startOn { CatalogServer(dataFolder).start(port) }
        println("Server stand-in on " + server.baseUrl() + " serving " + dataFolder.path)
        return server
    }

    /**
     * Starts Branch's API stand-in (stubs/server) on the port of the app's Branch address
     * (R.string.branch_api_url); the app's connections trust its certificate, as a device with it
     * installed would.
     */
    fun startBranch(): BranchServer {
        val app = RuntimeEnvironment.getApplication()
        val port = Uri.parse(app.getString(app.resources.getIdentifier("branch_api_url", "string", app.packageName))).port
        val server = startOn { BranchServer().start(port) }
        // The default factory is process-wide: every HttpsURLConnection opened later in this JVM,
        // not only the app's, uses this server's SSL context.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().socketFactory)
        return server
    }

    /**
     * The port is the app's setting: another checkout's tests on this machine may hold it for a
     * while, so the launcher waits for it (up to five minutes).
     */
    private fun <T> startOn(start: () -> T): T {
        val end = System.currentTimeMillis() + 300_000L
        while (true) {
            try {
                // Only BindException is retried; any other failure of start propagates at once.
                return start()
            } catch (busy: java.net.BindException) {
                // The deadline is checked only after a failed attempt, so the last try can come
                // just past five minutes.
                if (System.currentTimeMillis() > end) throw busy
                Thread.sleep(500)
            }
        }
    }

    /** stubs/server-data of the checkout (the tests run from app/). */
    private fun findDataFolder(): File {
        // Walks from the working directory up to the filesystem root and takes the nearest
        // stubs/server-data.
        var dir: File? = File(System.getProperty("user.dir")).absoluteFile
        while (dir != null) {
            val folder = File(dir, "stubs/server-data")
            if (folder.isDirectory) return folder
            dir = dir.parentFile
        }
        throw IllegalStateException("No stubs/server-data above " + System.getProperty("user.dir"))
    }
}
