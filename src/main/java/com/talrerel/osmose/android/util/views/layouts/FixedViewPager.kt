/*
 * Extends a view pager so that touch works only when the adapter's pages fill the pager, an
 * optional timer advances one page every four seconds, and a pair of previous/next arrows is shown
 * or hidden to match the directions that can still scroll. Adapter changes reach FixDataObserver,
 * which switches touch on or off; page scrolling reaches PageChangeListener, which refreshes the
 * arrows and records the selected page in savedPosition. The loop timer exists only from a change
 * to VISIBLE until the next hide or detach, and each tick is posted back to the view. Saved state
 * carries the current item, which initPagerPosition reapplies once the adapter has pages.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.content.Context
import android.database.DataSetObserver
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.customview.view.AbsSavedState
import androidx.viewpager.widget.InnersenseViewPager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.layout.animation.ActionRunner
import app.layout.animation.PagerRefreshAction
import com.talrerel.osmose.android.util.AnimationType
import app.ui.util.ViewUtils
import app.ui.arrows.AlbumArrows
import unnamed.ToggleClickListener
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

/**
 * An [InnersenseViewPager] with touch and layout workarounds, an optional automatic loop
 * and management of the previous/next [AlbumArrows].
 */
class FixedViewPager : InnersenseViewPager, AlbumArrows.ArrowListener {
    /**
     * Only affects paging after setAnimationDuration has put it into the superclass by reflection;
     * until then the pager keeps its own scroller.
     */
    private val fixedScroller = FixedSpeedScroller(context, DecelerateInterpolator())
    private var areAlbumArrowsEnabled = true
    /**
     * Set on the change to VISIBLE and cleared by releaseLoopTimer; while it is true, loopTimer is
     * non-null, which the !! calls in startLoop, stopLoop and releaseLoopTimer depend on.
     */
    private var isAttachedToWindowInternal = false
    private val nextItemLoopRunnable = NextItemLoopRunnable(this)
    private val fixDataObserver = FixDataObserver(this)
    private var loopTimer: Timer? = null
    /**
     * Non-null exactly while isLooping is true.
     */
    private var loopTask: TimerTask? = null
    /**
     * Remembers the request so that a later change to VISIBLE can start the loop after the timer
     * exists.
     */
    private var isLoopEnabled = false
    /** Saved position of the [InnersenseViewPager], applied by [initPagerPosition].  */
    internal var savedPosition = 0
    /**
     * Keeps startLoop from scheduling a second task and stopLoop from touching a null task.
     */
    private var isLooping = false
    /** Define if the touch is actually enabled. See [FixDataObserver.onChanged].  */
    private var isTouchEnabled = false
    private var albumArrows: AlbumArrows? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        // Added once per instance, so every scroll updates the arrows and every selection updates
        // savedPosition.
        addOnPageChangeListener(PageChangeListener())
        ViewUtils.runAfterLayout(this, PagerRefreshAction(this))
    }

    /** Hides the arrows and stops updating them.  */
    fun disableAlbumArrows() {
        areAlbumArrowsEnabled = false
        albumArrows?.hideIcons(AnimationType.ANIMATE)
    }

    override fun onNextRequested() {
        // Stops the loop first so an automatic tick does not follow the manual step; passing false
        // makes the last page a dead end, e.g. index 4 of 5 stays at 4.
        stopLoop()
        displayNextItem(false)
    }

    override fun onPreviousRequested() {
        stopLoop()
        if (adapter != null) {
            // Clamped at 0, so "previous" on the first page re-selects page 0.
            currentItem = max(0, currentItem - 1)
        }
    }

    /**
     * Initializes the current item, which is defined by a saved position.
     *
     * @see [.onRestoreInstanceState]
     */
    fun initPagerPosition() {
        // With no adapter or no pages nothing can be selected, so savedPosition is kept until
        // setAdapter or a data change calls again.
        val count = if (adapter == null) 0 else adapter!!.count
        if (count <= 0) {
            return
        }
        // A saved index past the end, e.g. 7 with 5 pages, falls back to page 0.
        if (savedPosition >= count) {
            resetState()
        }
        if (currentItem != savedPosition) {
            // Jumps without animation.
            setCurrentItem(savedPosition, false)
        } else {
            // No page change is requested when the item is already current, so the arrows are set
            // here, without animation.
            handleViewPagerPosition(AnimationType.INSTANT)
        }
    }

    /** Resets the pager position.  */
    fun resetState() {
        savedPosition = 0
    }

    /** Starts the automatic loop with an interval of 4000ms.  */
    fun startLoop() {
        // Needs the timer that only exists while isAttachedToWindowInternal is true; earlier calls
        // just return, and onVisibilityChanged starts the loop later if isLoopEnabled is set.
        if (isLooping || !isAttachedToWindowInternal) {
            return
        }
        isLooping = true
        loopTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so each tick is posted to the view's
                // message queue instead of paging directly.
                post(ActionRunner(nextItemLoopRunnable))
            }
        }
        // First tick after 4000 ms, then every 4000 ms at a fixed rate.
        loopTimer!!.scheduleAtFixedRate(loopTask, 4_000L, 4_000L)
    }

    /** Stops the automatic loop.  */
    fun stopLoop() {
        if (!isLooping) {
            return
        }
        // Only the task is cancelled; the timer stays for a later startLoop, and purge drops the
        // cancelled task from its queue.
        loopTask!!.cancel()
        loopTask = null
        loopTimer!!.purge()
        isLooping = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            // When touch is disabled no gesture is intercepted, so events go on to the children.
            if (isTouchEnabled) super.onInterceptTouchEvent(ev) else false
        } catch (e: IllegalArgumentException) {
            // The exception is swallowed and the event is not intercepted.
            false
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Both branches run the same zero-length fake drag: the first after any bounds change with
        // pages present, the second on every layout when there is exactly one page.
        if (changed && adapter != null && adapter!!.count > 0) {
            // A zero-length fake drag refreshes the scroll position.
            if (beginFakeDrag()) {
                fakeDragBy(0f)
                endFakeDrag()
            }
        } else if (adapter != null && adapter!!.count == 1) {
            if (beginFakeDrag()) {
                fakeDragBy(0f)
                endFakeDrag()
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast throws unless the state came from onSaveInstanceState below, which always
        // builds a FixedSavedState.
        val fixedState = state as FixedSavedState
        super.onRestoreInstanceState(fixedState.superState)
        savedPosition = fixedState.position
        // Applies the position now if the adapter has pages; otherwise setAdapter applies it
        // later.
        initPagerPosition()
    }

    override fun onSaveInstanceState(): Parcelable {
        // Relies on the superclass returning a non-null state.
        val superState = super.onSaveInstanceState()!!
        val fixedState = FixedSavedState(superState)
        fixedState.position = currentItem
        return fixedState
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Stop the loop on touch.
        stopLoop()
        return if (isTouchEnabled) super.onTouchEvent(event) else false
    }

    /**
     * Also called when an ancestor's visibility changes; INVISIBLE and GONE both release the
     * timer.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            if (!isAttachedToWindowInternal) {
                isAttachedToWindowInternal = true
                // A new Timer each time, because a cancelled java.util.Timer cannot take new
                // tasks.
                loopTimer = Timer()
                if (isLoopEnabled) {
                    startLoop()
                }
            }
        } else if (isAttachedToWindowInternal) {
            releaseLoopTimer()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A detach while visible brings no visibility change, so the timer is released here; a
        // later attach reports visibility again and creates a new timer.
        if (isAttachedToWindowInternal) {
            releaseLoopTimer()
        }
    }

    /**
     * stopLoop must come first, since it still uses loopTimer; clearing the flag last lets the
     * next VISIBLE change create a fresh timer.
     */
    private fun releaseLoopTimer() {
        stopLoop()
        loopTimer!!.cancel()
        loopTimer!!.purge()
        loopTimer = null
        isAttachedToWindowInternal = false
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        if (this.adapter != null) {
            // Unregistering keeps the old adapter's changes from toggling touch on this pager.
            this.adapter!!.unregisterDataSetObserver(fixDataObserver)
        }
        super.setAdapter(adapter)
        adapter?.registerDataSetObserver(fixDataObserver)
        // Registering fires no callback, so touch is recomputed here for the new adapter; a null
        // adapter leaves touch disabled.
        fixDataObserver.onChanged()
        initPagerPosition()
    }

    /** Sets the scroll animation duration and installs [fixedScroller] as the pager's scroller.  */
    fun setAnimationDuration(duration: Int) {
        fixedScroller.setDuration(duration)
        try {
            // Swaps ViewPager's private mScroller; if any reflection step fails, the duration is
            // stored but the old scroller keeps being used.
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.setAccessible(true)
            field.set(this, fixedScroller)
        } catch (e: NoSuchFieldException) {

        } catch (e: IllegalArgumentException) {

        } catch (e: IllegalAccessException) {

        }
    }

    fun setAlbumArrows(arrows: AlbumArrows?) {
        albumArrows = arrows
        if (arrows != null) {
            // Index 1 is bound to the next arrow and 0 to the previous one.
            arrows.nextIcon?.setOnClickListener(ToggleClickListener(1, this))
            arrows.previousIcon?.setOnClickListener(ToggleClickListener(0, this))
            // Redraws the stored state instantly so newly attached arrows match it without
            // animation.
            when (arrows.iconState) {
                AlbumArrows.ViewPagerIconState.NO_ICONS -> {
                    arrows.hidePreviousIcon(AnimationType.INSTANT)
                    arrows.hideNextIcon(AnimationType.INSTANT)
                }
                AlbumArrows.ViewPagerIconState.PREVIOUS_ICON -> {
                    arrows.showPreviousIcon(AnimationType.INSTANT)
                    arrows.hideNextIcon(AnimationType.INSTANT)
                }
                AlbumArrows.ViewPagerIconState.NEXT_ICON -> {
                    arrows.hidePreviousIcon(AnimationType.INSTANT)
                    arrows.showNextIcon(AnimationType.INSTANT)
                }
                AlbumArrows.ViewPagerIconState.ALL_ICONS -> {
                    arrows.showPreviousIcon(AnimationType.INSTANT)
                    arrows.showNextIcon(AnimationType.INSTANT)
                }
                else -> {}
            }
        }
    }

    /**
     * Enabling before the view is visible only records the flag.
     */
    fun setLoopEnabled(loopEnabled: Boolean) {
        isLoopEnabled = loopEnabled
        if (loopEnabled) {
            startLoop()
        } else {
            stopLoop()
        }
    }

    /** Shows/hides (or updates) the icons of the [AlbumArrows] according to the current page and the number of pages.  */
    fun handleViewPagerPosition(animType: AnimationType) {
        // Also stops updates after disableAlbumArrows, leaving iconState as it was.
        if (!areAlbumArrowsEnabled || albumArrows == null || adapter == null) {
            return
        }
        val hasNext: Boolean
        val hasPrevious: Boolean
        // Directions come from scrollability, e.g. on the first of 3 pages only +1 can scroll,
        // which gives NEXT_ICON.
        if (isVertical) {
            hasNext = canScrollVertically(1)
            hasPrevious = canScrollVertically(-1)
        } else {
            hasNext = canScrollHorizontally(1)
            hasPrevious = canScrollHorizontally(-1)
        }
        if (hasNext && hasPrevious) {
            // Only icons missing from the old state are shown, so an icon already visible is not
            // animated twice.
            when (albumArrows!!.iconState) {
                AlbumArrows.ViewPagerIconState.NO_ICONS -> {
                    albumArrows!!.showPreviousIcon(animType)
                    albumArrows!!.showNextIcon(animType)
                }
                AlbumArrows.ViewPagerIconState.NEXT_ICON -> albumArrows!!.showPreviousIcon(
                    animType
                )
                AlbumArrows.ViewPagerIconState.PREVIOUS_ICON -> albumArrows!!.showNextIcon(
                    animType
                )
                else -> {}
            }
            albumArrows!!.iconState = AlbumArrows.ViewPagerIconState.ALL_ICONS
        } else if (hasNext) {
            when (albumArrows!!.iconState) {
                AlbumArrows.ViewPagerIconState.NO_ICONS -> albumArrows!!.showNextIcon(animType)
                AlbumArrows.ViewPagerIconState.PREVIOUS_ICON -> {
                    albumArrows!!.hidePreviousIcon(animType)
                    albumArrows!!.showNextIcon(animType)
                }
                AlbumArrows.ViewPagerIconState.ALL_ICONS -> albumArrows!!.hidePreviousIcon(
                    animType
                )
                else -> {}
            }
            albumArrows!!.iconState = AlbumArrows.ViewPagerIconState.NEXT_ICON
        } else if (hasPrevious) {
            when (albumArrows!!.iconState) {
                AlbumArrows.ViewPagerIconState.NO_ICONS -> albumArrows!!.showPreviousIcon(animType)
                AlbumArrows.ViewPagerIconState.NEXT_ICON -> {
                    albumArrows!!.showPreviousIcon(animType)
                    albumArrows!!.hideNextIcon(animType)
                }
                AlbumArrows.ViewPagerIconState.ALL_ICONS -> albumArrows!!.hideNextIcon(animType)
                else -> {}
            }
            albumArrows!!.iconState = AlbumArrows.ViewPagerIconState.PREVIOUS_ICON
        } else {
            // iconState is not changed in this branch.
            albumArrows!!.hideIcons(animType)
        }
    }

    fun displayNextItem(canLoopToBeginning: Boolean) {
        val count = if (adapter == null) 0 else adapter!!.count
        if (count <= 0) {
            return
        }
        val nextPosition = currentItem + 1
        // With 5 pages at index 4, looping gives 5 % 5 = 0 and the pager wraps to the start;
        // without looping min(4, 5) keeps it at 4; at index 2 both give 3.
        val finalPosition = min(
            count - 1,
            if (canLoopToBeginning) nextPosition % count else nextPosition
        )
        // Uses the single-argument form, so the move is animated with the scroller.
        setCurrentItem(finalPosition)
    }

    /** A [Scroller] whose animation duration can be forced.  */
    class FixedSpeedScroller(context: Context, interpolator: Interpolator) :
        Scroller(context, interpolator) {
        /** Forced animation duration. Default to `-1`, which keeps the requested duration.  */
        private var duration = -1

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // The duration asked for by the caller is used only while no forced duration is set.
            if (this.duration < 0) {
                super.startScroll(startX, startY, dx, dy, duration)
            } else {
                super.startScroll(startX, startY, dx, dy, this.duration)
            }
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            if (duration < 0) {
                // Without a forced duration this keeps Scroller's default duration.
                super.startScroll(startX, startY, dx, dy)
            } else {
                super.startScroll(startX, startY, dx, dy, duration)
            }
        }

        fun setDuration(duration: Int) {
            this.duration = duration
        }
    }

    /**
     * Enables touch only when the adapter has pages that fill the pager.
     */
    private class FixDataObserver constructor(pager: FixedViewPager) : DataSetObserver() {
        private val pager: FixedViewPager
        var adapter: PagerAdapter? = null

        init {
            this.pager = pager
        }

        override fun onChanged() {
            super.onChanged()
            // Touch is on only when the pages fill the width, judged from the first page: width
            // 0.4 × 2 pages = 0.8 disables it, 0.4 × 3 = 1.2 enables it.
            adapter = pager.adapter
            pager.isTouchEnabled = (adapter != null) && (adapter!!.count != 0) && (adapter!!.getPageWidth(
                0
            ) * adapter!!.count >= 1.0f)
        }
    }

    /** Updates the arrow icons when a swipe occurs and keeps the selected position.  */
    inner class PageChangeListener : InnersenseViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Called on each scroll frame, so the arrows follow the swipe as it happens.
            handleViewPagerPosition(AnimationType.ANIMATE)
        }

        override fun onPageSelected(position: Int) {
            // Lets initPagerPosition and saved state return to the last selected page.
            savedPosition = position
        }
    }

    /** [FixedViewPager] state saver.  */
    class FixedSavedState : AbsSavedState {
        internal var position = 0

        private constructor(source: Parcel) : super(source) {
            // Reads the int after the super state, in the order writeToParcel wrote them.
            position = source.readInt()
        }

        private constructor(source: Parcel, loader: ClassLoader) : super(source, loader) {
            position = source.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(position)
        }

        constructor(superState: Parcelable) : super(superState) {}

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FixedSavedState> =
                object : Parcelable.ClassLoaderCreator<FixedSavedState> {
                    // The platform uses this overload when a class loader is available, keeping
                    // the super state's classes resolvable.
                    override fun createFromParcel(`in`: Parcel, loader: ClassLoader): FixedSavedState {
                        return FixedSavedState(`in`, loader)
                    }

                    override fun createFromParcel(`in`: Parcel): FixedSavedState {
                        return FixedSavedState(`in`)
                    }

                    override fun newArray(size: Int): Array<FixedSavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /** Only runs the next item action when this view is visible.  */
    private class NextItemLoopRunnable constructor(pager: FixedViewPager) : () -> Unit {
        private val pager: FixedViewPager

        init {
            this.pager = pager
        }

        override fun invoke() {
            // isShown also checks the ancestors, so ticks are skipped while any of them is hidden,
            // and with true the last page wraps to the first.
            if (pager.isShown) {
                pager.displayNextItem(true)
            }
        }
    }
}
