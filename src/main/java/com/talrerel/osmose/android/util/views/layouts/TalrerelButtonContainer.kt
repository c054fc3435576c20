/*
 * A FrameLayout that stretches every ordinary child to its full size and also hosts one inflated
 * help view, placed beside a chosen button with a triangular arrow, centered, or near the bottom.
 * displayBigHelp sets the target, lets the caller fill the help view, computes bounds and arrow
 * path through getHelpPositionForTarget, fades both in, and either snaps to the new size or
 * animates position and size from the previous help. onMeasure and onLayout read the shared fields
 * bigHelpCurrentSize, bigHelpViewForcedPosition and isLayoutAuthorized to size and place the help
 * view. removeBigHelp fades it out frozen at its last bounds. While a target is set, touches
 * outside the help view are intercepted and consumed.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.tools.interfaces.Action1
import app.enums.switchmaps.ButtonsManager.Buttons
import app.ui.util.TalrerelAnimator
import app.ui.util.ResourceUtils
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import java.io.Serializable
import kotlin.math.max

class TalrerelButtonContainer : FrameLayout {
    /**
     * Describes one help display: button is read (with get(), so it must be present) only for
     * HelpPosition.BUTTON, width and height are the wanted pixel size, and autoSize makes
     * displayBigHelp jump to that size instead of animating from the current one.
     */
    class HelpTarget(
            val button: Optional<Buttons>,
            val helpPosition: HelpPosition,
            val height: Int,
            val width: Int,
            val autoSize: Boolean
    ) : Serializable

    /**
     * BUTTON puts the help beside a button with an arrow; CENTER centers it in the container;
     * BOTTOM centers it horizontally with its bottom edge 12dp above the container bottom.
     */
    enum class HelpPosition {
        BUTTON,
        CENTER,
        BOTTOM
    }

    private lateinit var bigHelpView: View
    /**
     * Non-null from displayBigHelp until the fade-out in removeBigHelp ends; while set, the help
     * view is laid out and touches are intercepted and consumed.
     */
    private var bigHelpTarget: HelpTarget? = null
    private val mHandler = Handler()

    /**
     * Bounds [left, top, right, bottom] last computed in onLayout, kept so removeBigHelp can
     * freeze the view there.
     */
    private var bigHelpViewLastPosition: Array<Int>? = null
    /**
     * When non-null, onLayout uses these bounds instead of recomputing them.
     */
    private var bigHelpViewForcedPosition: Array<Int>? = null

    /**
     * Gap in pixels between the button edge and the arrow; the offset is 8dp and shifts the arrow
     * only for RIGHT and TOP layouts.
     */
    private var bigHelpArrowDistance = 0
    private var bigHelpArrowOffset = 0

    /**
     * Maximum help size, x as width and y as height, used as AT_MOST specs when measuring the help
     * view; changed frame by frame during a resize animation.
     */
    private val bigHelpCurrentSize = Point()
    private val bigHelpArrowSize = Point()
    /**
     * Kept so arrow fades and move/resize animations can be cancelled when a new help is shown or
     * removed.
     */
    private val arrowAnimations = ArrayList<Animator>()
    private val helpMovesAnimations = ArrayList<Animator>()
    private val helpMovesAnimators = ArrayList<ViewPropertyAnimator>()

    /**
     * When false, onLayout leaves the help view where it is, so the caller's content setup and the
     * move animation are not overridden by a layout pass.
     */
    private var isLayoutAuthorized = true

    /**
     * Arrow triangle in container coordinates; empty means no arrow is drawn.
     */
    private val arrowPath = Path()
    private val arrowPaint = Paint()
    /**
     * Copied when fields initialize, before init() configures arrowPaint, so it starts from
     * default Paint settings rather than the fill color, anti-aliasing and corner effect.
     */
    private val arrowPaintStroke = Paint(arrowPaint)

    /**
     * Returns every TalrerelButtonLayout directly inside the controls container, whatever its
     * position.
     */
    fun buttonLayouts(): List<TalrerelButtonLayout> {
        return buttonLayoutsInternal(Optional.absent())
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the field initializers above, for every constructor.
     */
    init {
        init()
    }


    /**
     * Keeps the help view above newly added children; the isInitialized check is needed because
     * inflating with attachToRoot in init() calls addView before bigHelpView is assigned.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        if (this::bigHelpView.isInitialized) {
            bigHelpView.bringToFront()
        }
    }

    /**
     * Drops the pending end-of-move callback and cancels move and resize animations; arrow fades
     * are handled separately by animateArrowAlpha.
     */
    private fun clearAnimations() {
        mHandler.removeCallbacksAndMessages(null)
        for (animation in helpMovesAnimations) {
            animation.cancel()
        }
        helpMovesAnimations.clear()
        for (animation in helpMovesAnimators) {
            animation.cancel()
        }
        helpMovesAnimators.clear()
    }

    /**
     * Reads arrow dimensions, sets up both paints and inflates the help view, which starts GONE.
     */
    private fun init() {
        val arrowSize = resources.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_arrow_size)
        bigHelpArrowSize.set(arrowSize, arrowSize)
        bigHelpArrowDistance = resources.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_arrow_distance)

        arrowPaint.isAntiAlias = true
        arrowPaint.color = ResourceUtils.getColor(context, R.color.button_themable_neutral_background)
        arrowPaint.style = Paint.Style.FILL_AND_STROKE
        arrowPaint.pathEffect = CornerPathEffect(6f)
        arrowPaintStroke.color = ResourceUtils.getColor(context, R.color.button_themable_neutral_stroke_color)
        arrowPaintStroke.strokeWidth = 1f
        arrowPaintStroke.style = Paint.Style.STROKE

        // The inflated layout must contain this id, otherwise the !! throws during construction.
        bigHelpView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_visualization_step_help, this, true).findViewById<View>(R.id.fragment_visualization_step_help)!!
        bigHelpView.visibility = View.GONE
        bigHelpArrowOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()

        // Without this the container may skip draw(), and the arrow would never be painted;
        // disabling clipping lets the help view and arrow extend past child bounds.
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
    }

    /**
     * Does nothing when no help is shown. The help fades out frozen at its last bounds, and layout
     * is allowed again so that frozen position is applied. The callback only clears state when the
     * target is unchanged, so a displayBigHelp call during the fade keeps its new target and
     * arrow.
     */
    fun removeBigHelp() {
        if (bigHelpTarget != null) {
            clearAnimations()
            isLayoutAuthorized = true
            val target = bigHelpTarget
            bigHelpViewForcedPosition = bigHelpViewLastPosition
            // The ALPHA_OUT transition is started before the arrow fades to alpha 0 with no delay.
            val anim = TalrerelAnimator.create(bigHelpView, TransitionType.ALPHA_OUT)
            anim.callback = { if (bigHelpTarget != null && bigHelpTarget == target) {
                arrowPath.reset()
                bigHelpTarget = null
                bigHelpViewForcedPosition = null
                bigHelpViewLastPosition = null
            } }
            anim.start()
            animateArrowAlpha(0, 0)
        }
    }

    /**
     * Paints the arrow after the children so it sits on top, filled first and then outlined with a
     * 1px stroke.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (!arrowPath.isEmpty) {
            canvas.drawPath(arrowPath, arrowPaint)
            canvas.drawPath(arrowPath, arrowPaintStroke)
        }
    }

    /**
     * While help is shown, every event outside the help view's current bounds is taken from the
     * children, so buttons underneath get nothing; edges count as outside because the comparisons
     * are strict.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (bigHelpTarget != null) {
            return !(ev.x > bigHelpView.x && ev.x < bigHelpView.x + bigHelpView.width && ev.y > bigHelpView.y && ev.y < bigHelpView.y + bigHelpView.height)
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Ordinary children fill the container. The help view is placed only while a target exists, at
     * the forced bounds or at freshly computed ones, which are remembered as the last position.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var i = 0
        val n = childCount
        while (i < n) {
            val child = getChildAt(i)
            if (child === bigHelpView) {
                val target = bigHelpTarget
                if (target != null) {
                    val helpPosition = bigHelpViewForcedPosition
                            ?: getHelpPositionForTarget(target, bigHelpCurrentSize.y, bigHelpCurrentSize.x).first
                                    .also { bigHelpViewLastPosition = it }

                    // An empty array, returned when the button is not found, leaves the view where
                    // it is.
                    if (helpPosition.size == 4 && isLayoutAuthorized) {
                        child.layout(helpPosition[0], helpPosition[1], helpPosition[2], helpPosition[3])
                        // Setting x and y after layout resets any translation left by the move
                        // animation, so the view ends exactly at the laid-out bounds.
                        child.x = helpPosition[0].toFloat()
                        child.y = helpPosition[1].toFloat()
                    }
                }
            } else {
                child.layout(0, 0, right - left, bottom - top)
            }
            i++
        }
    }

    /**
     * Takes the spec sizes as-is whatever the mode; the help view may be smaller than
     * bigHelpCurrentSize, while other children are forced to the full size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        var i = 0
        val n = childCount
        while (i < n) {
            val child = getChildAt(i)
            if (child === bigHelpView) {
                child.measure(MeasureSpec.makeMeasureSpec(bigHelpCurrentSize.x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(bigHelpCurrentSize.y, MeasureSpec.AT_MOST))
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY))
            }
            i++
        }
    }

    /**
     * Consumes every event reaching the container while help is shown, which together with
     * interception stops outside taps here.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event) || bigHelpTarget != null
    }

    override fun performClick(): Boolean {
        return super.performClick() || bigHelpTarget != null
    }

    /**
     * Clearing the target first stops interception and help layout once the views are gone.
     */
    override fun removeAllViews() {
        bigHelpTarget = null
        super.removeAllViews()
    }

    /**
     * Scans only the direct children of the controls container, matching the position by identity;
     * returns an empty list when the container is missing.
     */
    private fun buttonLayoutsInternal(position: Optional<TalrerelButtonLayout.Position>): List<TalrerelButtonLayout> {
        val layouts = ArrayList<TalrerelButtonLayout>()
        val container = findViewById<ViewGroup>(R.id.fragment_visualization_controls_container)
        if (container != null) {
            var i = 0
            val n = container.childCount
            while (i < n) {
                val child = container.getChildAt(i)
                if (child is TalrerelButtonLayout) {
                    if (!position.isPresent || position.get() === child.position) {
                        layouts.add(child)
                    }
                }
                i++
            }
        }
        return layouts
    }

    /**
     * Returns the first layout in child order with that position, and throws if none exists.
     */
    fun buttonLayout(position: TalrerelButtonLayout.Position): TalrerelButtonLayout {
        return buttonLayoutsInternal(Optional.of(position))[0]
    }

    /**
     * viewWasGone is true only when no target exists, so a call during a fade-out counts as a
     * move. Layout is blocked while viewCreation fills the view, then bounds and arrow are
     * computed at the target's full size. Both paints restart from alpha 0; when moving, the arrow
     * waits 400ms so it appears after the move ends.
     */
    fun displayBigHelp(target: HelpTarget, viewCreation: Action1<View>) {
        val viewWasGone = this.bigHelpTarget == null
        ViewUtils.cancelAnimations(bigHelpView)
        this.bigHelpTarget = target
        bigHelpViewForcedPosition = null
        bigHelpViewLastPosition = null
        clearAnimations()
        if (viewWasGone) {
            bigHelpView.alpha = 0f
        }
        arrowPaint.alpha = 0
        arrowPaintStroke.alpha = 0
        isLayoutAuthorized = false
        viewCreation.call(bigHelpView)
        val positionAndPath = getHelpPositionForTarget(target, this.bigHelpTarget!!.height, this.bigHelpTarget!!.width)
        val position = positionAndPath.first
        val path = positionAndPath.second
        if (path != null) {
            arrowPath.set(path)
        } else {
            arrowPath.reset()
        }
        TalrerelAnimator.create(bigHelpView, TransitionType.ALPHA_IN).start()
        animateArrowAlpha(255, if (viewWasGone) 0 else 400)
        // Snaps when showing fresh, when autoSize is set, or when no bounds were found; the next
        // layout pass places the view.
        if (viewWasGone || target.autoSize || position.size != 4) {
            isLayoutAuthorized = true
            // Point's set(x, y) called through the indexing operator: width goes to x, height to
            // y.
            bigHelpCurrentSize[this.bigHelpTarget!!.width] = this.bigHelpTarget!!.height
        } else {
            // Resize starts from the view's actual size and is measured and laid out there before
            // animating.
            val currentHeight = bigHelpView.height
            val currentWidth = bigHelpView.width
            bigHelpCurrentSize[currentWidth] = currentHeight
            bigHelpView.measure(MeasureSpec.makeMeasureSpec(bigHelpCurrentSize.x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(bigHelpCurrentSize.y, MeasureSpec.AT_MOST))
            val l = bigHelpView.left
            val t = bigHelpView.top
            bigHelpView.layout(l, t, bigHelpView.right, bigHelpView.bottom)
            requestLayout()
            val durationLong = 400L
            // Moves the view's x and y to the target left and top over 400ms.
            helpMovesAnimators += bigHelpView.animate()
                    .x(position[0].toFloat())
                    .y(position[1].toFloat())
                    .setDuration(durationLong)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .also { it.start() }
            // For example, going from a 300x200 help to a 400x100 target animates width 300 to 400
            // and height 200 to 100.
            val widthAnimator = ValueAnimator.ofInt(currentWidth, target.width)
            widthAnimator.addUpdateListener { valueAnimator ->
                bigHelpCurrentSize.x = valueAnimator.animatedValue as Int
            }
            val heightAnimator = ValueAnimator.ofInt(currentHeight, target.height)
            // Each height step recomputes the bounds with the current interpolated size, using
            // whatever width the width animator last wrote, then remeasures and lays out the view
            // there.
            heightAnimator.addUpdateListener { valueAnimator ->
                if (bigHelpTarget != null) {
                    val size = bigHelpCurrentSize
                    size.y = valueAnimator.animatedValue as Int
                    val helpPosition = getHelpPositionForTarget(bigHelpTarget!!, size.y, size.x)
                    bigHelpView.measure(MeasureSpec.makeMeasureSpec(bigHelpCurrentSize.x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(bigHelpCurrentSize.y, MeasureSpec.AT_MOST))
                    bigHelpView.layout(helpPosition.first[0], helpPosition.first[1], helpPosition.first[2], helpPosition.first[3])
                }
            }
            helpMovesAnimations += AnimatorSet().apply {
                this.duration = durationLong
                interpolator = AccelerateDecelerateInterpolator()
                playTogether(heightAnimator, widthAnimator)
                start()
            }
            // After 400ms layout is allowed again and requested, so onLayout puts the view at its
            // final computed bounds; clearAnimations removes this callback if another show or
            // remove happens first.
            mHandler.postDelayed({
                helpMovesAnimators.clear()
                helpMovesAnimations.clear()
                isLayoutAuthorized = true
                requestLayout()
            }, durationLong)
        }
    }

    /**
     * Cancels any running arrow fade and animates both paints from their current alpha, so an
     * interrupted fade continues without a jump. The set's 400ms duration applies to both
     * animators, and each frame invalidates to redraw the arrow.
     */
    private fun animateArrowAlpha(target: Int, delay: Int) {
        for (animation in arrowAnimations) {
            animation.cancel()
        }
        arrowAnimations.clear()
        val anim1 = ObjectAnimator.ofInt(arrowPaint, "alpha", arrowPaint.alpha, target)
        val anim2 = ObjectAnimator.ofInt(arrowPaintStroke, "alpha", arrowPaintStroke.alpha, target)
        anim2.duration = 400L
        anim1.addUpdateListener { valueAnimator ->
            arrowPaint.alpha = valueAnimator.animatedValue as Int
            invalidate()
        }
        anim2.addUpdateListener { valueAnimator ->
            arrowPaintStroke.alpha = valueAnimator.animatedValue as Int
            invalidate()
        }
        val set = AnimatorSet()
        set.duration = 400L
        set.startDelay = delay.toLong()
        set.interpolator = DecelerateInterpolator()
        set.playTogether(anim1, anim2)
        set.start()
        arrowAnimations.add(set)
    }

    /**
     * Returns help bounds [left, top, right, bottom] in container coordinates and, for BUTTON
     * only, an arrow path. The width and height arguments drive the BUTTON layout, while CENTER
     * and BOTTOM use the target's own size. An empty array with no path means the button was not
     * found.
     */
    private fun getHelpPositionForTarget(target: HelpTarget,
                                         height: Int,
                                         width: Int
    ): Pair<Array<Int>, Path?> {
        val halfHeight = target.height / 2
        val halfWidth = target.width / 2
        return when (target.helpPosition) {
            HelpPosition.BUTTON -> {
                var button: View? = null
                var parent: TalrerelButtonLayout? = null
                // Takes the first button layout whose viewOf finds the button.
                for (buttonLayout in buttonLayouts()) {
                    button = buttonLayout.viewOf(target.button.get())
                    if (button != null) {
                        parent = buttonLayout
                        break
                    }
                }
                if (parent != null) {
                    button!!
                    // When the button has this inner view, its margins narrow the bounds to that
                    // inner area.
                    val button_fragment = button.findViewById<View>(R.id.fragment_visualization_controls_main)
                    val leftMargin: Int
                    val rightMargin: Int
                    val topMargin: Int
                    val bottomMargin: Int
                    if (button_fragment != null) {
                        leftMargin = button_fragment.x.toInt()
                        rightMargin = button.width - (button_fragment.width + leftMargin)
                        topMargin = button_fragment.y.toInt()
                        bottomMargin = button.height - (button_fragment.height + topMargin)
                    } else {
                        leftMargin = 0
                        rightMargin = 0
                        topMargin = 0
                        bottomMargin = 0
                    }
                    val realWidth = button.width - (rightMargin + leftMargin)
                    val realHeight = button.height - (bottomMargin + topMargin)
                    // Adds the button's offset, its layout's offset and top and left padding, and
                    // the inner margin.
                    val buttonBoundsLeft = button.left + parent.left + parent.paddingLeft + leftMargin
                    val buttonBoundsRight = buttonBoundsLeft + realWidth
                    val buttonBoundsTop = button.top + parent.top + parent.paddingTop + topMargin
                    val buttonBoundsBottom = buttonBoundsTop + realHeight

                    val outsideXPosition: Int
                    val outsideYPosition: Int

                    // The arrow is centered on the button along the layout's axis; for example
                    // bounds 100 to 180 give 140.
                    if (parent.position.isHorizontal) {
                        outsideXPosition = (buttonBoundsRight - buttonBoundsLeft) / 2 + buttonBoundsLeft
                        outsideYPosition = 0
                    } else {
                        outsideXPosition = 0
                        outsideYPosition = (buttonBoundsBottom - buttonBoundsTop) / 2 + buttonBoundsTop
                    }
                    val arrowX: Int
                    val arrowY: Int
                    // The arrow base sits beyond the button edge by arrow size plus distance. For
                    // a LEFT layout with buttonBoundsRight 200, arrow size 24 and distance 8,
                    // arrowX is 232, and the tip drawn below lands at 208, 8px clear of the
                    // button.
                    when (parent.position) {
                        TalrerelButtonLayout.Position.LEFT -> {
                            arrowX = buttonBoundsRight + bigHelpArrowSize.x + bigHelpArrowDistance
                            arrowY = outsideYPosition
                        }
                        TalrerelButtonLayout.Position.RIGHT -> {
                            arrowX = buttonBoundsLeft - bigHelpArrowSize.x - bigHelpArrowDistance + bigHelpArrowOffset
                            arrowY = outsideYPosition
                        }
                        TalrerelButtonLayout.Position.TOP -> {
                            arrowX = outsideXPosition
                            arrowY = buttonBoundsBottom + bigHelpArrowSize.y + bigHelpArrowDistance + bigHelpArrowOffset
                        }
                        TalrerelButtonLayout.Position.BOTTOM -> {
                            arrowX = outsideXPosition
                            arrowY = buttonBoundsTop - bigHelpArrowSize.y - bigHelpArrowDistance
                        }
                        else -> {
                            arrowX = outsideXPosition
                            arrowY = outsideYPosition
                        }
                    }
                    // Centers the help on the arrow along the layout axis, at least 10px from the
                    // start edge, and shifts it back if it passes the end. For example, with
                    // measuredWidth 1000, width 400 and arrowX 900, 700 to 1100 overflows by 110
                    // and becomes 590 to 990.
                    val padding = 10
                    var newLeft: Int
                    var newRight: Int
                    var newTop: Int
                    var newBottom: Int
                    if (parent.position.isHorizontal) {
                        newLeft = max(padding, arrowX - width / 2)
                        newRight = newLeft + width
                        newBottom = 0
                        newTop = 0
                        val overflow = newRight - (measuredWidth - padding)
                        if (overflow > 0) {
                            newRight -= overflow
                            newLeft -= overflow
                        }
                    } else {
                        newLeft = 0
                        newRight = 0
                        newTop = max(padding, arrowY - height / 2)
                        newBottom = newTop + height
                        val overflow = newBottom - (measuredHeight - padding)
                        if (overflow > 0) {
                            newTop -= overflow
                            newBottom -= overflow
                        }
                    }

                    // Across the other axis, the help edge touches the arrow base on the side away
                    // from the button.
                    val finalRight: Int
                    val finalLeft: Int
                    val finalBottom: Int
                    val finalTop: Int
                    when (parent.position) {
                        TalrerelButtonLayout.Position.LEFT -> {
                            finalLeft = arrowX
                            finalRight = arrowX + width
                            finalBottom = newBottom
                            finalTop = newTop
                        }
                        TalrerelButtonLayout.Position.RIGHT -> {
                            finalLeft = arrowX - width
                            finalRight = arrowX
                            finalBottom = newBottom
                            finalTop = newTop
                        }
                        TalrerelButtonLayout.Position.TOP -> {
                            finalLeft = newLeft
                            finalRight = newRight
                            finalTop = arrowY
                            finalBottom = arrowY + height
                        }
                        TalrerelButtonLayout.Position.BOTTOM -> {
                            finalLeft = newLeft
                            finalRight = newRight
                            finalTop = arrowY - height
                            finalBottom = arrowY
                        }
                        else -> {
                            finalLeft = newLeft
                            finalRight = newRight
                            finalTop = newTop
                            finalBottom = newBottom
                        }
                    }

                    // This local path shadows the field; each case draws a triangle whose tip
                    // points at the button, and positions without a case leave it empty.
                    val arrowPath = Path()
                    when (parent.position) {
                        TalrerelButtonLayout.Position.LEFT -> {
                            arrowPath.moveTo((arrowX - bigHelpArrowSize.x).toFloat(), arrowY.toFloat())
                            arrowPath.lineTo(arrowX.toFloat(), (arrowY - bigHelpArrowSize.y / 2).toFloat())
                            arrowPath.lineTo(arrowX.toFloat(), (arrowY + bigHelpArrowSize.y / 2).toFloat())
                        }
                        TalrerelButtonLayout.Position.RIGHT -> {
                            arrowPath.moveTo((bigHelpArrowSize.x + arrowX - bigHelpArrowOffset).toFloat(), arrowY.toFloat())
                            arrowPath.lineTo((arrowX - bigHelpArrowOffset).toFloat(), (arrowY - bigHelpArrowSize.y / 2).toFloat())
                            arrowPath.lineTo((arrowX - bigHelpArrowOffset).toFloat(), (arrowY + bigHelpArrowSize.y / 2).toFloat())
                        }
                        TalrerelButtonLayout.Position.TOP -> {
                            arrowPath.moveTo(arrowX.toFloat(), (arrowY - bigHelpArrowSize.y + bigHelpArrowOffset).toFloat())
                            arrowPath.lineTo((arrowX - bigHelpArrowSize.x / 2).toFloat(), (arrowY + bigHelpArrowOffset).toFloat())
                            arrowPath.lineTo((arrowX + bigHelpArrowSize.x / 2).toFloat(), (arrowY + bigHelpArrowOffset).toFloat())
                        }
                        TalrerelButtonLayout.Position.BOTTOM -> {
                            arrowPath.moveTo(arrowX.toFloat(), (arrowY + bigHelpArrowSize.y).toFloat())
                            arrowPath.lineTo((arrowX - bigHelpArrowSize.x / 2).toFloat(), arrowY.toFloat())
                            arrowPath.lineTo((arrowX + bigHelpArrowSize.x / 2).toFloat(), arrowY.toFloat())
                        }
                    }
                    arrowPath.close()
                    Pair(arrayOf(finalLeft, finalTop, finalRight, finalBottom), arrowPath)
                } else {
                    Pair(emptyArray<Int>(), null)
                }
            }
            // For example, with a 1000px container, 12dp as 36px and a 200px target height, the
            // center is 864, giving top 764 and bottom edge 964.
            HelpPosition.BOTTOM -> {
                val centerX = this.width / 2
                val bottom = this.height - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt() - halfHeight
                Pair(arrayOf(centerX - halfWidth, bottom - halfHeight, centerX + halfWidth, bottom + halfHeight), null)
            }
            // Centers the target's full size in the container, whatever size was passed in.
            HelpPosition.CENTER -> {
                val centerX = this.width / 2
                val centerY = this.height / 2
                Pair(arrayOf(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight), null)
            }
            else -> throw IllegalArgumentException("Unsuported help position : " + target.helpPosition)
        }
    }
}
