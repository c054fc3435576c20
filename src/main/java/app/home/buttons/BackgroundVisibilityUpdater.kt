/*
 * Switches the home view between the pager and a default background image, and loads the image
 * with Glide only when the background is being shown.
 */
package app.home.buttons

import android.view.View
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.maga.R

class BackgroundVisibilityUpdater(
    private val visible: Boolean
) : Function1<HomeFragmentView, Unit> {

    override fun invoke(homeFragmentView: HomeFragmentView) {
        val visible = visible
        // Acts only when a change is needed, since 8 is View.GONE: visible=true goes ahead when
        // the background is gone, and visible=false goes ahead when it is showing.
        if (visible == (homeFragmentView.defaultBackground.visibility == 8)) {
            homeFragmentView.pager.visibility = if (visible) View.GONE else View.VISIBLE
            homeFragmentView.defaultBackground.visibility = if (visible) View.VISIBLE else View.GONE
            if (visible) {
                val view = homeFragmentView.defaultBackground
                view.setBackgroundResource(R.color.background)
                Glide.with(view.context)
                    .load(Integer.valueOf(R.drawable.default_background_home))
                    .listener(DefaultBackgroundListener(homeFragmentView))
                    .apply(HomeFragmentView.GLIDE_OPTIONS)
                    .into(view)
            }
        }
    }
}
