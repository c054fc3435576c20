/*
 * Lets a pluggable painter draw into a view with one shared anti-aliased Paint. The view forwards
 * its size and each draw pass to the painter, and lets the painter set up the paint whenever the
 * painter is swapped. WhitePagePainter draws a white square outline centered in the view.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A view drawn by its [painter]: the painter is told the size of the view, sets up the paint, and
 * draws with it.
 */
class TalrerelAnimatedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Draws the view; setting one sizes it to the view and redraws. */
    var painter: TalrerelAnimatedPainter? = null
        set(value) {
            field = value
            // reset clears every setting and flag, so anti-aliasing is turned back on before the
            // new painter configures the paint.
            paint.reset()
            paint.isAntiAlias = true
            value?.configurePaint(paint)
            // Before the first layout the size is 0; onSizeChanged then gives the painter its
            // size.
            if (width > 0 && height > 0) {
                value?.resize(width, height)
            }
            invalidate()
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        painter?.resize(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The paint passed is always the view's own, never null.
        painter?.draw(canvas, paint)
    }

    /** What a [TalrerelAnimatedView] draws. */
    interface TalrerelAnimatedPainter {
        /** The view now measures [width] by [height]. */
        fun resize(width: Int, height: Int)

        fun draw(canvas: Canvas, applyPaint: Paint?)

        /** Sets up the paint the view draws with. */
        fun configurePaint(paint: Paint?)
    }

    /**
     * A white square outline of [size] pixels and [thickness] pixels thick, in the middle of the
     * view: the sight aimed at a barcode.
     */
    class WhitePagePainter(private val size: Int, private val thickness: Int) : TalrerelAnimatedPainter {
        private var centerX = 0f
        private var centerY = 0f

        override fun resize(width: Int, height: Int) {
            // A 1080 by 1920 view centers at 540, 960; a size of 200 then gives a square from 440
            // to 640 across and from 860 to 1060 down.
            centerX = width / 2f
            centerY = height / 2f
        }

        override fun draw(canvas: Canvas, applyPaint: Paint?) {
            val half = size / 2f
            canvas.drawRect(centerX - half, centerY - half, centerX + half, centerY + half, applyPaint!!)
        }

        override fun configurePaint(paint: Paint?) {
            paint?.apply {
                color = Color.WHITE
                style = Paint.Style.STROKE
                strokeWidth = thickness.toFloat()
            }
        }
    }
}
