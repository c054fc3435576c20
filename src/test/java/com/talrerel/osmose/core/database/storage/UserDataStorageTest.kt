/*
 * Creates a project through the data layer's project data and reads it back both from the projects
 * list and as a filled project, then adds and removes a bookmark through DataManager, all inside
 * CatalogsInCache.run.
 */
package com.talrerel.osmose.core.database.storage

import app.database.CatalogsInCache
import app.database.DataManager
import app.datalayer.DataLayer
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: the user's data in local_database.db, written and read back through the data layer as the
 * projects and bookmarks screens do.
 */
@RunWith(RobolectricTestRunner::class)
class UserDataStorageTest {

    @Test
    fun projectsAndBookmarksAreStoredAndReadBack() = CatalogsInCache.run {
        val projects = DataLayer.instance.projectData()
        val project = Project()
        // The nanoTime suffix keeps the name apart from rows left by earlier runs, and the list is
        // also filtered by id.
        project.setName("Reading corner " + System.nanoTime())

        projects.createVisibleProject(project).blockingAwait()

        // Creating the project gives it a positive id.
        assertTrue(project.id() > 0)
        val listed = projects.getProjects(true, Optional.absent()).toList().blockingGet()
        assertEquals(listOf(project.name()), listed.filter { it.id() == project.id() }.map { it.name() })
        assertEquals(project.name(), projects.getFilledProjectNow(project.id())!!.name())

        // Bookmark 101 is checked after both the add and the removal.
        DataManager.getInstance().addBookmarks(listOf(101L)).blockingAwait()
        assertTrue(DataManager.getInstance().isBookmarked(101L))
        DataManager.getInstance().removeBookmarks(listOf(101L)).blockingAwait()
        assertFalse(DataManager.getInstance().isBookmarked(101L))
    }
}
