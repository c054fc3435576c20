/*
 * Arranges groups of buttons along one edge of the view, chosen by position: each group's first
 * button sits in a strip along that edge and its other buttons stack outward from it, away from
 * the edge. Groups are registered through addGroup or replaceGroup, which keep the ordered groups
 * list and the groupMap and buttonsMap lookups in step with the child views. onMeasure runs
 * measureButtons to fill buttonsContainer with summed and maximal sizes, and onLayout reads those
 * totals in layoutInternal, where the shared buttonPosition walks each group and places its
 * buttons. replaceGroup fades old buttons out while exitingButtons keeps them pinned at their
 * distance from the edge until their animation removes them.
 */
package com.talrerel.osmose.android.util.views.layouts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.google.common.collect.Maps
import app.enums.switchmaps.ButtonsManager
import app.enums.switchmaps.ButtonsManager.Buttons
import com.talrerel.osmose.android.maga.R
import app.ui.util.AnimationMode
import app.ui.util.TransitionType
import app.ui.util.TalrerelAnimator
import app.ui.util.ResourceUtils
import app.ui.util.ViewUtils
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position.BOTTOM
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position.LEFT
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position.RIGHT
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position.TOP
import app.util.CommonUtils
import app.layout.animation.ButtonLayoutAnimator
import app.layout.animation.NoOpAction
import kotlin.math.max
import kotlin.math.min

class TalrerelButtonLayout : ViewGroup {
    /**
     * isHorizontal is true for TOP and BOTTOM, where groups run side by side along a horizontal
     * edge; it picks which axis is summed and which is maximised when measuring, and which offset
     * advances during layout.
     */
    enum class Position(val isHorizontal: Boolean) {
        LEFT(false),
        RIGHT(false),
        TOP(true),
        BOTTOM(true);
    }

    /**
     * START and END pack groups from the start or end of the edge, EVEN gives each group an equal
     * share of it, and SIDES makes onLayout lay out the first half of the groups as START and the
     * rest as END.
     */
    enum class Repartition {
        END,
        EVEN,
        SIDES,
        START
    }

    /**
     * STRECH makes onMeasure measure every button a second time with the cross-axis size forced to
     * the largest first button; CLASSIC keeps the first measure.
     */
    enum class ExpandPolicy {
        CLASSIC,
        STRECH;
    }

    /**
     * Equality and hashCode use only the identifier, compared by identity, so two instances
     * wrapping different views are equal when they share a key; shouldAnimate is left out of both.
     */
    class ButtonInstance(val view: View, val identifier: ButtonsManager.Buttons) {
        /**
         * Read by replaceGroup: a replacement button with this set is passed through the exit
         * animation instead of being faded in.
         */
        var shouldAnimate = false

        override fun equals(other: Any?): Boolean {
            return other is ButtonInstance && identifier === other.identifier
        }

        override fun hashCode(): Int {
            return CommonUtils.hashCombine(0, identifier)
        }
    }

    /**
     * Useful data for applying layout dynamics
     */
    class ExitingButton(
        val view: View,
        containerWidth: Int,
        containerHeight: Int,
    ) {
        /**
         * Distances from each container edge are taken from the view's frame when the object is
         * built; layoutInternal turns rightOffset and bottomOffset back into a left and top using
         * the same buttonsContainer fields, so a fading button keeps its distance from the edge it
         * hugs.
         */
        val leftOffset = view.left
        val rightOffset = containerWidth - view.right
        val topOffset = view.top
        val bottomOffset = containerHeight - view.bottom
    }

    /**
     * Holds the measured totals written by measureButtons and the bounds, set by layoutInternal,
     * of the strip that holds the first buttons.
     */
    class ChildContainer {
        /**
         * For TOP and BOTTOM, totalWidth sums the first buttons' widths, totalHeight sums each
         * group's widest button, maxWidth is the tallest first button and maxHeight the tallest
         * stack of a group. For LEFT and RIGHT, totalWidth is the widest first button, totalHeight
         * the widest row of a group, maxWidth sums the first buttons' heights and maxHeight sums
         * each group's tallest button. All include margins.
         */
        var totalWidth = 0
        var totalHeight = 0
        var maxWidth = 0
        var maxHeight = 0

        var width = 0
        var height = 0
        var left = 0
        var top = 0
        var right = 0
        var bottom = 0

        /**
         * Called once per group by measureButtons, which passes the first button's width and
         * height, then the group's width and height over all its buttons, into width, height,
         * firstHeight and heightDisplacement in that order. Example, TOP with group A a 100x40
         * first button plus a 100x30 button and group B a single 80x40 button: totalWidth 180,
         * totalHeight 180, maxWidth 40, maxHeight 70.
         */
        fun accumulate(
            width: Int,
            height: Int,
            firstHeight: Int,
            heightDisplacement: Int,
            position: Position,
        ) {
            if (position.isHorizontal) {
                totalWidth += width
                totalHeight += firstHeight
            } else {
                totalWidth = max(totalWidth, width)
                totalHeight = max(totalHeight, firstHeight)
            }

            if (position.isHorizontal) {
                maxWidth = max(maxWidth, height)
                maxHeight = max(maxHeight, heightDisplacement)
            } else {
                maxWidth += height
                maxHeight += heightDisplacement
            }
        }

