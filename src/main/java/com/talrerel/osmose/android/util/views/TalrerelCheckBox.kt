/*
 * Shows a check box whose background and compound drawables are tinted through ViewUtils and whose
 * typeface comes from layout attributes, with a general font as fallback. Each constructor calls
 * initFromAttributes after the superclass is built. The stored tints are applied whenever a
 * background or drawable is set. setBackgroundTint and setDrawableTint store a tint and then
 * re-submit the current drawables through the tinting overrides.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import app.ui.util.ResourceUtils
import app.ui.util.ViewUtils
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R

class TalrerelCheckBox : AppCompatCheckBox, TalrerelTintedView {
    /**
     * Null until setBackgroundTint stores a tint; while null, ViewUtils.tintDrawable receives no
     * tint.
     */
    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    constructor(context: Context) : super(context) {
        initFromAttributes(null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
    ) : super(context, attrs) {
        initFromAttributes(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int,
    ) : super(context, attrs, defStyle) {
        initFromAttributes(attrs)
    }

    /**
     * Checks if the TopColor has been defined.
     *
     * @param attrs an attrset
     *
     * @return true if the TopColor has been defined
     */
    override fun hasDefaultTopColor(attrs: AttributeSet?): Boolean = ViewUtils.hasDefaultTextColor(this)

    /**
     * Runs after the superclass constructor, so attributes the superclass already applied are
     * present when tinting and typeface setup run here.
     */
    private fun initFromAttributes(attrs: AttributeSet?) {
        ViewUtils.initTintedView(this, attrs)
        // The typeface lookup is skipped in the layout editor preview.
        if (!isInEditMode) {
            val context = context
            val typeface: Typeface? = ResourceUtils.getTypeface(context, attrs, AppUtils.getString(context, R.string.font_general))
            if (typeface != null) {
                setTypeface(typeface)
            }
        }
        // Passes the existing text through setText again after the tint and typeface setup.
        text = text
    }

    /**
     * Every background, including one re-applied by setBackgroundTint, goes through
     * ViewUtils.tintDrawable with the current backgroundTint.
     */
    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // A null tint only clears the field, so the background already set stays as it is.
        if (this.backgroundTint != null) {
            ViewUtils.setBackground(this, background)
        }
    }

    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?,
    ) {
        // All four drawables are tinted with the same drawableTint before they are stored.
        val tlft = ViewUtils.tintDrawable(left, drawableTint, true)
        val ttop = ViewUtils.tintDrawable(top, drawableTint, true)
        val trgt = ViewUtils.tintDrawable(right, drawableTint, true)
        val tbot = ViewUtils.tintDrawable(bottom, drawableTint, true)
        super.setCompoundDrawables(tlft, ttop, trgt, tbot)
        // The same drawables are also set as relative drawables; in RTL, left becomes end and
        // right becomes start.
        try {
            when (layoutDirection) {
                LAYOUT_DIRECTION_LTR -> setCompoundDrawablesRelative(tlft, ttop, trgt, tbot)
                LAYOUT_DIRECTION_RTL -> setCompoundDrawablesRelative(trgt, ttop, tlft, tbot)
                else -> setCompoundDrawablesRelative(tlft, ttop, trgt, tbot)
            }
        } catch (_: NoSuchMethodError) {
            // If the runtime lacks the relative-drawable method, this retries once without the
            // swap and otherwise keeps only the absolute drawables.
            try {
                setCompoundDrawablesRelative(tlft, ttop, trgt, tbot)
            } catch (_: NoSuchMethodError) {
            }
        }
    }

    override fun setDrawableTint(drawableTint: ColorStateList?) {
        this.drawableTint = drawableTint
        // Relative slots are start, top, end and bottom. In RTL, start is on the right, so slots 0
        // and 2 are swapped back to left and right before going through setCompoundDrawables,
        // which re-tints them.
        val drawables = compoundDrawablesRelative
        if (layoutDirection == LAYOUT_DIRECTION_RTL) setCompoundDrawables(drawables[2], drawables[1], drawables[0], drawables[3])
        else setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        refreshDrawableState()
    }

    /**
     * Sets the color of the text.
     *
     * @param topColor Can be null for no tint.
     */
    override fun setTopColor(topColor: ColorStateList?) {
        // A null color leaves the current text color unchanged.
        if (topColor != null) {
            setTextColor(topColor)
        }
    }
}
