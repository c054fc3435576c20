/*
 * Builds four L-shaped closed paths hugging the corners of a width × height area and draws them
 * with the paint passed to draw. resize must run first, and each call replaces the previous paths.
 */
package app.ui.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView.TalrerelAnimatedPainter

/**
 * Corner brackets.
 */
class CornerBrackets : TalrerelAnimatedPainter {

    /**
     * Corner paths in order top-left, top-right, bottom-right, bottom-left.
     */
    private val paths = ArrayList<Path>(4)

    /**
     * Clears the list and builds four new paths for the given size.
     */
    override fun resize(width: Int, height: Int) {
        paths.clear()
        // Arm length comes from width alone by integer division, so vertical arms follow width
        // too: width 203 gives 50.
        val sizeCorner = width / 4

        // Bracket thickness in pixels, the same for both arms.
        val s = 6

        // Top-left, for width 200: (50,0), (0,0), (0,50), (6,50), (6,6), (50,6), then closed.
        Path().apply {
            moveTo(sizeCorner.toFloat(), 0.0f)
            lineTo(0.0f, 0.0f)
            lineTo(0.0f, sizeCorner.toFloat())
            lineTo(s.toFloat(), sizeCorner.toFloat())
            lineTo(s.toFloat(), s.toFloat())
            lineTo(sizeCorner.toFloat(), s.toFloat())
            close()
            paths.add(this)
        }

        Path().apply {
            moveTo((width - sizeCorner).toFloat(), 0.0f)
            lineTo(width.toFloat(), 0.0f)
            lineTo(width.toFloat(), sizeCorner.toFloat())
            lineTo((width - s).toFloat(), sizeCorner.toFloat())
            lineTo((width - s).toFloat(), s.toFloat())
            lineTo((width - sizeCorner).toFloat(), s.toFloat())
            close()
            paths.add(this)
        }

        Path().apply {
            moveTo(width.toFloat(), (height - sizeCorner).toFloat())
            lineTo(width.toFloat(), height.toFloat())
            lineTo((width - sizeCorner).toFloat(), height.toFloat())
            lineTo((width - sizeCorner).toFloat(), (height - s).toFloat())
            lineTo((width - s).toFloat(), (height - s).toFloat())
            lineTo((width - s).toFloat(), (height - sizeCorner).toFloat())
            close()
            paths.add(this)
        }

        Path().apply {
            moveTo(sizeCorner.toFloat(), height.toFloat())
            lineTo(0.0f, height.toFloat())
            lineTo(0.0f, (height - sizeCorner).toFloat())
            lineTo(s.toFloat(), (height - sizeCorner).toFloat())
            lineTo(s.toFloat(), (height - s).toFloat())
            lineTo(sizeCorner.toFloat(), (height - s).toFloat())
            close()
            paths.add(this)
        }
    }

    override fun draw(canvas: Canvas, applyPaint: Paint?) {
        // A null paint throws here once any path exists, because of the forced non-null.
        paths.forEach { canvas.drawPath(it, applyPaint!!) }
    }

    /**
     * Leaves the paint unchanged, so style and color come from the caller.
     */
    override fun configurePaint(paint: Paint?) {}
}
