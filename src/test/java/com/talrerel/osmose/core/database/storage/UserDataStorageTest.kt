package com.talrerel.osmose.core.database.storage

import api.connexion.APIConnexion
import app.binding.lookup.CacheManager
import app.cache.tables._BaseCache
import app.database.DataManager
import app.database.sql.ValueMap
import com.talrerel.osmose.android.ServerStandInLauncher
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import app.database.Database
import app.datalayer.DataLayer
import app.datalayer2.DataProviders
import app.datalayer2.DatabaseProvider
import app.datalayer2.ScopedTransactionRunner
import app.api.plan.ApiCacheDownloader
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Job: the user's data in local_database.db, written and read back through the data layer as the
 * projects and bookmarks screens do.
 */
@RunWith(RobolectricTestRunner::class)
class UserDataStorageTest {

    @Test
    fun projectsAndBookmarksAreStoredAndReadBack() {
        // The application's start opened local_database.db; the data layer over the app's
        // databases, as the SDK attaches it (an earlier test may have attached its own).
        RuntimeEnvironment.getApplication()
        DataLayer.attach(object : DataProviders {
            override fun transactionRunner(): ScopedTransactionRunner = Database.getCacheManager()
            override fun databaseProvider(): DatabaseProvider = Database.getStorageManager()
        }, ApiCacheDownloader.instance())
        // A project is read back with the catalog of its configurations: the catalogs are in the
        // cache, as after the splash's download (and emptied again after the test, which leaves
        // the shared cache as it found it).
        val catalogs = Database.getCacheManager().cacheFor(CacheManager.CacheId.CATALOGS) as _BaseCache
        val loaded = DataLayer.instance.catalogs().defaultCatalog(false) == null
        if (loaded) loadCatalogs(catalogs)
        try {
            val projects = DataLayer.instance.projectData()
            val project = Project()
            project.setName("Reading corner " + System.nanoTime())

            projects.createVisibleProject(project).blockingAwait()

            assertTrue(project.id() > 0)
            val listed = projects.getProjects(true, Optional.absent()).toList().blockingGet()
            assertEquals(listOf(project.name()), listed.filter { it.id() == project.id() }.map { it.name() })
            assertEquals(project.name(), projects.getFilledProjectNow(project.id())!!.name())

            DataManager.getInstance().addBookmarks(listOf(101L)).blockingAwait()
            assertTrue(DataManager.getInstance().isBookmarked(101L))
            DataManager.getInstance().removeBookmarks(listOf(101L)).blockingAwait()
            assertFalse(DataManager.getInstance().isBookmarked(101L))
        } finally {
            if (loaded) catalogs.emptyCache(false)
        }
    }

    /** The catalogs endpoint, from the server stand-in into the catalog cache. */
    private fun loadCatalogs(cache: _BaseCache) {
        val server = ServerStandInLauncher.start()
        try {
            APIConnexion.init(RuntimeEnvironment.getApplication())
            val cacheManager = Database.getCacheManager()
            val diffUrl = "catalogs/diff.json"
            val call = ApiCall(ApiType.TALREREL, ApiCallMode.GET, diffUrl, null, null, null)
            val fetched = APIConnexion.getApi(APIConnexion.APIMode.DIRECT)
                .flatMapPublisher { it.diff(diffUrl, 0L, "test") }
                .flatMapIterable { it }
                .map { ValueMap(it, true) }
            val rows = cache.add(call, fetched).toList().blockingGet()
            cacheManager.executeInTransaction { cacheManager.database().insert(rows) }
        } finally {
            server.stop()
        }
    }
}
