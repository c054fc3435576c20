/*
 * Stateless helpers that screens and widgets call on their views, many of them from Java through
 * the @JvmStatic entries. The fade, resize and slide helpers take an AnimationType. INSTANT
 * cancels any running animator of the same property through the view's AnimatorManager, then jumps
 * to the end state. Animated calls start from the view's current value, so a call made during
 * another animation continues from where it is. Each call runs its callback once, after the last
 * view or at the end of the resize or slide; expand and collapse share measure and resize, and the
 * tinting entries build a shape with cornerShape, then colour it with applyTintStyle.
 */
package app.ui.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.widgets.BaseScreen
import app.ui.widgets.TintedView
import com.talrerel.osmose.android.maga.R

/**
 * View helpers shared by the screens: layout waits, keyboard, backgrounds, tinting and the
 * animations that [TalrerelAnimator] runs.
 */
object ViewUtils {

    /**
     * Returns the object itself, for callers that read an instance property rather than INSTANCE.
     */
    @JvmStatic
    val instance: ViewUtils get() = this

    /** Runs the action once the view has been laid out (at once when it already is). */
    @JvmStatic
    fun runAfterLayout(view: View?, action: () -> Unit) {
        // With a null view the action never runs.
        if (view == null) return
        // A view counts as ready only when laid out with a non-zero width and height; a laid-out
        // view of size zero waits for the next layout pass.
        if (view.isLaidOut && view.width > 0 && view.height > 0) {
            action()
            return
        }
        // The listener fires on the next global layout of the tree, whatever the view's size is by
        // then.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before the action runs, so the action runs once; left attached, it would
                // run again on every later layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        })
    }

    /**
     * Entry for Java callers that hold a Runnable rather than a Kotlin function.
     */
    @JvmStatic
    fun runAfterLayout(view: View?, action: Runnable) = runAfterLayout(view) { action.run() }

