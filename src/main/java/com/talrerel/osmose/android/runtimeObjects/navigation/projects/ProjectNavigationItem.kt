/*
 * Names one screen of the projects navigation; two items are equal when mode and project id match,
 * and Java callers may leave the id out.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.projects

import app.navigation.FragmentNavigator

/**
 * One screen of the projects navigation: the list, the search results, or a single project
 * (which then carries its id).
 */
data class ProjectNavigationItem @JvmOverloads constructor(
    val displayMode: DisplayMode,
    val projectId: Long? = null
) : FragmentNavigator.NavigationItem {

    override val isPersistent: Boolean = false

    enum class DisplayMode {
        PROJECT_LIST,
        SEARCH_RESULT,
        SINGLE_PROJECT
    }
}
