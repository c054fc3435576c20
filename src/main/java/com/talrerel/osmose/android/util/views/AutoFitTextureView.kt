/*
 * Sizes a TextureView to the largest box of a set aspect ratio that fits its measure specs; with
 * no ratio set it fills them.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * A [TextureView] that keeps the aspect ratio of the camera preview set by [setAspectRatio]: it
 * measures to the largest size of that ratio that fits the space it is given.
 */
class AutoFitTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : TextureView(context, attrs, defStyle) {
    private var ratioWidth = 0
    private var ratioHeight = 0

    /** Sets the ratio of the view, e.g. the preview size; only the proportion counts. */
    fun setAspectRatio(width: Int, height: Int) {
        require(width >= 0 && height >= 0) { "Size cannot be negative." }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth)
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height)
        }
    }
}