        /**
         * Derives width and height from the edges so the six values stay consistent;
         * ButtonPosition.configure reads all of them.
         */
        fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            this.left = left
            this.top = top
            this.right = right
            this.bottom = bottom
            width = right - left
            height = bottom - top
        }
    }

    /**
     * Cursor state for a layoutInternal pass: configure sets the per-group space and start offset,
     * placeButton and updateBounds place buttons inside a group, and adjustSpacing moves the
     * offset to the next group. The instance is reused, so values carry over between passes and
     * calls must follow that order.
     */
    class ButtonPosition {
        /**
         * Space one group gets; under EVEN with several groups it is a share of the strip along
         * the main axis.
         */
        var availableWidth = 0
        var availableHeight = 0

        /**
         * Corner the next group starts from: the strip's left or right edge and top or bottom
         * edge, depending on alignLeft and alignTop.
         */
        var offsetX = 0
        var offsetY = 0

        /**
         * Frame of the current group's first button; only index 0 in placeButton writes these, so
         * adjustSpacing reads the first button's edges even after later buttons are placed.
         */
        var left = 0
        var right = 0
        var top = 0
        var bottom = 0

        /**
         * Frame of the latest button in the group, widened by its margins and collapsed on its
         * near side by updateBounds, so the next button starts right after it.
         */
        var cursorLeft = 0
        var cursorRight = 0
        var cursorTop = 0
        var cursorBottom = 0

        /**
         * alignLeft and alignTop choose whether placement grows from the left and top or from the
         * right and bottom; alignVertical centres the first button across availableWidth and
         * alignHorizontal centres it across availableHeight.
         */
        var alignLeft = false
        var alignTop = false
        var alignVertical = false
        var alignHorizontal = false

        /**
         * Computes the space available to each group and the alignment used
         * to place the next buttons.
         */
        fun configure(
            numberOfGroups: Int,
            isHorizontal: Boolean,
            buttonsContainer: ChildContainer,
            position: Position,
            currentLayoutRepartition: Repartition,
        ) {
            // Only EVEN with more than one group splits the main axis; with one group, or any
            // other repartition, the whole strip is available. Example: TOP, strip 300 wide, three
            // groups gives availableWidth 100.
            if (numberOfGroups > 1 && currentLayoutRepartition == Repartition.EVEN) {
                if (isHorizontal) {
                    availableWidth = buttonsContainer.width / numberOfGroups
                    availableHeight = buttonsContainer.height
                } else {
                    availableWidth = buttonsContainer.width
                    availableHeight = buttonsContainer.height / numberOfGroups
                }
            } else {
                availableWidth = buttonsContainer.width
                availableHeight = buttonsContainer.height
            }

            // LEFT always aligns left and RIGHT never does; for TOP and BOTTOM only END packs from
            // the right. alignTop follows the same rule with TOP and BOTTOM.
            alignLeft = position == LEFT || currentLayoutRepartition != Repartition.END && position != RIGHT
            alignTop = position == TOP || currentLayoutRepartition != Repartition.END && position != BOTTOM
            // EVEN centres on both axes; otherwise TOP and BOTTOM centre vertically inside the
            // strip and LEFT and RIGHT centre horizontally, with the main axis packed against the
            // offset plus a margin.
            alignHorizontal = currentLayoutRepartition == Repartition.EVEN || position.isHorizontal
            alignVertical = currentLayoutRepartition == Repartition.EVEN || !position.isHorizontal

            offsetX = if (alignLeft) buttonsContainer.left else buttonsContainer.right
            offsetY = if (alignTop) buttonsContainer.top else buttonsContainer.bottom
        }

        /**
         * For index 0 it sets left, top, right and bottom from the group offset; for later indexes
         * it moves the cursor one button further from the edge, centred on the previous button
         * across the axis. Callers need updateBounds after each button, since later indexes read
         * the cursor it leaves.
         */
        fun placeButton(
            child: View,
            layoutParams: ViewGroup.MarginLayoutParams,
            position: Position,
            buttonIndex: Int,
        ) {
            if (buttonIndex == 0) {
                // The first button's size is capped to the group's space minus its margins, so its
                // frame stays within availableWidth and availableHeight; later buttons keep their
                // measured size.
                val childWidth = min(
                    child.measuredWidth,
                    availableWidth - (layoutParams.leftMargin + layoutParams.rightMargin)
                )
                val childHeight = min(
                    child.measuredHeight,
                    availableHeight - (layoutParams.topMargin + layoutParams.bottomMargin)
                )
                // Example: alignLeft with offsetX 0, availableWidth 120 and an 80 wide button
                // centres it at left 20, right 100; when not centring, the button sits one margin
                // in from the offset.
                if (alignVertical) {
                    if (alignLeft) {
                        left = offsetX + availableWidth / 2 - childWidth / 2
                    } else {
                        right = offsetX - availableWidth / 2 + childWidth / 2
                    }
                } else {
                    if (alignLeft) {
                        left = offsetX + layoutParams.leftMargin
                    } else {
                        right = offsetX - layoutParams.rightMargin
                    }
                }
                // The opposite edge follows from whichever edge was set, so right-aligned groups
                // grow leftwards from offsetX and bottom-aligned ones upwards from offsetY.
                if (alignLeft) {
                    right = left + childWidth
                } else {
                    left = right - childWidth
                }
                if (alignHorizontal) {
                    if (alignTop) {
                        top = offsetY + availableHeight / 2 - childHeight / 2
                    } else {
                        bottom = offsetY - availableHeight / 2 + childHeight / 2
                    }
                } else {
                    if (alignTop) {
                        top = offsetY + layoutParams.topMargin
                    } else {
                        bottom = offsetY - layoutParams.bottomMargin
                    }
                }
                if (alignTop) {
                    bottom = top + childHeight
                } else {
                    top = bottom - childHeight
                }
            } else {
                // Centres come from the previous button's cursor, margins included, before any
                // edge is moved, so each extra button is centred across the axis on the one before
                // it.
                val centerY = cursorTop + (cursorBottom - cursorTop) / 2
                val centerX = cursorLeft + (cursorRight - cursorLeft) / 2
                val menuHeight = child.measuredHeight / 2
                val menuWidth = child.measuredWidth / 2
                // Each case pushes the cursor from the line left by updateBounds by this button's
                // leading margin and measured size, heading away from the layout's edge:
                // rightwards for LEFT, leftwards for RIGHT, down for TOP, up for BOTTOM.
                when (position) {
                    LEFT -> {
                        cursorLeft += layoutParams.leftMargin
                        cursorRight = cursorLeft + child.measuredWidth
                        cursorBottom = centerY + menuHeight
                        cursorTop = centerY - menuHeight
                    }

                    RIGHT -> {
                        cursorRight -= layoutParams.rightMargin
                        cursorLeft = cursorRight - child.measuredWidth
                        cursorBottom = centerY + menuHeight
                        cursorTop = centerY - menuHeight
                    }

                    TOP -> {
                        cursorTop += layoutParams.topMargin
                        cursorBottom = cursorTop + child.measuredHeight
                        cursorRight = centerX + menuWidth
                        cursorLeft = centerX - menuWidth
                    }

                    BOTTOM -> {
                        cursorBottom -= layoutParams.bottomMargin
                        cursorTop = cursorBottom - child.measuredHeight
                        cursorRight = centerX + menuWidth
                        cursorLeft = centerX - menuWidth
                    }
                }
            }
        }

        /**
         * Expands the child's laid-out frame by its margins, then collapses the edge nearer the
         * layout's side onto the far one, leaving a zero-thickness start line for the next button.
         * Example: LEFT, child right 100 with right margin 8 gives cursorLeft and cursorRight both
         * 108.
         */
        fun updateBounds(child: View, layoutParams: ViewGroup.MarginLayoutParams, position: Position) {
            cursorLeft = child.left - layoutParams.leftMargin
            cursorRight = child.right + layoutParams.rightMargin
            cursorBottom = child.bottom + layoutParams.bottomMargin
            cursorTop = child.top - layoutParams.topMargin

            when (position) {
                LEFT -> cursorLeft = cursorRight
                RIGHT -> cursorRight = cursorLeft
                TOP -> cursorTop = cursorBottom
                BOTTOM -> cursorBottom = cursorTop
            }
        }

        /**
         * Moves the group offset along the main axis after a group: packed repartitions jump past
         * the first button's far edge plus its margin, while EVEN steps by availableWidth or
         * availableHeight but never past the strip. Example: EVEN, strip right 300, availableWidth
         * 100 gives offsetX 0, 100, 200.
         */
        fun adjustSpacing(
            isHorizontal: Boolean,
            params: ViewGroup.MarginLayoutParams,
            buttonsContainer: ChildContainer,
            currentLayoutRepartition: Repartition,
        ) {
            if (currentLayoutRepartition != Repartition.EVEN) {
                if (isHorizontal) {
                    offsetX = if (alignLeft) {
                        right + params.rightMargin
                    } else {
                        left - params.leftMargin
                    }
                } else {
                    offsetY = if (alignTop) {
                        bottom + params.bottomMargin
                    } else {
                        top - params.topMargin
                    }
                }
            } else {
                if (isHorizontal) {
                    offsetX = if (alignLeft) {
                        min(offsetX + availableWidth, buttonsContainer.right)
                    } else {
                        max(offsetX - availableWidth, buttonsContainer.left)
                    }
                } else {
                    offsetY = if (alignTop) {
                        min(offsetY + availableHeight, buttonsContainer.bottom)
                    } else {
                        max(offsetY - availableHeight, buttonsContainer.top)
                    }
                }
            }
        }

        /**
         * Builds the EVEN grid outline, and any other repartition throws. offset is the top of the
         * row in view coordinates; cells start at x 0, each availableWidth wide and
         * availableHeight tall.
         */
        fun createBorderPath(
            numberOfGroups: Int,
            repartition: Repartition,
            offset: Int,
        ): Path {
            if (repartition != Repartition.EVEN) {
                throw IllegalStateException("Cannot compute border for $repartition")
            }

            val path = Path()

            val top = offset.toFloat()
            val bottom = (offset + availableHeight).toFloat()

            val width = availableWidth.toFloat()
            var left = 0f
            var right = width

            // Each pass adds a cell's top edge and its right edge as a separate subpath through
            // moveTo, then shifts one availableWidth to the right.
            for (i in 0..numberOfGroups) {
                path.moveTo(left, top)
                path.lineTo(right, top)
                path.lineTo(right, bottom)

                left += width
                right += width
            }

            return path
        }
    }

    /**
     * Equality compares the key by identity and the button lists element by element, which uses
     * ButtonInstance's identifier-only equality; replaceGroup relies on this to skip the exit
     * animation when the replacement matches.
     */
    class ButtonGroupInstance(
        val groupKey: Buttons,
        val buttons: List<ButtonInstance>,
    ) {
        /**
         * Null for an empty group; layoutInternal skips empty groups and places this button at the
         * group offset.
         */
        val firstButton get() = if (buttons.isEmpty()) null else buttons[0]

        override fun equals(other: Any?): Boolean {
            return other is ButtonGroupInstance && groupKey === other.groupKey && buttons == other.buttons
        }

        override fun hashCode(): Int {
            return CommonUtils.hashCombine(CommonUtils.hashCombine(0, groupKey), buttons)
        }
    }

    /**
     * Called at the end of each onMeasure with the desired width and height before they are
     * resolved against the specs.
     */
    interface ButtonLayoutSizeListener {
        fun onSizeChanged(width: Int, height: Int)
    }

    /**
     * Set in init from the buttonsPosition attribute, LEFT when none is given; toString checks
     * isInitialized before reading it.
     */
    lateinit var position: Position
        private set
    private var repartition = Repartition.EVEN
    private var expandPolicy = ExpandPolicy.CLASSIC
    /**
     * Buttons still fading out after replaceGroup; they remain children, and layoutInternal pins
     * them until their animation callback removes them.
     */
    private val exitingButtons = ArrayList<ExitingButton>()
    /**
     * groups sets the display order; groupMap and buttonsMap index the same entries by key and are
     * updated together by addGroupAt, replaceGroup and removeAllViews.
     */
    private val groups = ArrayList<ButtonGroupInstance>()
    private val groupMap = HashMap<Buttons, ButtonGroupInstance>()
    private val buttonsMap = HashMap<Buttons, ButtonInstance>()
    private val buttonsContainer = ChildContainer()
    private val buttonPosition = ButtonPosition()
    /**
     * Specs of the latest onMeasure call, read back within it.
     */
    private var lastWidthMeasureSpec = 0
    private var lastHeightMeasureSpec = 0
    /**
     * maxWidth from the last measure: the tallest first button for TOP and BOTTOM, the summed
     * first-button heights for LEFT and RIGHT.
     */
    private var lastMainContentHeight: Int = 0
    /**
     * Built in layoutInternal only when borders are enabled and the repartition is EVEN, then
     * drawn by onDraw.
     */
    private var borderPath: Path? = null
    private var borderPaint: Paint? = null
    /**
     * Read from a boolean resource on first use.
     */
    private val enableBorders: Boolean by lazy { resources.getBoolean(R.bool.configurator_menu_borders) }
    private var sizeListener: ButtonLayoutSizeListener? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Turned off so buttons sliding out past the layout's bounds, or stacked beyond its
        // padding, still draw.
        clipChildren = false
        clipToPadding = false
        if (enableBorders) {
            // ViewGroup skips onDraw unless this flag is cleared, and the borders are drawn there.
            setWillNotDraw(false)
            borderPaint = Paint().apply {
                isAntiAlias = true
                color = ResourceUtils.getColor(context, R.color.primaryTextColor)
                style = Paint.Style.STROKE
                // One dp converted to pixels and truncated to a whole pixel count.
                strokeWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    context.resources.displayMetrics
                ).toInt().toFloat()
            }
        }
        var position = 0

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TalrerelButtonLayout)
            position = typedArray.getInt(R.styleable.TalrerelButtonLayout_buttonsPosition, 0)
            typedArray.recycle()
        }

        // The attribute index is clamped into the enum's range, so an out-of-range value picks
        // LEFT or BOTTOM instead of throwing.
        this.position = Position.values()[position.coerceAtLeast(0).coerceAtMost(Position.values().size - 1)]
    }

    fun heightOfMainContent(): Int = lastMainContentHeight

    fun containsGroup(groupKey: Buttons): Boolean {
        return groupMap.containsKey(groupKey)
    }

    operator fun contains(button: Buttons): Boolean {
        return buttonsMap.containsKey(button)
    }

    /**
     * @return The [View] associated with the [button] key if
     * this key has been previously registered to this layout strategy.
     */
    fun viewOf(button: Buttons): View? {
        // The !! holds because contains checked the same map just before.
        return if (button in this) {
            buttonsMap[button]!!.view
        } else {
            null
        }
    }

    fun setExpandPolicy(expandPolicy: ExpandPolicy) {
        this.expandPolicy = expandPolicy
    }

    fun setRepartition(repartition: Repartition) {
        this.repartition = repartition
    }

    fun setSizeListener(listener: ButtonLayoutSizeListener?) {
        sizeListener = listener
    }

    /**
     * Only MarginLayoutParams are accepted, since measureButtons and layoutInternal cast every
     * child's params to that type.
     */
    override fun checkLayoutParams(p: LayoutParams): Boolean {
        return p is MarginLayoutParams
    }

    /**
     * Children default to filling the cross axis of the edge: full height along TOP and BOTTOM,
     * full width along LEFT and RIGHT.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return if (position.isHorizontal) {
            MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        } else {
            MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    /**
     * Nothing is drawn until a layout pass has built borderPath.
     */
    override fun onDraw(canvas: Canvas) {
        if (enableBorders) {
            borderPath?.let {
                canvas.drawPath(it, borderPaint!!)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val layoutRepartition = repartition
        // SIDES lays the first half of the groups out packed from the start and the rest from the
        // end. Example: five groups gives size / 2 = 2, so indexes 0 and 1 go START and 2 to 4 go
        // END; with zero or one group the first call selects nothing.
        if (layoutRepartition == Repartition.SIDES) {
            layoutInternal(Repartition.START, -1, groups.size / 2)
            layoutInternal(Repartition.END, groups.size / 2, -1)
        } else {
            layoutInternal(layoutRepartition)
        }
    }

    /**
     * Takes the full spec size along the edge, measures the buttons, and takes the cross-axis size
     * from the measured group stacks.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        lastWidthMeasureSpec = widthMeasureSpec
        lastHeightMeasureSpec = heightMeasureSpec
        var desiredWidth = 0
        var desiredHeight = 0

        // Measure Width
        val widthSize = MeasureSpec.getSize(lastWidthMeasureSpec)

        // Measure Height
        val heightSize = MeasureSpec.getSize(lastHeightMeasureSpec)

        // Measure buttonsContainer
        if (position.isHorizontal) {
            desiredWidth = widthSize
        } else {
            desiredHeight = heightSize
        }
        // Children get AT_MOST specs of the full size; under EVEN each group's share of the main
        // axis is the cap. Example: TOP, width 360, three groups gives children at most 120 wide.
        var childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
        var childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST)
        if (groups.isNotEmpty() && repartition == Repartition.EVEN) {
            if (position.isHorizontal) {
                childWidthSpec =
                    MeasureSpec.makeMeasureSpec(desiredWidth / groups.size, MeasureSpec.AT_MOST)
            } else {
                childHeightSpec =
                    MeasureSpec.makeMeasureSpec(desiredHeight / groups.size, MeasureSpec.AT_MOST)
            }
        }
        var childState = measureButtons(childWidthSpec, childHeightSpec, widthSize, heightSize)
        // The second pass forces the cross axis to the largest first button, maxWidth along a
        // horizontal edge and totalWidth along a vertical one, so buttons measured with the given
        // spec get exactly that size; the accumulators are reset inside measureButtons.
        if (expandPolicy == ExpandPolicy.STRECH) {
            if (position.isHorizontal) {
                childHeightSpec =
                    MeasureSpec.makeMeasureSpec(buttonsContainer.maxWidth, MeasureSpec.EXACTLY)
            } else {
                childWidthSpec =
                    MeasureSpec.makeMeasureSpec(buttonsContainer.totalWidth, MeasureSpec.EXACTLY)
            }
            childState = measureButtons(childWidthSpec, childHeightSpec, widthSize, heightSize)
        }
        // The cross-axis size is the deepest group stack: maxHeight along a horizontal edge,
        // totalHeight along a vertical one. With the TOP example in ChildContainer.accumulate,
        // desiredHeight is 70.
        if (position.isHorizontal) {
            desiredHeight = buttonsContainer.maxHeight
        } else {
            desiredWidth = buttonsContainer.totalHeight
        }

        // Adjust dimensions depending on given bounds.
        desiredHeight = max(desiredHeight, suggestedMinimumHeight)
        desiredWidth = max(desiredWidth, suggestedMinimumWidth)
        // Stored for heightOfMainContent and for the border offset in layoutInternal.
        lastMainContentHeight = buttonsContainer.maxWidth
        val dimensions = intArrayOf(desiredHeight, desiredWidth, childState)
        val measuredHeight = dimensions[0]
        val measuredWidth = dimensions[1]
        childState = dimensions[2]

        // Dimension with clipped size.
        setMeasuredDimension(
            resolveSizeAndState(measuredWidth, lastWidthMeasureSpec, childState),
            resolveSizeAndState(measuredHeight, lastHeightMeasureSpec, childState shl MEASURED_HEIGHT_STATE_SHIFT)
        )
        // The listener gets the desired sizes, not the values resolveSizeAndState produced, and is
        // called on every measure even when they are unchanged.
        sizeListener?.onSizeChanged(measuredWidth, measuredHeight)
    }

    /**
     * @return The state of all measurements combined together.
     */
    private fun measureButtons(
        childWidthMeasureSpec: Int,
        childHeightMeasureSpec: Int,
        availableWidth: Int,
        availableHeight: Int,
    ): Int {
        // Reset first because onMeasure may call this twice under STRECH, and accumulate only adds
        // or takes maxima.
        buttonsContainer.apply {
            totalWidth = 0
            totalHeight = 0
            maxWidth = 0
            maxHeight = 0
        }

        // parentWidth and parentHeight cap fixed sizes, while availableWidth and availableHeight,
        // the full spec sizes, feed MATCH_PARENT even when EVEN narrowed the child specs.
        val parentWidth = MeasureSpec.getSize(childWidthMeasureSpec)
        val parentHeight = MeasureSpec.getSize(childHeightMeasureSpec)
        var maxChildState = 0
        for (group in groups) {
            var firstHeight = 0
            var firstWidth = 0
            var lastHeight = 0
            var lastWidth = 0
            for (child in 0 until group.buttons.size) {
                val first = child == 0

                val instance = group.buttons[child]
                if (instance.view.visibility != GONE) {
                    val layoutParams = instance.view.layoutParams

                    val params = layoutParams as MarginLayoutParams
                    // Fixed sizes become EXACTLY but no larger than the child spec; MATCH_PARENT
                    // becomes EXACTLY the full size minus margins; anything else uses the child
                    // spec as is. Example: height 60 with a 48 AT_MOST child spec is measured as
                    // exactly 48.
                    val heightSpec: Int = if (params.height >= 0) {
                        MeasureSpec.makeMeasureSpec(
                            min(parentHeight, params.height),
                            MeasureSpec.EXACTLY
                        )
                    } else {
                        if (instance.view.layoutParams.height == LayoutParams.MATCH_PARENT) {
                            MeasureSpec.makeMeasureSpec(
                                availableHeight - params.bottomMargin - params.topMargin,
                                MeasureSpec.EXACTLY
                            )
                        } else {
                            childHeightMeasureSpec
                        }
                    }

                    val widthSpec: Int = if (params.width >= 0) {
                        MeasureSpec.makeMeasureSpec(
                            min(parentWidth, params.width),
                            MeasureSpec.EXACTLY
                        )
                    } else {
                        if (instance.view.layoutParams.width == LayoutParams.MATCH_PARENT) {
                            MeasureSpec.makeMeasureSpec(
                                availableWidth - params.leftMargin - params.rightMargin,
                                MeasureSpec.EXACTLY
                            )
                        } else {
                            childWidthMeasureSpec
                        }
                    }

                    instance.view.measure(widthSpec, heightSpec)
                    val childHeight =
                        instance.view.measuredHeight + params.topMargin + params.bottomMargin
                    val childWidth =
                        instance.view.measuredWidth + params.leftMargin + params.rightMargin

                    // Per group, the first values keep the first button's size and the last values
                    // cover the whole group: along a horizontal edge buttons stack vertically so
                    // heights add and widths take the maximum, and the reverse along a vertical
                    // edge.
                    if (position.isHorizontal) {
                        if (first) {
                            firstHeight += childHeight
                            firstWidth = max(firstWidth, childWidth)
                        }
                        lastHeight += childHeight
                        lastWidth = max(lastWidth, childWidth)
                    } else {
                        if (first) {
                            firstHeight = max(firstHeight, childHeight)
                            firstWidth += childWidth
                        }
                        lastHeight = max(lastHeight, childHeight)
                        lastWidth += childWidth
                    }

                    // Merges the too-small flags of every visible child, passed on to
                    // resolveSizeAndState.
                    maxChildState = combineMeasuredStates(maxChildState, instance.view.measuredState)
                }
            }

            // Arguments go in as first width, first height, group width, group height, matching
            // the parameter order of accumulate.
            buttonsContainer.accumulate(firstWidth, firstHeight, lastWidth, lastHeight, position)
        }

        return maxChildState
    }

    /**
     * Clears the key lookups along with the children so contains and viewOf stop reporting removed
     * buttons.
     */
    override fun removeAllViews() {
        groups.clear()
        groupMap.clear()
        buttonsMap.clear()
        super.removeAllViews()
    }

    override fun toString(): String {
        // position is lateinit and is only assigned in init, so it is checked before use.
        return if (this::position.isInitialized) {
            position.name
        } else {
            "no position"
        }
    }

    /**
     * Appends keys in display order without clearing output.
     */
    fun retrieveGroupKeys(output: MutableList<Buttons>) {
        for (group in groups) {
            output.add(group.groupKey)
        }
    }

    fun addGroup(group: ButtonGroupInstance) {
        addGroupAt(group, groups.size)
    }

    /**
     * Animates out buttons associated with [groupKeyToReplace] and puts
     * in [replacement] at the old key position with buttons animation.
     *
     * @param callback Action to execute when transition is finished.
     */
    fun replaceGroup(
        groupKeyToReplace: Buttons,
        replacement: ButtonGroupInstance?,
        callback: (() -> Unit)?,
    ) {
        // Removing from groupMap doubles as the lookup: an unknown key skips all work and invokes
        // the callback at once.
        val toRemove = groupMap.remove(groupKeyToReplace)
        if (toRemove != null) {
            // Uses ButtonGroupInstance equality, so a replacement with the same key and the same
            // button identifiers removes the old views without animation and shows the new ones at
            // once.
            val animateOut = toRemove != replacement

            // Detach old buttons
            val currentIndex = groups.indexOf(toRemove)
            groups.remove(toRemove)
            groupMap.remove(toRemove.groupKey)

            val mainInstance = toRemove.firstButton

            // Store layout transforms before animation
            val leftMap: HashMap<Buttons, Int> = Maps.newHashMapWithExpectedSize(toRemove.buttons.size)
            val topMap: HashMap<Buttons, Int> = Maps.newHashMapWithExpectedSize(toRemove.buttons.size)
            val rightMap: HashMap<Buttons, Int> = Maps.newHashMapWithExpectedSize(toRemove.buttons.size)
            val bottomMap: HashMap<Buttons, Int> = Maps.newHashMapWithExpectedSize(toRemove.buttons.size)

            // Container totals are captured now, before requestLayout changes them; animateOut
            // uses them as the width and height for the exit offsets, matching the fields
            // layoutInternal reads for RIGHT and BOTTOM.
            val buttonLayoutMeasuredHeight = buttonsContainer.totalHeight
            val buttonLayoutRepartitionEVEN = buttonsContainer.maxHeight

            val currentButtons = toRemove.buttons
            currentButtons.forEachIndexed { index, toRemoveChild ->
                val currentCallback = if (replacement == null && index == currentButtons.size - 1) {
                    callback
                } else {
                    null
                }
                leftMap[toRemoveChild.identifier] = toRemoveChild.view.left
                topMap[toRemoveChild.identifier] = toRemoveChild.view.top
                rightMap[toRemoveChild.identifier] = toRemoveChild.view.right
                bottomMap[toRemoveChild.identifier] = toRemoveChild.view.bottom
                animateOut(
                    toRemoveChild,
                    mainInstance,
                    buttonLayoutMeasuredHeight,
                    buttonLayoutRepartitionEVEN,
                    animateOut,
                    currentCallback
                )
            }

            // Inserted back at the old index, which adds its views as children before they are
            // positioned below.
            if (replacement != null) {
                addGroupAt(replacement, currentIndex)
                val replacementMainInstance = replacement.firstButton
                replacement.buttons.forEachIndexed { index, replacementChild ->
                    val currentCallback = if (index == replacement.buttons.size - 1) {
                        callback
                    } else {
                        null
                    }
                    // Only buttons whose identifier existed in the old group are pre-laid at the
                    // old frame; others wait for the next layout pass.
                    val left = leftMap[replacementChild.identifier]

                    if (left != null) {
                        replacementChild.view.layout(
                            left,
                            topMap[replacementChild.identifier]!!,
                            rightMap[replacementChild.identifier]!!,
                            bottomMap[replacementChild.identifier]!!
                        )
                    }

                    // When the old group was animated out, the button starts transparent and
                    // ButtonLayoutAnimator is run after the next layout; otherwise it is shown at
                    // once and its callback runs immediately.
                    if (!replacementChild.shouldAnimate) {
                        val currentCallbackUsed: () -> Unit = currentCallback ?: NoOpAction
                        if (animateOut) {
                            replacementChild.view.alpha = 0f
                            ViewUtils.runAfterLayout(
                                replacementChild.view,
                                ButtonLayoutAnimator(
                                    this,
                                    replacementChild,
                                    replacementMainInstance,
                                    currentCallbackUsed
                                )
                            )
                        } else {
                            replacementChild.view.alpha = 1f
                            currentCallbackUsed()
                        }
                    } else {
                        // A button flagged shouldAnimate goes through animateOut with animation
                        // forced on, so it fades and is removed like the old buttons.
                        animateOut(
                            replacementChild,
                            replacementMainInstance,
                            buttonLayoutMeasuredHeight,
                            buttonLayoutRepartitionEVEN,
                            true,
                            currentCallback
                        )
                    }
                }
            }

            // The remaining groups are measured and laid out again around the change.
            requestLayout()
        } else {
            callback?.invoke()
        }
    }

    companion object {
        /** The transition that moves a button of [layout] out through the layout's edge. */
        fun transitionTypeOf(layout: TalrerelButtonLayout): TransitionType = layout.extraButtonOutAnimation()
    }

    /**
     * Sends extra buttons out through the layout's own edge, the opposite of the direction they
     * stack in.
     */
    private fun extraButtonOutAnimation(): TransitionType {
        return when (position) {
            LEFT -> TransitionType.TO_THE_LEFT
            RIGHT -> TransitionType.TO_THE_RIGHT
            TOP -> TransitionType.TO_THE_TOP
            BOTTOM -> TransitionType.TO_THE_BOTTOM
        }
    }

    /**
     * @param onFinished Action to execute when transition is finished.
     */
    private fun animateOut(
        toRemove: ButtonInstance,
        mainInstance: ButtonInstance?,
        buttonLayoutMeasuredHeight: Int,
        buttonLayoutRepartitionEVEN: Int,
        animateOut: Boolean,
        onFinished: (() -> Unit)?,
    ) {
        // NoOpCallback stands in when no action was passed, so the animation end can call it
        // unconditionally.
        val callback = onFinished ?: NoOpCallback
        if (animateOut) {
            // Registered before animating so every layoutInternal during the fade keeps the view
            // at its current distance from the edge.
            val exitingInstance =
                ExitingButton(toRemove.view, buttonLayoutMeasuredHeight, buttonLayoutRepartitionEVEN)
            exitingButtons.add(
                exitingInstance
            )
            // The first button only fades; the others also slide out through the edge with a
            // decelerating 250 ms motion.
            if (toRemove !== mainInstance) {
                TalrerelAnimator.create(toRemove.view, extraButtonOutAnimation()).apply {
                    interpolator = DecelerateInterpolator(1.9f)
                    duration = 250
                }.start()
            }
            // The fade ends by dropping the exit record, removing the view and then running the
            // callback, in that order, so layout stops pinning the view before it is detached.
            TalrerelAnimator.create(toRemove.view, TransitionType.ALPHA_OUT).apply {
                duration = 250
                setInvisible = true
                this.callback = {
                    exitingButtons.remove(exitingInstance)
                    removeView(toRemove.view)
                    callback()
                }
            }.start()
        } else {
            // Without animation the view is removed and the callback runs synchronously.
            removeView(toRemove.view)
            callback()
        }
    }

    @SuppressLint("RtlHardcoded")
    private fun addGroupAt(group: ButtonGroupInstance, index: Int) {
        // groups keeps index order, but each view is appended as the last child, so child order
        // follows insertion time rather than group order. An identifier already present is
        // overwritten in buttonsMap.
        groups.add(index, group)
        groupMap[group.groupKey] = group
        for (button in group.buttons) {
            buttonsMap[button.identifier] = button
            addView(button.view)
        }
    }

    /**
     * Lays out the groups between [childStart] and [childLimit] (negative means unbounded),
     * then the buttons that are still animating out.
     */
    private fun layoutInternal(
        currentLayoutRepartition: Repartition,
        childStart: Int = -1,
        childLimit: Int = -1,
    ) {
        // A negative bound means no limit on that side; with both negative the member list is used
        // directly.
        val groups = if (childLimit < 0 && childStart < 0) {
            groups
        } else {
            ArrayList<ButtonGroupInstance>().also { groups ->
                for ((index, current) in this.groups.withIndex()) {
                    if ((childStart < 0 || index >= childStart) && (childLimit < 0 || index < childLimit)) {
                        groups.add(current)
                    }
                }
            }
        }

        // The container is the strip along the edge that holds the first buttons: as wide as the
        // widest first button for LEFT and RIGHT, as tall as the tallest for TOP and BOTTOM, with
        // the opposite sides taken from the padding.
        when (position) {
            LEFT -> {
                buttonsContainer.setBounds(
                    paddingLeft,
                    paddingTop,
                    buttonsContainer.totalWidth,
                    measuredHeight - paddingBottom
                )
            }

            TOP -> {
                buttonsContainer.setBounds(
                    paddingLeft,
                    paddingTop,
                    measuredWidth - paddingRight,
                    buttonsContainer.maxWidth
                )
            }

            RIGHT -> {
                buttonsContainer.setBounds(
                    measuredWidth - paddingRight - buttonsContainer.totalWidth,
                    paddingTop,
                    measuredWidth - paddingRight,
                    measuredHeight - paddingBottom
                )
            }

            BOTTOM -> {
                buttonsContainer.setBounds(
                    paddingLeft,
                    measuredHeight - paddingBottom - buttonsContainer.maxWidth,
                    measuredWidth - paddingRight,
                    measuredHeight - paddingBottom
                )
            }
        }
        // Runs on each call, so under SIDES the second call restarts offsets from the opposite
        // corner with END alignment.
        buttonPosition.configure(
            groups.size,
            position.isHorizontal,
            buttonsContainer,
            position,
            currentLayoutRepartition
        )
        // The border top is height - lastMainContentHeight, for example 200 - 48 = 152.
        if (enableBorders && repartition == Repartition.EVEN) {
            borderPath =
                buttonPosition.createBorderPath(
                    groups.size,
                    repartition,
                    height - lastMainContentHeight
                )
        }
        // Groups packed from the right or bottom are walked last to first, so the last group lands
        // at the far end and list order still reads left to right or top to bottom.
        val iterator =
            (if (position.isHorizontal && !buttonPosition.alignLeft || !position.isHorizontal && !buttonPosition.alignTop) {
                (groups.size - 1).downTo(0)
            } else {
                0 until groups.size
            }).iterator()
        while (iterator.hasNext()) {
            val group = groups[iterator.nextInt()]
            if (group.buttons.isEmpty()) {
                continue
            }
            val mainInstance = group.firstButton
            var mainParams: MarginLayoutParams? = null

            for (instance in group.buttons) {
                val isMain = instance === mainInstance
                val child = instance.view
                if (child.visibility == GONE) {
                    continue
                }
                val layoutParams = child.layoutParams
                val params = layoutParams as MarginLayoutParams

                // placeButton needs the index within the group: 0 starts from the group offset,
                // any other stacks on the cursor.
                buttonPosition.placeButton(child, params, position, group.buttons.indexOf(instance)) // Updates bounds
                // The first button uses the offset-based frame, every other one the stacked cursor
                // frame.
                if (isMain) {
                    mainParams = params
                    child.layout(
                        buttonPosition.left,
                        buttonPosition.top,
                        buttonPosition.right,
                        buttonPosition.bottom
                    )
                } else {
                    child.layout(
                        buttonPosition.cursorLeft,
                        buttonPosition.cursorTop,
                        buttonPosition.cursorRight,
                        buttonPosition.cursorBottom
                    )
                }
                // Moves the cursor past this button so the next one stacks beyond it.
                buttonPosition.updateBounds(child, params, position)
            }

            // If the first button is GONE, mainParams stays null and the offset is not advanced,
            // so the next group starts from the same spot.
            if (mainParams != null) {
                buttonPosition.adjustSpacing(
                    isHorizontal = position.isHorizontal,
                    mainParams,
                    buttonsContainer,
                    currentLayoutRepartition
                )
            }
        }

        // Buttons from replaceGroup that are still fading out keep their measured size and are
        // placed at their recorded offsets after the groups are laid out.
        exitingButtons.forEach { instance ->
            // Keep exiting buttons at their offset from the edge they are attached to
            val childHeight = instance.view.measuredHeight
            val childWidth = instance.view.measuredWidth
            val left: Int
            val top: Int
            // RIGHT and BOTTOM rebuild the position from the far edge using totalHeight and
            // maxHeight, the same fields passed when the ExitingButton was created; the other
            // positions reuse the recorded left and top.
            if (position == RIGHT) {
                left = buttonsContainer.totalHeight - instance.rightOffset - childWidth
            } else {
                left = instance.leftOffset
            }
            if (position == BOTTOM) {
                top = buttonsContainer.maxHeight - instance.bottomOffset - childHeight
            } else {
                top = instance.topOffset
            }
            instance.view.layout(
                left,
                top,
                left + childWidth,
                top + childHeight
            )
        }
    }

    /**
     * Utility class to perform empty callback in some situations.
     */
    private object NoOpCallback : () -> Unit {
        override fun invoke() = Unit
    }
}
