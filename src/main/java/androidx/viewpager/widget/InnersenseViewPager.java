/*
 * Turns the pager's horizontal paging into vertical paging on demand. setVertical installs a page
 * transformer that moves every page into a vertical slot and makes the scroll queries answer along
 * the vertical axis. Both touch entry points swap the event's axes before the base pager sees
 * them, so the pager reads a vertical drag as the horizontal drag it already handles. The vertical
 * flag is the only shared state, and every override falls back to the base behaviour when it is
 * false.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link ViewPager} that can page vertically: in vertical mode each page is moved from the
 * horizontal slot the pager gives it to the matching vertical slot, and touch coordinates are
 * swapped so that a vertical swipe drives the pager's horizontal scrolling.
 */
public class InnersenseViewPager extends ViewPager {
    /**
     * Starts false, so the pager acts as a plain horizontal pager until setVertical(true) is
     * called.
     */
    private boolean vertical = false;

    /** Listener of this pager's page changes. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public InnersenseViewPager(Context context) {
        super(context);
    }

    public InnersenseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        // Returning early stops a repeated call from installing a new transformer and setting the
        // over-scroll mode again.
        if (this.vertical == vertical) {
            return;
        }
        this.vertical = vertical;
        if (vertical) {
            setPageTransformer(true, new VerticalPageTransformer());
            // Leaving vertical mode does not restore the previous mode, so OVER_SCROLL_NEVER stays
            // set.
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            // A null transformer stops the vertical placement, so later layouts put pages back in
            // their horizontal slots.
            setPageTransformer(false, null);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // In vertical mode the pager's real horizontal scroll range is reported as vertical, so a
        // vertically scrolling parent sees that the pager can still scroll.
        return vertical ? super.canScrollHorizontally(direction) : super.canScrollVertically(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reporting no horizontal scroll in vertical mode means a horizontally scrolling parent
        // does not leave the drag to the pager.
        return vertical ? false : super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!vertical) {
            return super.onInterceptTouchEvent(ev);
        }
        // swapXY changes ev in place, so the base pager reads the swapped coordinates.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event goes on to the children with its own coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is swapped in place before the base pager tracks the drag.
        return super.onTouchEvent(vertical ? swapXY(ev) : ev);
    }

    /** Swaps the event's x and y, scaled to the pager's width and height. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before the first layout the size is zero and the scaling would divide by it, so the
        // event passes on unchanged.
        if (width == 0f || height == 0f) {
            return ev;
        }
        // The y position, as a fraction of the height, maps to the same fraction of the width, so
        // a drag over the full height reads as a drag over the full width.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    /** Moves each page from its horizontal position to the vertical one. */
    private static final class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages more than one page away are only hidden, and their translation is left as it
            // was.
            if (position < -1f || position > 1f) {
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                // The pager shifts a page sideways by position × width, and this offset cancels
                // that shift. translationY then moves the page down by position × height, so
                // position 1 lands one page below and -0.5 half a page above.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
