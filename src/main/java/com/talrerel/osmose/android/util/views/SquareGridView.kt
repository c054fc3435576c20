package com.talrerel.osmose.android.util.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * This view display a grid of colored squares.<br></br>
 * Depending on its size, the grid may have various line and column count.<br></br>
 * If it is too wide, it won't display every square on the first line, but rather display it on
 * multiple lines.<br></br>
 * The lines size may change, depending on the available size.<br></br>
 * The squares are stuck either to the START or to the END of the view, depending on its alignment.
 */
class SquareGridView : View {
    /**
     * This enumeration is the possible alignment layout for a SquareGridView
     */
    enum class Alignment {
        START, END
    }

    /**
     * The fully resolved list of colors (to be applied on the square Paint).
     */
    private var colors: MutableList<Int>? = null

    private var squareSize: Int = 0
    private var dividerSize: Int = 0
    private var cornerRadius: Int = 0
    private var alignment: Alignment = Alignment.END

    private var squarePaint: Paint? = null

    private var currentLine: Int = 0
    private var totalLines: Int = 0
    private var currentColumn: Int = 0
    private var totalColumn: Int = 0

    private var xOffset: Int = 0
    private var yOffset: Int = 0

    private var texture: Bitmap? = null

    // Cached objects
    private var poolRect: RectF? = null

    /**
     * This returns the amount of column to display for a given maximum width.
     * @param pMaxWidth the width in pixels to fill.
     * @return an `Integer`, the amount of column (horizontal squares) to display on a row.
     */
    private fun computeColumnCount(pMaxWidth: Int): Int {
        var spaceLeft = pMaxWidth
        var i = 0
        // Only the last square needs room for itself; the divider after it is not required.
        // Example: width 100, squareSize 30, dividerSize 5 gives 30+5+30+5+30 = 100, so 3 columns.
        // A squareSize of 0 with dividerSize 0 never ends this loop.
        while (spaceLeft >= squareSize) {
            i++
            spaceLeft -= squareSize + dividerSize
        }
        return i
    }

    /**
     * This returns the amount of line (vertical squares) to display for a given maximum width.
     * @param pMaxWidth the width in pixels to fill.
     * @return an `Integer`, the amount of line (horizontal squares) to display on a column.
     */
    private fun computeLineCount(pMaxWidth: Int): Int {
        // Rounds up so a partly filled last line still counts. Example: 7 colors over 3 columns
        // gives 3 lines. If no column fits, the division is by zero and the double result is
        // Infinity, which toInt() clamps to Int.MAX_VALUE.
        return Math.ceil(colors!!.size / computeColumnCount(pMaxWidth).toDouble()).toInt()
    }

    @SuppressLint("RtlHardcoded")
    override fun onDraw(pCanvas: Canvas) {
        super.onDraw(pCanvas)

        var square = 0
        currentLine = 0
        currentColumn = 0
        while (square < colors!!.size) {
            squarePaint!!.color = colors!![square]
            // Offsets are measured from the START edge; for END the same offset is mirrored from
            // the right, so the first square sits in the top-right corner and the row fills
            // leftward.
            this.xOffset = currentColumn * (squareSize + dividerSize) + paddingLeft
            this.yOffset = currentLine * (squareSize + dividerSize) + paddingTop
            when (alignment) {
                SquareGridView.Alignment.END -> drawSquare(
                    pCanvas,
                    (width - (xOffset + squareSize)).toFloat(),
                    yOffset.toFloat(),
                    (width - xOffset).toFloat(),
                    (yOffset + squareSize).toFloat()
                )
                SquareGridView.Alignment.START -> drawSquare(
                    pCanvas,
                    xOffset.toFloat(),
                    yOffset.toFloat(),
                    (xOffset + squareSize).toFloat(),
                    (yOffset + squareSize).toFloat()
                )
            }
            currentColumn++
            if (currentColumn >= totalColumn) {
                currentColumn = 0
                currentLine++
                if (currentLine >= totalLines) break
            }
            square++
        }
    }

