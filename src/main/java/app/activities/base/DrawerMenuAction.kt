package app.activities.base

import android.content.Intent
import app.activities.base.BaseActivity.DrawerManager
import com.talrerel.osmose.android.maga.R

/**
 * What a drawer entry opened outside the drawer does: 0 import a project file, 1 search, 2
 * settings, 3 share the app, 4 the web site, 5 bookmarks, 6 catalog, 7 cart, 8 home, 9 projects.
 */
class DrawerMenuAction(private val code: Int, private val owner: DrawerManager) : () -> Unit {
    override fun invoke() {
        val activity = owner.view.drawerLayout.context as BaseActivity
        when (code) {
            0 -> owner.importProject()
            3 -> {
                val share = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.about_website_link))
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_rate)))
            }
            // 1, 2, 4, 5, 6, 7, 8 and 9 (CatalogActivity, SettingsActivity, WebViewClassicActivity,
            // CartActivity, HomeActivity, ProjectsActivity) are left out until those screens are in
            // the build.
            else -> throw IllegalArgumentException("Unknown drawer action: $code")
        }
    }
}