    /** Cancels the animators running on the view and the view's own animation. */
    @JvmStatic
    fun cancelAnimations(view: View?) {
        if (view == null) return
        // Three separate mechanisms are stopped: the animators registered with the view's
        // AnimatorManager, the ViewPropertyAnimator of animate(), and any legacy Animation set on
        // the view.
        AnimatorManager.getManager(view).cancelAnimators()
        view.animate().cancel()
        view.clearAnimation()
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        // The cast is a safe one, so a context without an input method service only clears the
        // focus.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    @JvmStatic
    fun setBackground(view: View, background: Drawable?) {
        view.background = background
    }

    @JvmStatic
    fun removeBackground(view: View?) {
        view?.background = null
    }

    /** Drops the background after the next frame, so a picture drawn on top is already shown. */
    @JvmStatic
    fun removeBackgroundDelayed(view: View?) {
        // Posting keeps the removal on the UI thread, wherever the call comes from; a null view
        // does nothing.
        view?.post { view.background = null }
    }

    /**
     * Scrolls the list to the item once the screen is laid out, smoothly or at once; the item ends
     * at the start of the list when the layout manager allows it.
     */
    @JvmStatic
    fun scrollToItem(screen: BaseScreen?, recycler: RecyclerView?, position: Int, smooth: Boolean) {
        // A null list or a negative position does nothing.
        if (recycler == null || position < 0) return
        // Waits on the screen's root when a screen is given, else on the list itself.
        runAfterLayout(screen?.root ?: recycler) {
            val layoutManager = recycler.layoutManager
            when {
                smooth -> recycler.smoothScrollToPosition(position)
                // An offset of 0 puts the item's top at the list's start, whereas the smooth and
                // plain scrolls only bring the item into view, so it may stop at the end instead.
                layoutManager is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(position, 0)
                else -> recycler.scrollToPosition(position)
            }
        }
    }

    /**
     * Gives the view a background of its current colour with only the chosen corners rounded to the
     * radius (top left, top right, bottom right, bottom left).
     */
    @JvmStatic
    fun setBackgroundCornersForView(view: View, radius: Float, topLeft: Boolean, topRight: Boolean,
                                    bottomRight: Boolean, bottomLeft: Boolean) {
        val current = view.background
        // A GradientDrawable background is mutated before its radii change, so other views sharing
        // its state keep theirs. A ColorDrawable gives its colour to a new shape. Any other
        // background, or none, gives a new shape with no colour set.
        val shape = (current as? GradientDrawable)?.mutate() as? GradientDrawable ?: GradientDrawable().apply {
            (current as? ColorDrawable)?.let { setColor(it.color) }
        }
        val tl = if (topLeft) radius else 0f
        val tr = if (topRight) radius else 0f
        val br = if (bottomRight) radius else 0f
        val bl = if (bottomLeft) radius else 0f
        // Eight values, an x and a y radius per corner, clockwise from top left; radius 8 with
        // only topLeft and bottomLeft gives 8, 8, 0, 0, 0, 0, 8, 8.
        shape.cornerRadii = floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
        view.background = shape
    }

    /** How a tinted view is drawn: its tint style, its corners, its fill and its outline. */
    class TintedViewConfig {
        /**
         * The defaults leave the view's colours alone, keep square corners, set no fill, leave
         * tinting on and draw no outline.
         */
        var viewStyle: TintedView.TintStyle = TintedView.TintStyle.NO_OVERRIDE
        var shapeStyle: TintedView.CornerShape = TintedView.CornerShape.DEFAULT_SHAPE
        var backgroundColor: ColorStateList? = null
        var tintEnabled: Boolean = true
        var strokeEnabled: Boolean = false
        var strokeColor: ColorStateList? = null
        /**
         * Passed to setStroke as a width in pixels, and only when strokeEnabled is true.
         */
        var strokeWidth: Int = 0
    }

    /**
     * Draws the background of the view after the config: its corner shape filled with the
     * background colour and outlined when the stroke is on; the colours of the tint style follow,
     * and without tint the picture keeps its own colours.
     */
    @JvmStatic
    fun applyTintedConfig(view: TintedView, config: TintedViewConfig) {
        // TintedView is an interface; an implementation that is not a View is left untouched.
        if (view !is View) return
        val shape = cornerShape(view, config.shapeStyle)
        // The new shape replaces the whole previous background, so its old colour is lost unless
        // backgroundColor carries it.
        shape.color = config.backgroundColor
        if (config.strokeEnabled) shape.setStroke(config.strokeWidth, config.strokeColor)
        view.background = shape
        applyTintStyle(view, config.viewStyle)
        // Cleared after the style is applied, so with tintEnabled false the view always ends with
        // no drawable tint.
        if (!config.tintEnabled) view.setDrawableTint(null)
    }

    /** Gives the view the corner shape and the colours of the tint style. */
    @JvmStatic
    fun applyTintedStyles(view: TintedView, style: TintedView.TintStyle, shape: TintedView.CornerShape) {
        if (view !is View) return
        val drawable = cornerShape(view, shape)
        // Only a plain ColorDrawable keeps its colour; a GradientDrawable or picture background,
        // or none, becomes white.
        drawable.setColor((view.background as? ColorDrawable)?.color ?: android.graphics.Color.WHITE)
        view.background = drawable
        applyTintStyle(view, style)
    }

    /** The background shape of the corner style; the rounded ones take the button radius as measure. */
    private fun cornerShape(view: View, shape: TintedView.CornerShape): GradientDrawable {
        val drawable = GradientDrawable()
        // Read from the dimension resource on every call; for a value r, SLIGHTLY_ROUNDED gives
        // r/2, ROUNDED r and ROUNDER 2r, so r = 12 px gives 6, 12 and 24 px.
        val radius = view.resources.getDimension(R.dimen.button_rounded_radius)
        when (shape) {
            // OVAL takes no radius and fits an ellipse to the view's bounds.
            TintedView.CornerShape.OVAL -> drawable.shape = GradientDrawable.OVAL
            TintedView.CornerShape.SLIGHTLY_ROUNDED -> drawable.cornerRadius = radius / 2
            TintedView.CornerShape.ROUNDED -> drawable.cornerRadius = radius
            TintedView.CornerShape.ROUNDER -> drawable.cornerRadius = radius * 2
            // DEFAULT_SHAPE sets no radius, so the corners stay square.
            TintedView.CornerShape.DEFAULT_SHAPE -> {}
        }
        return drawable
    }

    /** Sets the background and top colours of the styles that have colours; the others keep the view's. */
    private fun applyTintStyle(view: TintedView, style: TintedView.TintStyle) {
        val context = (view as View).context
        // Each pair holds a background and a top colour resource, null leaving that colour as is;
        // OPAQUE_INVERSE is the OPAQUE pair swapped, and THEMABLE_DEFAULT sets only the top
        // colour.
        val colors: Pair<Int?, Int?> = when (style) {
            TintedView.TintStyle.THEMABLE_NEUTRAL -> R.color.buttons_themable_neutral_background to R.color.button_themable_neutral_top_color
            TintedView.TintStyle.THEMABLE_DEFAULT -> null to R.color.button_themable_default_top_color
            TintedView.TintStyle.OPAQUE -> R.color.buttons_background_opaque to R.color.buttons_background_opaque_top_color
            TintedView.TintStyle.OPAQUE_INVERSE -> R.color.buttons_background_opaque_top_color to R.color.buttons_background_opaque
            else -> null to null
        }
        colors.first?.let { view.setBackgroundTint(AppCompatResources.getColorStateList(context, it)) }
        colors.second?.let { view.setTopColor(AppCompatResources.getColorStateList(context, it)) }
    }

    /** Re-requests layout and drawing of the view. */
    @JvmStatic
    fun refresh(view: View?) {
        // requestLayout measures and lays out again, while invalidate only redraws, so both cover
        // a change of size and of look.
        view?.requestLayout()
        view?.invalidate()
    }

    /**
     * Tints a copy of the drawable with the colour list. A side drawable keeps its intrinsic
     * bounds. Without a tint the drawable is returned unchanged.
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable?, tint: ColorStateList?, isSideDrawable: Boolean): Drawable? {
        if (drawable == null || tint == null) return drawable
        // mutate gives the drawable its own state, so the tint does not reach other uses of the
        // same resource; wrap lets DrawableCompat tint on older platform levels.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTintList(wrapped, tint)
        // A drawable set through setCompoundDrawables is drawn at its bounds, so a side drawable
        // gets its intrinsic size here; other drawables keep the bounds they had.
        if (isSideDrawable) wrapped.setBounds(0, 0, wrapped.intrinsicWidth, wrapped.intrinsicHeight)
        return wrapped
    }

    /** Loads a (vector) drawable; 0 means none. */
    @JvmStatic
    fun loadVectorDrawable(context: Context, @DrawableRes resId: Int): Drawable? =
        if (resId == 0) null else AppCompatResources.getDrawable(context, resId)

    /** True when the text view shows the theme's default text colour. */
    @JvmStatic
    fun hasDefaultTextColor(view: TextView): Boolean {
        // Resolves textColorPrimary from the view's theme; the TypedArray is recycled as soon as
        // the list is read.
        val a = view.context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
        val themeColors = a.getColorStateList(0)
        a.recycle()
        // Only the list's default colour is compared, so a view currently shown in a state colour
        // such as pressed counts as not default. A theme without the attribute counts as default.
        return themeColors == null || themeColors.defaultColor == view.currentTextColor
    }

    /** Applies the tint given in the view's XML attributes (android:backgroundTint, android:drawableTint). */
    @JvmStatic
    fun initTintedView(view: TintedView, attrs: android.util.AttributeSet?) {
        if (attrs == null || view !is View) return
        // Index 0 is backgroundTint and 1 drawableTint, in the order of the array; an attribute
        // absent from the XML gives null and is skipped.
        val a = view.context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.backgroundTint, android.R.attr.drawableTint))
        a.getColorStateList(0)?.let { view.setBackgroundTint(it) }
        a.getColorStateList(1)?.let { view.setDrawableTint(it) }
        a.recycle()
    }

    /** Reloads the compound drawables given in XML through the view's own (tinting) setter. */
    @JvmStatic
    fun initSideDrawables(view: TextView, attrs: android.util.AttributeSet?) {
        val d = view.compoundDrawablesRelative
        // Passed back in relative order start, top, end, bottom, each taking its intrinsic bounds
        // again.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], d[2], d[3])
    }

    @JvmStatic
    fun replaceText(view: TextView?, text: CharSequence?) {
        // Compares characters only, so the same text with other spans is not set again; a null
        // view does nothing.
        if (view == null || view.text?.toString() == text?.toString()) return
        view.text = text
    }

    /** Fades the text out, replaces it, then fades it back in. */
    @JvmStatic
    fun replaceTextWithAlpha(view: TextView?, text: CharSequence?) {
        if (view == null || view.text?.toString() == text?.toString()) return
        // Each half lasts 100 ms, and the fade-out starts from the current alpha, so a view
        // already half faded still takes 100 ms to reach 0.
        val out = AnimatorManager.animateProperty(view, AnimatorManager.AnimatedProperty.ALPHA, view.alpha, 0f).setDuration(100)
        // The text swap and the fade-in are handed to CallbackAnimatorListener together with the
        // fade-out animator.
        out.addListener(CallbackAnimatorListener(out) {
            view.text = text
            AnimatorManager.animateProperty(view, AnimatorManager.AnimatedProperty.ALPHA, 0f, 1f).setDuration(100).start()
        })
        out.start()
    }

    @JvmStatic
    fun alphaIn(type: AnimationType, duration: Long, interpolator: TimeInterpolator?, callback: (() -> Unit)?, vararg views: View) {
        // With no views the callback still runs, at once, so a caller waiting on it is called
        // back.
        if (views.isEmpty()) {
            callback?.invoke()
            return
        }
        views.forEachIndexed { index, view ->
            val last = index == views.size - 1
            // Made visible first, since a change of alpha on an invisible or gone view shows
            // nothing.
            view.visibility = View.VISIBLE
            if (type == AnimationType.INSTANT) {
                // A running alpha animator is cancelled first so it cannot overwrite the 1 set
                // next.
                AnimatorManager.getManager(view).cancelAnimators(AnimatorManager.AnimatedProperty.ALPHA)
                view.alpha = 1f
                if (last) callback?.invoke()
            } else {
                val animator = AnimatorManager.animateProperty(view, AnimatorManager.AnimatedProperty.ALPHA, view.alpha, 1f).setDuration(duration)
                interpolator?.let { animator.interpolator = it }
                // All views start together with the same duration, so only the last carries the
                // callback; with three views it rides on index 2 and runs once.
                if (last) animator.addListener(CallbackAnimatorListener(animator, callback))
                animator.start()
            }
        }
    }

    @JvmStatic
    fun alphaOut(type: AnimationType, duration: Long, setInvisible: Boolean, interpolator: TimeInterpolator?, callback: (() -> Unit)?, vararg views: View) {
        if (views.isEmpty()) {
            callback?.invoke()
            return
        }
        views.forEachIndexed { index, view ->
            val last = index == views.size - 1
            // Each view gets its own end step, which hides that view when asked; only the last
            // view's step calls back.
            val end: () -> Unit = {
                if (setInvisible) view.visibility = View.INVISIBLE
                if (last) callback?.invoke()
            }
            if (type == AnimationType.INSTANT) {
                AnimatorManager.getManager(view).cancelAnimators(AnimatorManager.AnimatedProperty.ALPHA)
                view.alpha = 0f
                end()
            } else {
                val animator = AnimatorManager.animateProperty(view, AnimatorManager.AnimatedProperty.ALPHA, view.alpha, 0f).setDuration(duration)
                interpolator?.let { animator.interpolator = it }
                // Every animator carries its view's end step, so each view becomes invisible when
                // its own fade ends.
                animator.addListener(CallbackAnimatorListener(animator, end))
                animator.start()
            }
        }
    }

    /** Axis 0 is the height, 1 the width. */
    @JvmStatic
    fun expand(view: View, axis: Int, type: AnimationType, duration: Long, noContent: Boolean, interpolator: TimeInterpolator?, callback: (() -> Unit)?) {
        // Made visible first so the view can be measured and take space while it grows.
        view.visibility = View.VISIBLE
        // noContent animates to 0, yet the final size is still WRAP_CONTENT, so the view takes its
        // content's size once the animation ends.
        val target = if (noContent) 0 else measure(view, axis)
        resize(view, axis, type, duration, target, ViewGroup.LayoutParams.WRAP_CONTENT, interpolator, callback)
    }

    @JvmStatic
    fun collapse(view: View, axis: Int, type: AnimationType, duration: Long, setInvisible: Boolean, interpolator: TimeInterpolator?, callback: (() -> Unit)?) {
        // Both the animated target and the final size are 0; GONE then drops the view from layout,
        // while INVISIBLE keeps it there at zero size.
        resize(view, axis, type, duration, 0, 0, interpolator) {
            view.visibility = if (setInvisible) View.INVISIBLE else View.GONE
            callback?.invoke()
        }
    }

    private fun measure(view: View, axis: Int): Int {
        val parent = view.parent as? View
        // When the parent has a width, the view's width is capped at it, so wrapping content gets
        // its real height; a parent 300 px wide gives AT_MOST 300. Without a sized parent, and
        // always for the height, the spec is unspecified, so the full content size is measured.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent?.width ?: 0, if (parent != null && parent.width > 0) View.MeasureSpec.AT_MOST else View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widthSpec, heightSpec)
        return if (axis == 0) view.measuredHeight else view.measuredWidth
    }

    private fun resize(view: View, axis: Int, type: AnimationType, duration: Long, target: Int, finalSize: Int, interpolator: TimeInterpolator?, callback: (() -> Unit)?) {
        // A view without layout params gets new WRAP_CONTENT params, which apply then assigns to
        // it.
        val params = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        fun apply(size: Int) {
            if (axis == 0) params.height = size else params.width = size
            view.layoutParams = params
        }
        // INSTANT skips the target and sets finalSize at once, so an instant expand ends at
        // WRAP_CONTENT, not at the measured size.
        if (type == AnimationType.INSTANT) {
            apply(finalSize)
            callback?.invoke()
            return
        }
        // Starts from the current laid-out size, so a resize called mid-way continues from there;
        // collapsing a view 240 px high animates 240 down to 0.
        val start = if (axis == 0) view.height else view.width
        val animator = ValueAnimator.ofInt(start, target).setDuration(duration)
        interpolator?.let { animator.interpolator = it }
        // Each frame writes the size into the params and assigns them back, which makes the view
        // lay out again.
        animator.addUpdateListener { apply(it.animatedValue as Int) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener removes itself; onAnimationEnd also runs after a cancel, so the
                // final size and the callback are applied then too.
                animator.removeListener(this)
                apply(finalSize)
                callback?.invoke()
            }
        })
        animator.start()
    }

    /** Slides the view out of its parent vertically; sign 1 goes down, -1 up. */
    @JvmStatic
    fun translateToSideV(view: View?, type: AnimationType, duration: Long, setInvisible: Boolean, sign: Int, interpolator: TimeInterpolator?, callback: (() -> Unit)?) =
        translateToSide(view, AnimatorManager.AnimatedProperty.TRANSLATION_Y, type, duration, setInvisible, sign, interpolator, callback)

    /** Slides the view out of its parent horizontally; sign 1 goes right, -1 left. */
    @JvmStatic
    fun translateToSideH(view: View?, type: AnimationType, duration: Long, setInvisible: Boolean, sign: Int, interpolator: TimeInterpolator?, callback: (() -> Unit)?) =
        translateToSide(view, AnimatorManager.AnimatedProperty.TRANSLATION_X, type, duration, setInvisible, sign, interpolator, callback)

    private fun translateToSide(view: View?, property: AnimatorManager.AnimatedProperty, type: AnimationType, duration: Long, setInvisible: Boolean, sign: Int, interpolator: TimeInterpolator?, callback: (() -> Unit)?) {
        // A null view skips straight to the callback, so callers are still called back.
        if (view == null) {
            callback?.invoke()
            return
        }
        val horizontal = property == AnimatorManager.AnimatedProperty.TRANSLATION_X
        // Size plus offset in the parent, at least 1 px, times sign: a view at top 50 and 200 high
        // moves by -250 up, which puts its bottom on the parent's top edge, or by 250 down.
        val distance = sign * (if (horizontal) view.width.toFloat() + view.left else view.height.toFloat() + view.top).coerceAtLeast(1f)
        val end: () -> Unit = {
            if (setInvisible) view.visibility = View.INVISIBLE
            callback?.invoke()
        }
        if (type == AnimationType.INSTANT) {
            // Cancels a running animator of the same property, then sets the translation directly.
            AnimatorManager.getManager(view).cancelAnimators(property)
            if (horizontal) view.translationX = distance else view.translationY = distance
            end()
        } else {
            val animator: ObjectAnimator = AnimatorManager.animateProperty(view, property,
                if (horizontal) view.translationX else view.translationY, distance).setDuration(duration)
            interpolator?.let { animator.interpolator = it }
            animator.addListener(CallbackAnimatorListener(animator, end))
            animator.start()
        }
    }

    /**
     * Shows the text in a snack bar in the given container of the activity, with an action button
     * when an action text and action are given. Errors are shown in red.
     */
    @JvmStatic
    fun displaySnackbar(activity: android.app.Activity, @androidx.annotation.IdRes containerId: Int, text: String, duration: Int,
                        actionText: String?, action: (() -> Unit)?, isError: Boolean) {
        // When the container id is not in the activity's layout, the window's decor view is used
        // instead.
        val container = activity.findViewById<View>(containerId) ?: activity.window.decorView
        val snackbar = com.google.android.material.snackbar.Snackbar.make(container, text, duration)
        // A button appears only when both the text and the action are given.
        if (actionText != null && action != null) snackbar.setAction(actionText) { action() }
        if (isError) snackbar.view.setBackgroundColor(android.graphics.Color.rgb(0xC6, 0x28, 0x28))
        snackbar.show()
    }
}
