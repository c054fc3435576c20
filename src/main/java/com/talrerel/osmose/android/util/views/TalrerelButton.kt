/*
 * Makes an AppCompat button follow the TintedView contract. Each constructor hands the view and
 * its attributes to ViewUtils.initTintedView. The tint setters then store tints or apply them to
 * the background, the text color and the compound drawables.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import app.ui.util.ViewUtils
import app.ui.widgets.TintedView

/** Button of the app's view kit: background, text and side drawables take the tints of [TintedView]. */
open class TalrerelButton : AppCompatButton, TintedView {
    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    constructor(context: Context) : super(context) {
        ViewUtils.initTintedView(this, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ViewUtils.initTintedView(this, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        ViewUtils.initTintedView(this, attrs)
    }

    /**
     * Sets the left, top, right and bottom drawables from their resources (0 for none).
     */
    fun setSideDrawables(@DrawableRes resIdLeft: Int, @DrawableRes resIdTop: Int, @DrawableRes resIdRight: Int, @DrawableRes resIdBottom: Int) {
        val left = ViewUtils.loadVectorDrawable(context, resIdLeft)
        val top = ViewUtils.loadVectorDrawable(context, resIdTop)
        val right = ViewUtils.loadVectorDrawable(context, resIdRight)
        val bottom = ViewUtils.loadVectorDrawable(context, resIdBottom)
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    override fun setBackground(background: Drawable?) {
        // Every background set on the view goes through tintDrawable with the last stored
        // background tint.
        super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(tint: ColorStateList?) {
        // The tint is stored before the background is set again, because setBackground reads it; a
        // null tint is stored but leaves the present background alone.
        backgroundTint = tint
        if (tint != null) ViewUtils.setBackground(this, background)
    }

    override fun setTopColor(tint: ColorStateList?) {
        // A null tint leaves the text color as it is.
        if (tint != null) setTextColor(tint)
    }

    override fun setDrawableTint(tint: ColorStateList?) {
        drawableTint = tint
        // The order is relative: start, top, end, bottom; each drawable is replaced by its tinted
        // form.
        val d = compoundDrawablesRelative
        setCompoundDrawablesRelative(
            ViewUtils.tintDrawable(d[0], tint, true), ViewUtils.tintDrawable(d[1], tint, true),
            ViewUtils.tintDrawable(d[2], tint, true), ViewUtils.tintDrawable(d[3], tint, true))
    }

    /**
     * The attributes are not read; ViewUtils decides from the view itself.
     */
    override fun hasDefaultTopColor(attrs: AttributeSet?): Boolean = ViewUtils.hasDefaultTextColor(this)
}
