/*
 * Holds the home screen's view references and lays out its photo pager and navigation arrows.
 * bindViews finds the views, sets the pager's scroll direction, places the next and previous
 * arrows for that direction and the screen orientation, then binds the lazily created arrows,
 * buttons and details popup. free later detaches and frees them. bindViews must run before free or
 * before any lateinit field is read, because free reads pager.
 */
package app.home.buttons

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.InnersenseViewPager
import app.ui.arrows.AlbumArrows
import app.ui.arrows.DetailsPopup
import app.ui.util.ResourceUtils
import app.ui.widgets.FragmentViewContent
import app.util.PhotoStyle
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager

class HomeFragmentView(root: View, private val useVerticalScroll: Boolean) : FragmentViewContent(root) {
    lateinit var pager: FixedViewPager
    lateinit var defaultBackground: TalrerelImageView
    private val nextArrowId: Int = R.id.fragment_home_next_icon
    private val previousArrowId: Int = R.id.fragment_home_previous_icon
    /**
     * Built on first access, normally in bindViews. free also reads it, so calling free without
     * bindViews would create it only to free it.
     */
    val buttons: HomeFragmentViewButtons by lazy { HomeFragmentViewButtons(root) }
    val details: DetailsPopup by lazy {
        // Throws if root has no details container, since findView's result is asserted non-null.
        DetailsPopup(findView(R.id.fragment_home_details_container)!!, "HomeFragmentPopup")
    }
    private val arrows: AlbumArrows by lazy {
        AlbumArrows("HomeFragmentSliderArrows", root, nextArrowId, previousArrowId)
    }
    lateinit var searchButtonContainer: View
    lateinit var searchButton: View

    public override fun bindViews(savedState: Bundle?) {
        pager = findView<FixedViewPager>(R.id.fragment_home_photopager)!!
        val enabledPageArrows: Boolean = !resources.getBoolean(R.bool.enable_home_page_arrows)

        pager.setVertical(useVerticalScroll)
        if (useVerticalScroll) {
            // The page margin is set only for vertical scrolling, where it adds a gap between
            // stacked pages.
            pager.pageMargin = resources.getDimensionPixelOffset(R.dimen.home_pages_separator_size)
        }

        // Because of the negation above, this runs only when the enable_home_page_arrows boolean
        // resource is false.
        if (enabledPageArrows) pager.disableAlbumArrows()
        val next: TalrerelImageView = findView<TalrerelImageView>(nextArrowId)!!
        val previous: TalrerelImageView = findView<TalrerelImageView>(previousArrowId)!!
        // Vertical mode keeps one downward arrow centered at the bottom and removes the previous
        // arrow from the view hierarchy.
        if (useVerticalScroll) {
            var layout: RelativeLayout.LayoutParams
            layout = next.layoutParams as RelativeLayout.LayoutParams
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layout.addRule(RelativeLayout.CENTER_HORIZONTAL)
            next.setImageResource(R.drawable.ic_arrow_bottom_light)
            (previous.parent as ViewGroup).removeView(previous)
        } else {
            next.setImageResource(R.drawable.ic_arrow_right)
            previous.setImageResource(R.drawable.ic_arrow_left)

            // Landscape places the arrows at the start and end edges, vertically centered.
            // Portrait puts both in the bottom corners.
            if (isLandscape) {
                var layout: RelativeLayout.LayoutParams
                layout = next.layoutParams as RelativeLayout.LayoutParams
                layout.addRule(RelativeLayout.ALIGN_PARENT_END)
                layout.addRule(RelativeLayout.CENTER_VERTICAL)

                layout = previous.layoutParams as RelativeLayout.LayoutParams
                layout.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout.addRule(RelativeLayout.CENTER_VERTICAL)
            } else {
                var layout: RelativeLayout.LayoutParams
                layout = next.layoutParams as RelativeLayout.LayoutParams
                layout.addRule(RelativeLayout.ALIGN_PARENT_END)
                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                layout = previous.layoutParams as RelativeLayout.LayoutParams
                layout.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }

        // The arrows are bound only after their views are repositioned, then handed to the pager.
        arrows.bindViews(savedState)
        pager.setAlbumArrows(arrows)

        defaultBackground = findView<TalrerelImageView>(R.id.fragment_home_default_background)!!
        buttons.bindViews(savedState)
        details.bindViews(savedState)
        searchButton = findView<View>(R.id.fragment_home_search_button)!!
        searchButtonContainer = findView<View>(R.id.fragment_home_search_button_container)!!
    }

    public override fun free() {
        // This is skipped unless something has set externalPageChangeListener; this class never
        // adds that listener to the pager itself.
        if (null != externalPageChangeListener) {
            pager.removeOnPageChangeListener(externalPageChangeListener!!)
        }
        // The arrows are detached from the pager before they are freed, so the pager keeps no
        // reference to freed arrows.
        pager.setAlbumArrows(null)
        arrows.free()
        buttons.free()
        details.free()
    }

    var externalPageChangeListener: InnersenseViewPager.OnPageChangeListener? = null

    companion object {
        /**
         * Center-crop Glide options scaled by ResourceUtils.lowHeapMultiplier, built once and
         * shared by every instance.
         */
        val GLIDE_OPTIONS: RequestOptions =
            AppUtils.requestOptionsOf(PhotoStyle.CENTER_CROP).sizeMultiplier(ResourceUtils.lowHeapMultiplier) as RequestOptions
    }
}
