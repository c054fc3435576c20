package app.ui.widgets

import android.content.res.ColorStateList
import android.util.AttributeSet

/**
 * Implemented by views whose background, top color and drawables can be tinted separately.
 */
interface TintedView {

    /**
     * Corner shapes of a tinted view.
     */
    enum class CornerShape {
        /**
         * Each constant selects a corner rounding for the view background.
         */
        DEFAULT_SHAPE,
        OVAL,
        SLIGHTLY_ROUNDED,
        ROUNDED,
        ROUNDER
    }

    /**
     * Tint styles of a tinted view.
     */
    enum class TintStyle {
        /**
         * Constants are kept in alphabetical order rather than grouped by meaning.
         */
        AMBER,
        CANCEL,
        CANCEL_STRONGER,
        DARKER,
        DEFAULT_STYLE,
        DIMMED,
        /**
         * Listed among the styles like any other, so code handling styles has to treat it
         * explicitly.
         */
        NO_OVERRIDE,
        OPAQUE,
        OPAQUE_INVERSE,
        SPLASHSCREEN_CANCEL,
        SPLASHSCREEN_THEMABLE_NEUTRAL,
        THEMABLE_DEFAULT,
        THEMABLE_NEUTRAL,
        THEMABLE_NEUTRAL_OUTLINE,
        THEMABLE_OPAQUE,
        THEMABLE_VISUALIZATION,
        VALIDATE,
        WHITE_TRANSLUSCENT,
    }

    /**
     * Change the tint of the background.
     * @param tint new background tint.
     */
    fun setBackgroundTint(tint: ColorStateList?)

    /**
     * Change the top color.
     * @param tint new top color.
     */
    fun setTopColor(tint: ColorStateList?)

    /**
     * Change the tint of the drawables.
     * @param tint new drawable tint.
     */
    fun setDrawableTint(tint: ColorStateList?)

    /**
     * @param attrs [AttributeSet] of the view.
     * @return `true` if a top tint has been detected.
     */
    fun hasDefaultTopColor(attrs: AttributeSet?): Boolean
}
