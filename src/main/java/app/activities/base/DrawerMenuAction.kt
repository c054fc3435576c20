/*
 * Maps a numeric drawer entry code to the screen or system action it triggers, as a function value
 * the drawer can store and call later. The activity is read from the drawer layout's context when
 * the action runs, so it acts on whichever activity shows the drawer at that moment. That context
 * must be a BaseActivity, or the cast throws, and codes outside 0–9 throw
 * IllegalArgumentException.
 */
package app.activities.base

import android.content.Intent
import app.activities.base.BaseActivity.DrawerManager
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.ProjectsActivity
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.activities.WebViewClassicActivity
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

/**
 * What a drawer entry opened outside the drawer does: 0 import a project file, 1 search, 2
 * settings, 3 share the app, 4 the web site, 5 bookmarks, 6 catalog, 7 cart, 8 home, 9 projects.
 */
class DrawerMenuAction(private val code: Int, private val owner: DrawerManager) : () -> Unit {
    override fun invoke() {
        val activity = owner.view.drawerLayout.context as BaseActivity
        when (code) {
            0 -> owner.importProject()
            1 -> CatalogActivity.start(activity, CatalogItem(CatalogItem.Type.CATALOGS, CatalogItem.Kind.CATALOGS_FOR_SEARCH))
            2 -> SettingsActivity.launch(activity, Optional.absent())
            3 -> {
                // Shares the site link as plain text with the app name as subject; the chooser
                // makes the user pick the receiving app each time.
                val share = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.about_website_link))
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_rate)))
            }
            4 -> WebViewClassicActivity.launch(activity)
            5 -> CatalogActivity.start(activity, CatalogItem.empty())
            6 -> CatalogActivity.start(activity, CatalogItem(CatalogItem.Type.CATALOGS, CatalogItem.Kind.CATALOGS))
            7 -> activity.startActivity(CartActivity.newIntent(activity))
            // CLEAR_TOP finishes the activities above an existing home screen instead of stacking
            // a new one on top.
            8 -> activity.startActivity(HomeActivity.intent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            9 -> activity.startActivity(ProjectsActivity.createIntent(activity))
            else -> throw IllegalArgumentException("Unknown drawer action: $code")
        }
    }
}