    override fun onMeasure(pWidthMeasureSpec: Int, pHeightMeasureSpec: Int) {
        // First determine the maximum space it needs (according to the paddings and children.
        var neededWidth =
            (colors!!.size + 1) * squareSize + colors!!.size * dividerSize + paddingLeft + paddingRight

        val widthModeType = MeasureSpec.getMode(pWidthMeasureSpec)
        val widthMesureRealAvailable = MeasureSpec.getSize(pWidthMeasureSpec)
        val heightModeType = MeasureSpec.getMode(pHeightMeasureSpec)
        val heightMesureRealAvailable = MeasureSpec.getSize(pHeightMeasureSpec)

        // Handle width exception
        when (widthModeType) {
            MeasureSpec.AT_MOST -> neededWidth = Math.min(neededWidth, widthMesureRealAvailable)
            // With EXACTLY the parent's size wins even if it cuts off squares; onSizeChanged
            // recomputes the grid from the final size.
            MeasureSpec.EXACTLY -> neededWidth = widthMesureRealAvailable
            MeasureSpec.UNSPECIFIED -> {
            }
        }// Won't be needed, as we don't care about the container itself. It's all about our drawing !

        // Handle height exception now.
        var neededHeight = computeLineCount(neededWidth - (paddingLeft + paddingRight)) * squareSize +
                (computeLineCount(neededWidth - (paddingLeft + paddingRight)) - 1) * dividerSize +
                paddingBottom + paddingTop
        when (heightModeType) {
            MeasureSpec.AT_MOST -> neededHeight = Math.min(neededHeight, heightMesureRealAvailable)
            MeasureSpec.EXACTLY -> neededHeight = heightMesureRealAvailable
            MeasureSpec.UNSPECIFIED -> {
            }
        }

        setMeasuredDimension(neededWidth, neededHeight)
    }

    /**
     * totalLines and totalColumn are cached here for onDraw, so they only follow the real size
     * after layout, not the measured guess.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val maxInternalWidth = w - (paddingLeft + paddingRight)

        totalLines = computeLineCount(maxInternalWidth)
        totalColumn = computeColumnCount(maxInternalWidth)
    }

    /**
     * Set the texture to display instead of a simple colored square.
     * @param pResourceId the resource reference to find the texture.
     */
    fun setTexture(pResourceId: Int) {
        // Clean the texture if any was set
        texture = null

        // A texture can only be decoded once squareSize is known; before that the view falls back
        // to plain colored squares.
        if (squareSize > 0) {
            val options = BitmapFactory.Options()
            // The first decode reads only the image bounds, so the sample size can be chosen
            // without loading the full bitmap.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, pResourceId, options)
            // Compute the sample size
            val requestedSampleSize = squareSize
            val rawHeight = options.outHeight
            val rawWidth = options.outWidth
            var inSampleSize = 1
            if (rawHeight > requestedSampleSize || rawWidth > requestedSampleSize) {
                val halfHeight = rawHeight / 2
                val halfWidth = rawWidth / 2
                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize > requestedSampleSize && halfWidth / inSampleSize > requestedSampleSize) {
                    inSampleSize *= 2
                }
            }
            options.inSampleSize = inSampleSize
            options.inJustDecodeBounds = false
            val result = BitmapFactory.decodeResource(resources, pResourceId, options)

            // Apply the round shape to the decoded bitmap
            this.texture = result
            val radius = cornerRadius.toFloat()
            val output = Bitmap.createBitmap(result.width, result.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            val rect = Rect(0, 0, result.width, result.height)
            val rectF = RectF(rect)
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            // Any opaque color works here; with SRC_IN only the alpha of this rounded shape is
            // kept as a mask for the bitmap drawn next.
            paint.color = -0xbdbdbe
            canvas.drawRoundRect(rectF, radius, radius, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(result, rect, rect, paint)

            this.texture = output
        }

        if (texture != null) {
            // MULTIPLY makes each square's color tint the texture drawn beneath it instead of
            // covering it.
            squarePaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
        } else {
            squarePaint!!.xfermode = null
        }
    }

    /**
     * Draw a simple square or its texture at the given position.
     * @param pCanvas a `Canvas`, used for drawing on the view.
     * @param pLeft the X offset of the top left corner.
     * @param pTop the Y offset of the top left corner.
     * @param pRight the X offset of the bottom right corner.
     * @param pBottom the Y offset of the bottom right corner.
     */
    private fun drawSquare(
        pCanvas: Canvas,
        pLeft: Float,
        pTop: Float,
        pRight: Float,
        pBottom: Float,
    ) {
        poolRect!!.set(pLeft, pTop, pRight, pBottom)
        if (this.texture == null) {
            pCanvas.drawRoundRect(
                this.poolRect!!,
                cornerRadius.toFloat(), cornerRadius.toFloat(),
                squarePaint!!
            )
        } else {
            // The texture is scaled into the square's bounds, then the color rectangle is
            // multiplied on top; drawing in the other order would hide the texture.
            pCanvas.drawBitmap(this.texture!!, null, this.poolRect!!, null)
            pCanvas.drawRect(poolRect!!, squarePaint!!)
        }
    }

    private fun initializations() {
        // A single RectF is reused by drawSquare so onDraw allocates nothing per square.
        poolRect = RectF(0f, 0f, 0f, 0f)
        this.squarePaint = Paint()
        this.squarePaint!!.strokeWidth = 1f
        this.squarePaint!!.style = Paint.Style.FILL

        this.alignment = Alignment.END
    }

    constructor(context: Context) : super(context) {
        initializations()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initializations()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initializations()
    }
}
