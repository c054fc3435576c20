/*
 * Describes one navigation drawer entry (kind, menu position, icon, title, and whether it opens in
 * the drawer) and builds the set of entries for the current activity. itemsFor reads resource
 * flags and the current AppSession to decide which kinds are enabled, numbers them in a fixed
 * order and stores them in a static map keyed by kind. getInstance then looks entries up in that
 * map, so it can only return what the latest itemsFor produced. Items order by position and are
 * Serializable.
 */
package app.navigation.model

import app.activities.base.BaseActivity
import app.datalayer.AppSession
import app.util.AppUtils
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import java.io.Serializable
import java.util.HashMap

class NavigationDrawerItem private constructor(val type: NavigationItemType, val position: Int, val iconId: Int, val titleId: Int, val openInDrawer: Boolean) : Serializable, Comparable<Any> {

    /**
     * Orders entries by menu position alone, and the argument must be a NavigationDrawerItem.
     */
    override fun compareTo(other: Any): Int {
        return position.compareTo((other as NavigationDrawerItem).position)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is NavigationDrawerItem) {
            return false
        }
        val navigationDrawerItem = other
        // Enum constants are singletons, so an identity check is enough to compare the type.
        if (type !== navigationDrawerItem.type) {
            return false
        }
        return if (iconId != navigationDrawerItem.iconId) {
            false
        } else titleId == navigationDrawerItem.titleId && openInDrawer == navigationDrawerItem.openInDrawer && position == navigationDrawerItem.position
    }

    /**
     * Combines all five fields that equals compares with the usual multiply-by-31 chain, so equal
     * items always get equal hashes.
     */
    override fun hashCode(): Int {
        return (((position * 31 + type.hashCode()) * 31 + iconId) * 31 + titleId) * 31 + if (openInDrawer) 1 else 0
    }

    enum class NavigationItemType {
        BOOKMARKS,
        CART,
        CATALOG,
        HOME,
        PROJECTS,
        PROJECT_IMPORT,
        SEARCH,
        SETTINGS,
        STORE_SHARE,
        WEB_LINK
    }

    companion object {
        /**
         * Static and shared by every caller: itemsFor overwrites it, and getInstance reads it.
         */
        private val itemCache = HashMap<NavigationItemType, NavigationDrawerItem>()

        fun itemsFor(activity: BaseActivity): List<NavigationDrawerItem> {
            // The cache is rebuilt on every call, so getInstance only sees types enabled by the most
            // recent itemsFor.
            itemCache.clear()
            val resources = activity.resources
            // When no_app_navigation is set, home, search, catalog and bookmarks are dropped and
            // interactiveMenu is false. Cart, projects, project import, share, web link and
            // settings can still appear.
            val drawerCanBeUsed = !resources.getBoolean(R.bool.no_app_navigation)
            // Becomes openInDrawer only for the kinds that createItem lets open in the drawer; the
            // other kinds always get false.
            val interactiveMenu = activity.isLandscape
                    && drawerCanBeUsed
                    && AppSession.current().userContext().organizationContext().enableInteractiveMenu
            // Projects are offered for either a comm login or a modeler login.
            val mayProposeProjects = AppSession.current().userContext().isCommLogin() || AppSession.current().userContext().isModelerLogin()
            val enableBookmarks = resources.getBoolean(R.bool.enable_bookmarks) && drawerCanBeUsed
            val enableCatalog = resources.getBoolean(R.bool.enable_catalog_in_drawer) && drawerCanBeUsed
            // Search also requires the catalog data to report search as enabled, checked with an
            // absent Optional argument.
            val enableSearch = resources.getBoolean(R.bool.enable_search_in_drawer)
                    && AppSession.current().catalogData().isSearchEnabled(Optional.absent())
                    && drawerCanBeUsed
            // Positions are assigned in menu order; settings always comes last
            var position = 0
            if (drawerCanBeUsed) {
                // Pre-increment makes the first entry's position 1. For example, with the drawer
                // usable, search off, catalog and bookmarks on and no other optional kind enabled,
                // the result is HOME=1, CATALOG=2, BOOKMARKS=3, SETTINGS=4.
                itemCache[NavigationItemType.HOME] = createItem(NavigationItemType.HOME, ++position, interactiveMenu)
            }
            if (enableSearch) {
                itemCache[NavigationItemType.SEARCH] = createItem(NavigationItemType.SEARCH, ++position, interactiveMenu)
            }
            if (enableCatalog) {
                itemCache[NavigationItemType.CATALOG] = createItem(NavigationItemType.CATALOG, ++position, interactiveMenu)
            }
            if (enableBookmarks) {
                itemCache[NavigationItemType.BOOKMARKS] = createItem(NavigationItemType.BOOKMARKS, ++position, interactiveMenu)
            }
            // The cart entry depends only on a back login, not on whether the drawer can be used.
            if (AppSession.current().userContext().isBackLogin()) {
                itemCache[NavigationItemType.CART] = createItem(NavigationItemType.CART, ++position, interactiveMenu)
            }
            if (mayProposeProjects) {
                itemCache[NavigationItemType.PROJECTS] = createItem(NavigationItemType.PROJECTS, ++position, interactiveMenu)
            }
            if (ModelConfiguration.isScreenshotGenerator) {
                itemCache[NavigationItemType.PROJECT_IMPORT] = createItem(NavigationItemType.PROJECT_IMPORT, ++position, interactiveMenu)
            }
            // Controlled only by a resource flag, so the share entry can appear even when app
            // navigation is disabled.
            if (resources.getBoolean(R.bool.drawer_store_share_menu)) {
                itemCache[NavigationItemType.STORE_SHARE] = createItem(NavigationItemType.STORE_SHARE, ++position, interactiveMenu)
            }
            // Shown only when the web_link string resource contains non-whitespace text.
            if (!AppUtils.getString(activity, R.string.web_link).isBlank()) {
                itemCache[NavigationItemType.WEB_LINK] = createItem(NavigationItemType.WEB_LINK, ++position, interactiveMenu)
            }
            // Added unconditionally, so the returned list always has at least one entry.
            itemCache[NavigationItemType.SETTINGS] = createItem(NavigationItemType.SETTINGS, ++position, interactiveMenu)
            // The list follows HashMap iteration order, not position; callers that need menu order
            // can sort it with compareTo.
            return Lists.newArrayList(itemCache.values)
        }

        /**
         * Returns null for any type not enabled in the last itemsFor call.
         */
        fun getInstance(type: NavigationItemType): NavigationDrawerItem? {
            return itemCache[type]
        }

        /**
         * The when covers every enum constant, so adding a type needs a new branch here. CART,
         * HOME, SETTINGS, STORE_SHARE and WEB_LINK ignore openInDrawer and are always false.
         */
        private fun createItem(type: NavigationItemType, position: Int, openInDrawer: Boolean): NavigationDrawerItem {
            return when (type) {
                NavigationItemType.BOOKMARKS -> NavigationDrawerItem(type, position, R.drawable.ic_action_bookmarks, R.string.favorite, openInDrawer)
                NavigationItemType.CART -> NavigationDrawerItem(type, position, R.drawable.ic_action_cart, R.string.cart, false)
                NavigationItemType.CATALOG -> NavigationDrawerItem(type, position, R.drawable.ic_action_catalog, R.string.catalog, openInDrawer)
                NavigationItemType.HOME -> NavigationDrawerItem(type, position, R.drawable.ic_action_home, R.string.home, false)
                NavigationItemType.PROJECTS -> NavigationDrawerItem(type, position, R.drawable.ic_action_projects, R.string.projects, openInDrawer)
                // Project import reuses the projects icon but has its own title.
                NavigationItemType.PROJECT_IMPORT -> NavigationDrawerItem(type, position, R.drawable.ic_action_projects, R.string.tools_project_import, openInDrawer)
                NavigationItemType.SEARCH -> NavigationDrawerItem(type, position, R.drawable.ic_action_search, R.string.search, openInDrawer)
                NavigationItemType.SETTINGS -> NavigationDrawerItem(type, position, R.drawable.ic_action_settings, R.string.parameters, false)
                NavigationItemType.STORE_SHARE -> NavigationDrawerItem(type, position, R.drawable.ic_action_store_share, R.string.share_rate, false)
                NavigationItemType.WEB_LINK -> NavigationDrawerItem(type, position, R.drawable.ic_action_website_main, R.string.website_in_menu, false)
            }
        }
    }
}
