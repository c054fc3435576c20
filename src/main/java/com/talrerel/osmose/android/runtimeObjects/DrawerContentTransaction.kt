/*
 * Pairs a drawer tab with an optional key. The enum and the Serializable key let the whole
 * transaction be serialized, and a null key means the tab has no subject.
 */
package com.talrerel.osmose.android.runtimeObjects

import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * A content shown inside the navigation drawer: which tab it belongs to and, when the tab was
 * opened on a given subject, its key.
 */
class DrawerContentTransaction(val tab: Tab, val key: Serializable?) : Serializable {

    enum class Tab {
        BOOKMARKS,
        CATALOG,
        PROJECTS,
        SEARCH
    }

    /** Makes the fragment that the drawer shows for a transaction. */
    interface FragmentProvider {
        fun call(): Fragment
    }
}
