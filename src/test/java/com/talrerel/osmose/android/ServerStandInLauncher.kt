package com.talrerel.osmose.android

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import java.io.Closeable
import java.io.File

/**
 * Starts the server stand-in (stubs/server, data part) on the loopback port that the app's API
 * address names (R.string.api_direct_url), serving the small catalog of stubs/server-data.
 */
object ServerStandInLauncher {
    private const val SERVER_CLASS = "server.CatalogServer"

    fun start(): Closeable {
        val serverClass = try {
            Class.forName(SERVER_CLASS)
        } catch (missing: ClassNotFoundException) {
            println("The server stand-in is not in the build yet: the app runs without a server.")
            return Closeable { }
        }
        val app = RuntimeEnvironment.getApplication()
        val urlId = app.resources.getIdentifier("api_direct_url", "string", app.packageName)
        val port = Uri.parse(app.getString(urlId)).port
        val dataFolder = findDataFolder()
        val server = serverClass.getConstructor(File::class.java).newInstance(dataFolder)
        serverClass.getMethod("start", Int::class.javaPrimitiveType).invoke(server, port)
        println("Server stand-in on " + serverClass.getMethod("baseUrl").invoke(server) + " serving " + dataFolder.path)
        return Closeable { serverClass.getMethod("stop").invoke(server) }
    }

    /** stubs/server-data of the checkout (the tests run from app/). */
    private fun findDataFolder(): File {
        var dir: File? = File(System.getProperty("user.dir")).absoluteFile
        while (dir != null) {
            val folder = File(dir, "stubs/server-data")
            if (folder.isDirectory) return folder
            dir = dir.parentFile
        }
        throw IllegalStateException("No stubs/server-data above " + System.getProperty("user.dir"))
    }
}
