/*
 * Supplies home-screen slide fragments to a pager, keeping a sorted slide list and one cached
 * fragment per item id. setSlides merges the new list in place, dropping absent slides and
 * appending new ones, so slides that stay keep their cached fragments. getItem creates fragments
 * lazily by slide type. getItemPosition evicts cached fragments whose slide is gone, so the pager
 * discards that page. getPageWidth gives slides that are not HomePage the sidePageWidth fraction.
 */
package app.photo.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment
import com.talrerel.osmose.android.activities.fragments.home.SlideTrendFragment
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomeSlide

class SlidePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    // Fragments cached by item id
    @SuppressLint("UseSparseArrays")
    private val fragmentCache = LinkedHashMap<Long, Fragment>()

    private val slides: MutableList<HomeSlide> = ArrayList()

    /**
     * This is the fraction of the pager width for slides that are not HomePage; at the default of
     * 1, every page takes the full width.
     */
    var sidePageWidth = 1f

    fun setSlides(slides: List<HomeSlide>) {
        var i = this.slides.size
        // The loop walks backwards so removeAt does not shift slides that have not been checked
        // yet.
        while (--i >= 0) {
            // Remove the slides that are not in the new list
            if (slides.indexOf(this.slides[i]) < 0)
                this.slides.removeAt(i)
        }

        // Add new slides
        for (slide in slides) {
            if (this.slides.indexOf(slide) < 0)
                this.slides.add(slide)
        }

        // indexOf relies on HomeSlide equality and sort relies on its natural order, so these two
        // decide identity and page order.
        this.slides.sort()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return slides.size
    }

    override fun getItem(position: Int): Fragment {
        val id = getItemId(position)
        var fragment: Fragment? = fragmentCache[id]
        if (fragment == null) {
            val slide = slides[position]
            when (slide.type) {
                HomeSlideType.TREND -> {
                    fragment = SlideTrendFragment.newInstance(slide.id())
                    fragmentCache[id] = fragment
                }
                HomeSlideType.HOMEPAGE -> {
                    fragment = SlideHomepageFragment.newInstance(slide.id())
                    fragmentCache[id] = fragment
                }
                else -> throw IllegalArgumentException("Unknow home slide type !")
            }
        }

        return fragment!!
    }

    override fun getItemId(position: Int): Long {
        // Slide id 2 with a type hash of 5 gives (2 + 5) * 31 = 217, the cache key for that slide.
        return (slides[position].id() + slides[position].type.hashCode()) * 31
    }

    /**
     * Returns the position of the fragment, or POSITION_NONE after dropping it from the cache
     */
    override fun getItemPosition(`object`: Any): Int {
        val fragment = `object` as Fragment
        val count = count
        for (i in 0 until count) {
            // Searching through getItem may create and cache a fragment for each position it
            // visits.
            if (getItem(i) == fragment)
                return i
        }
        // Invalidate cache
        for ((id, value) in fragmentCache) {
            if (value == fragment) {
                fragmentCache.remove(id)
                break
            }
        }
        return POSITION_NONE
    }

    override fun getPageWidth(position: Int): Float {
        return when {
            1f.compareTo(sidePageWidth) == 0 -> sidePageWidth
            slides[position] is HomePage -> 1f
            else -> sidePageWidth
        }
    }

}
