/*
 * Makes an AppCompat image view follow the TintedView contract and load pictures through Glide.
 * Backgrounds pass through tintDrawable with the stored tint. The top color and the drawable tint
 * both set the image tint list. set starts Glide loads into this view and reset ends them.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.RequestBuilder
import app.ui.util.ViewUtils
import app.ui.widgets.TintedView

/** Image view of the app's view kit: its background and picture take the tints of [TintedView]. */
open class TalrerelImageView : AppCompatImageView, TintedView {
    private var backgroundTint: ColorStateList? = null

    constructor(context: Context) : super(context) {
        ViewUtils.initTintedView(this, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ViewUtils.initTintedView(this, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        ViewUtils.initTintedView(this, attrs)
    }

    /** Stops the picture request of the view, if any, and clears its picture. */
    fun reset() {
        // Clearing first cancels any pending load, so a load cannot put a picture back after the
        // drawable is cleared.
        com.bumptech.glide.Glide.with(this).clear(this)
        setImageDrawable(null)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(tint: ColorStateList?) {
        backgroundTint = tint
        // Stored first, because setBackground reads it; a null tint leaves the present background
        // alone.
        if (tint != null) ViewUtils.setBackground(this, background)
    }

    override fun setTopColor(tint: ColorStateList?) {
        ImageViewCompat.setImageTintList(this, tint)
    }

    override fun setDrawableTint(tint: ColorStateList?) {
        ImageViewCompat.setImageTintList(this, tint)
    }

    /** Loads the picture of the request into this view. */
    fun set(request: RequestBuilder<*>) {
        // Glide loads the picture in the background and sets it when done; a later request into
        // this view replaces this one.
        request.into(this)
    }

    override fun hasDefaultTopColor(attrs: AttributeSet?): Boolean = ImageViewCompat.getImageTintList(this) == null
}
