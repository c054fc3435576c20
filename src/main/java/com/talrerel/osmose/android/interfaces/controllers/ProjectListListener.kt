/*
 * One listener serves both the full list and search results, told apart by the flag. A single
 * deletion passes the removed project, while deleting them all passes nothing.
 */
package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * Told by the projects controller when a project list has loaded and when projects are deleted.
 */
interface ProjectListListener {
    /** The full list, or the search results when [forSearch], is loaded. */
    fun onProjectListReady(forSearch: Boolean)

    fun onProjectDeleted(deletedProject: Project)

    fun onAllProjectsDeleted()
}
