package app.ui.widgets

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import com.talrerel.osmose.android.maga.R

/**
 * Configuration flags are read once at construction from resources and do not change if the
 * configuration does.
 */
abstract class BaseScreen(val root: View) {
    val context: Context = root.context!!
    val resources: Resources = context.resources!!
    val bottomMenuUi: Boolean = resources.getBoolean(R.bool.configurator_menu_bottom_ui)
    val isTablet: Boolean = resources.getBoolean(R.bool.is_tablet)
    val isLandscape: Boolean = resources.getBoolean(R.bool.is_landscape)

    fun <T : View> findView(@IdRes id: Int) = root.findViewById<T>(id)

    /** Looks up and sets up the views of the screen. */
    open fun bindViews(savedState: Bundle?) {}

    /** Lets go of what the screen holds once its views are gone. */
    open fun free() {}

    open fun onStart3() {}

    open fun onRestoreState(state: Bundle?) = Unit
}
