/*
 * Declares a navigation controller contract and the helpers that support it: a serializable data
 * holder, a manager that fades buttons and their bar, a store of button flags and an abstract
 * search panel. The search panel is the main flow. `preInit` stores the search state, view pool
 * and callbacks, and must run before `bindViews`. `bindViews` wires the panel and schedules a
 * rebuild that lays the inputs out in a `GridLayout` and records them in `fields`.
 * `initializeFields` copies search values into those inputs, `saveViewInFields` copies them back
 * and reports a change, and `free` releases the grid views and drops the references.
 */
package app.fields.switches

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.gridlayout.widget.GridLayout
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import app.catalog.controller.BaseNavigationControllerImpl
import app.navigation.FragmentNavigator
import app.ui.util.AnimationType
import app.ui.util.TalrerelAnimator
import app.ui.util.ResourceUtils
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import app.ui.widgets.FragmentViewContent
import app.ui.widgets.TextInputUtils
import app.util.Pair2
import java.io.Serializable
import java.math.BigDecimal

interface BaseNavigationController<ITEM, BUTTON : Enum<*>> : BaseController, ItemListView<ITEM>, BasicViewPool {

  fun attachListener(listener: Any)

  fun detachListener(listener: Any)


  /**
   * Holds per-screen navigation data. `searchState` is built by the subclass's `initSearch` on its
   * first read and the same instance is returned afterwards.
   */
  abstract class BaseData<ITEM : FragmentNavigator.NavigationItem, BUTTON, SEARCH : Search<*>> : Serializable {
    var navigationContainer: Int = 0
    var navigation: FragmentNavigator<ITEM>? = null
    var buttons = NavigationButtonsState<BUTTON>()

    val searchState: SEARCH by lazy {
      initSearch()
    }

    abstract fun initSearch(): SEARCH

  }


  /**
   * Fades individual buttons in and out, and shows the bar container while at least one button is
   * active and hides it when none is. Every button starts inactive and `visible` starts false, and
   * the constructor runs no animation.
   */
  open class ButtonBarManager(
      container: View,
      showAnimation: TransitionType,
      hideAnimation: TransitionType,
      buttons: Map<out Enum<*>, View>
  ) {

    private val container: View
    private val showAnimation: TransitionType
    private val hideAnimation: TransitionType
    /**
     * Each enum key maps to its view and an active flag, and the flag is updated in place through
     * `Pair2.second`.
     */
    private val buttons: MutableMap<Enum<*>, Pair2<View, Boolean>>
    private var visible: Boolean = false

    init {
      this.container = container
      this.showAnimation = showAnimation
      this.hideAnimation = hideAnimation
      // The entries are copied into a new map, so later changes to the caller's map do not reach
      // this manager.
      this.buttons = HashMap()
      for (button in buttons.entries) {
        this.buttons[button.key] = Pair2(button.value, false)
      }
    }

    /**
     * The button must be one of the keys given to the constructor, or `!!` throws. A call that
     * repeats the current flag returns before any animation runs.
     */
    fun setButtonActive(button: Enum<*>, active: Boolean) {
      @Suppress("UNCHECKED_CAST")
      val state = buttons[button]!!
      if (active == state.second) {
        return
      }
      state.second = active
      val animator = TalrerelAnimator.create(state.first,
          if (state.second) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT)
      animator.setInvisible = true
      animator.start()

      // The container changes only when `allInvisible` equals `visible`. For example, with the bar
      // hidden, activating a first button gives false == false, so the bar is shown. Activating a
      // second button gives false != true, so nothing happens. Deactivating the last active button
      // gives true == true, so the bar is hidden.
      val allInvisible = buttons.values.find { it.second } == null
      if (allInvisible == visible) {
        visible = !allInvisible
        val containerAnimator = TalrerelAnimator.create(container,
            if (visible) showAnimation else hideAnimation)
        containerAnimator.start()
      }
    }

    /**
     * Throws through `!!` for a button that was not given to the constructor.
     */
    fun getButtonView(button: Enum<*>): View {
      return buttons[button]!!.first
    }
  }


  /**
   * Keeps separate raw states, forced states, a forced set and an activated set per button.
   * Nothing in this class links the four.
   */
  class NavigationButtonsState<BUTTON> {

    private val buttonsRawStates = HashMap<BUTTON, Boolean>()
    val buttonsForcedStates = HashMap<BUTTON, Boolean>()
    private val forcedButtons = HashSet<BUTTON>()
    private val activatedButtons = HashSet<BUTTON>()

    /**
     * A forced state overrides the raw state. For example, raw true and forced false yields false,
     * and a button that is in neither map yields false. `forcedButtons` is not consulted here.
     */
    @Suppress("ReplaceSingleLineLet", "UNCHECKED_CAST")
    fun getButtonState(button: BUTTON): Boolean = when (button) {
      in buttonsForcedStates -> buttonsForcedStates[button]!!
      in buttonsRawStates -> buttonsRawStates[button]!!
      else -> false
    }

    /**
     * Reads only the `forcedButtons` set, which `setForced` maintains independently of
     * `buttonsForcedStates`.
     */
    fun isForced(button: BUTTON): Boolean {
      return button in forcedButtons
    }

    fun setForced(button: BUTTON, forced: Boolean) {
      if (forced) {
        forcedButtons.add(button)
      } else {
        forcedButtons.remove(button)
      }
    }

    fun setRawState(button: BUTTON, state: Boolean) {
      buttonsRawStates[button] = state
    }

    /**
     * Activation is tracked on its own and does not affect `getButtonState`.
     */
    fun isActivated(button: BUTTON): Boolean = button in activatedButtons

    fun setActivated(button: BUTTON, activated: Boolean) {
      if (activated) {
        activatedButtons.add(button)
      } else {
        activatedButtons.remove(button)
      }
    }
  }


  /**
   * An abstract search panel. Subclasses supply the simple and advanced field lists, titles, hints
   * and column spans, and this class builds the input grid, the mode toggle, the apply and reset
   * buttons, and the show and hide animations.
   */
  abstract class SearchView<FIELD : Field<PREDEFINED>, PREDEFINED : Enum<*>>
  constructor(root: View) : FragmentViewContent(root) {

    /**
     * Stays 0 until `preInit` sets it to 2, and `bindViews` copies it to the grid, so `preInit`
     * must come first.
     */
    private var columnCount = 0
    /**
     * Each view is looked up on its first use, and `!!` throws if the layout lacks that id.
     */
    private val dimBackground: View by lazy { findView<View>(R.id.string_search_background)!! }
    private val advancedSearch: TextView by lazy { findView<TextView>(R.id.string_search_advanced)!! }
    private val applyButton: TextView by lazy { findView<TextView>(R.id.string_search_apply)!! }
    private val resetButton: TextView by lazy { findView<TextView>(R.id.string_search_reset)!! }
    private val fieldsContainer: View by lazy { findView<View>(R.id.string_search_container)!! }
    private val buttonsContainer: View by lazy { findView<View>(R.id.string_search_buttons)!! }
    private val innerBackground: View by lazy { findView<View>(R.id.string_search_innerbackground)!! }
    private var searchState: Search<FIELD>? = null
    private var viewPool: BasicViewPool? = null
    /**
     * Invoked both by a tap on the dim background and by the apply button.
     */
    internal var applySearchAction: (() -> Unit)? = null
    private var resetAction: (() -> Unit)? = null
    private var useNarrowMode: Boolean = false
    private var instantLoad: Boolean = false
    private var isAdvancedSearchDisplayed: Boolean = false
    private var hasSearchModeToggle: Boolean = false
    /**
     * The no-argument `Handler` binds to the looper of the thread that constructs this view. It
     * carries the delayed grid rebuilds.
     */
    private val handler = Handler()
    /**
     * Each field maps to its inputs: one input for CONTAINS and two (minimum, maximum) for MINMAX.
     * The map is cleared and refilled on every rebuild.
     */
    private val fields = HashMap<FIELD, Array<EditText>>()
    /**
     * `preInit` sets this to true so that the `setDisplayed(false, INSTANT)` call in `bindViews`
     * passes its equality check and actually hides the panel.
     */
    var isOpen: Boolean = false
    /**
     * The state hash taken by `preInit` or by the last `saveViewInFields`, which is the baseline
     * for detecting a change.
     */
    private var lastApplyHashCode: Int = 0

    private val grid: GridLayout by lazy { findView<GridLayout>(R.id.string_search_grid)!! }
    /**
     * Padding in left, top, right, bottom order, with 16dp on top converted to pixels. On a
     * density of 2.0 this gives 32px.
     */
    private val titlePadding: IntArray by lazy {
      intArrayOf(0,
          TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt(), 0, 0)
    }

    /**
     * Hook called at the end of every rebuild with the live `fields` map, which is cleared again
     * on the next rebuild.
     */
    protected open fun onItemsReady(items: Map<FIELD, Array<EditText>>) {}


    abstract fun hasAdvancedSearch(): Boolean

    abstract fun hasSimpleSearch(): Boolean

    abstract fun hintFromServer(context: Context, item: FIELD): String

    abstract fun hintPredefined(context: Context, item: FIELD): String

    abstract fun itemColumnSpan(item: FIELD, useNarrowMode: Boolean): Int

    abstract fun titleColumnSpan(item: FIELD, useNarrowMode: Boolean): Int

    abstract fun titleFromServer(context: Context, item: FIELD): String

    abstract fun titlePredefined(context: Context, item: FIELD): String

    abstract fun simpleItems(): List<FIELD>

    abstract fun advancedItems(): List<FIELD>

    /**
     * When both modes exist, the toggle label names the other mode: it reads the simple-search
     * text while advanced is shown. With a single mode the toggle is faded out. Apply and reset
     * fade in only in advanced mode.
     */
    private fun updateAdvancedSearchButton(animated: Boolean) {
      if (hasSearchModeToggle) {
        val text = if (isAdvancedSearchDisplayed) R.string.simple_search else R.string.advanced_search
        if (animated) {
          ViewUtils.instance.replaceText(advancedSearch, AppUtils.getString(this, text))
        } else {
          advancedSearch.setText(text)
        }
      } else {
        val fadeOut = TalrerelAnimator.create(advancedSearch, TransitionType.ALPHA_OUT)
        fadeOut.setMode(if (animated) AnimationType.ANIMATE else AnimationType.INSTANT)
        fadeOut.start()
      }
      val applyAnimator = TalrerelAnimator.create(applyButton,
          if (isAdvancedSearchDisplayed) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT)
      applyAnimator.setMode(if (animated) AnimationType.ANIMATE else AnimationType.INSTANT)
      if (hasSearchModeToggle) {
        applyAnimator.setInvisible = true
      }
      applyAnimator.start()
      val resetAnimator = TalrerelAnimator.create(resetButton,
          if (isAdvancedSearchDisplayed) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT)
      resetAnimator.setMode(if (animated) AnimationType.ANIMATE else AnimationType.INSTANT)
      if (hasSearchModeToggle) {
        resetAnimator.setInvisible = true
      }
      resetAnimator.start()
    }

    /**
     * For NUMERIC fields, a non-range read gives the main value, and a range read gives the
     * minimum at index 0 and the maximum otherwise. An absent value yields "". `toPlainString`
     * avoids exponent form, so 1E+3 becomes "1000". Other field types throw.
     */
    private fun searchValueOf(field: Field<*>, index: Int, minMax: Boolean): String = when (field.type) {
      FieldType.NUMERIC -> {
        when (minMax) {
          false -> if (field.numericMainValue.isPresent) field.numericMainValue.get().toPlainString() else ""
          true -> (if (index == 0) field.numericMinValue else field.numericMaxValue).let { if (it.isPresent) it.get().toPlainString() else "" }
        }
      }
      FieldType.TEXT -> field.textMainValue.or("")
      else -> throw IllegalArgumentException("Unsupported type : ${field.type}")
    }

    /**
     * The number of values matches what `addToGrid` creates (1 for CONTAINS, 2 for MINMAX), so
     * `values[index]` stays in range. Other search types throw.
     */
    fun initializeFields() {
      for ((k, v) in fields) {
        val values: Array<String> = when (k.searchType) {
          FieldSearchType.CONTAINS -> {
            Array<String>(1, { searchValueOf(k, it, false) })
          }
          FieldSearchType.MINMAX -> {
            Array<String>(2, { searchValueOf(k, it, true) })
          }
          else -> throw IllegalArgumentException("Unsupported search type : ${k.searchType}")
        }
        v.forEachIndexed { index, input ->
          input.setText(values[index])
        }
      }
    }

    /**
     * Needs `viewPool` to be set and to be a `BaseNavigationControllerImpl`. Each child is handed
     * to the pool while still attached, and then all children are detached at once.
     */
    private fun recycleGrid() {
      repeat(grid.childCount, {
        (viewPool!! as BaseNavigationControllerImpl<*, *, *>).recycleView(grid.getChildAt(it))
      })
      grid.removeAllViews()
    }

    /**
     * Schedules a rebuild after a 1000 delay and cancels any rebuild already pending.
     */
    fun reloadItems() {
      reloadItems(false)
    }

    /**
     * Returns true only when the state hash differs from the previous save, or from `preInit` on
     * the first call. A second call with no edits therefore returns false.
     */
    fun saveViewInFields(): Boolean {
      val searchStateNonNull = searchState!!
      // The state is reset and then refilled from every input before the hash is taken.
      searchStateNonNull.reset()
      for ((field, editTexts) in fields) {
        val values = Array(editTexts.size, {
          editTexts[it].text.toString()
        })
        searchState!!.saveValue(field, *values)
      }
      val hashCode = searchStateNonNull.stateHashCode()
      val stateChanged = lastApplyHashCode != hashCode
      lastApplyHashCode = hashCode
      return stateChanged
    }

    /**
     * Must run before `bindViews`. It fixes the grid at 2 columns, marks the panel open so the
     * first hide takes effect, and records the starting hash.
     */
    fun preInit(
        searchState: Search<FIELD>,
        viewPool: BasicViewPool,
        useNarrowMode: Boolean,
        instantLoad: Boolean,
        applySearchAction: () -> Unit,
        resetAction: () -> Unit) {

      this.searchState = searchState
      this.viewPool = viewPool
      this.applySearchAction = applySearchAction
      this.resetAction = resetAction
      this.useNarrowMode = useNarrowMode
      this.instantLoad = instantLoad
      this.isOpen = true
      this.columnCount = 2
      this.lastApplyHashCode = searchState.stateHashCode()
    }

    /** The screens' name for [preInit]. */
    fun setup(
        searchState: Search<FIELD>,
        viewPool: BasicViewPool,
        useNarrowMode: Boolean,
        instantLoad: Boolean,
        applySearchAction: () -> Unit,
        resetAction: () -> Unit) = preInit(searchState, viewPool, useNarrowMode, instantLoad, applySearchAction, resetAction)

    /** Puts the values of the search state back into the inputs. */
    fun initValue() = initializeFields()

    /** Saves the inputs into the search state; true when that changed the search. */
    fun applyChanges(): Boolean = saveViewInFields()

    /** Whether the search panel is shown. */
    val isDisplayed: Boolean
      get() = isOpen

    /** Whether the search is laid out for a tablet screen. */
    open fun isTabletSearch(): Boolean = false

    /**
     * Hides the panel instantly, wires the click listeners and picks the starting mode. For
     * example, no simple search but an advanced one gives no toggle and starts in advanced mode.
     */
    override fun bindViews(savedState: Bundle?) {
      setDisplayed(false, AnimationType.INSTANT)

      dimBackground.setOnClickListener {
        applySearchAction?.invoke()
      }
      applyButton.setOnClickListener {
        applySearchAction?.invoke()
      }
      hasSearchModeToggle = hasSimpleSearch() && hasAdvancedSearch()
      isAdvancedSearchDisplayed = !hasSimpleSearch()
      updateAdvancedSearchButton(false)
      advancedSearch.setOnClickListener {
        isAdvancedSearchDisplayed = !isAdvancedSearchDisplayed
        // Pending rebuilds are cancelled first, so a delayed rebuild cannot run on top of the one
        // `onExpand` starts.
        handler.removeCallbacksAndMessages(null)
        // The grid is pinned to its current pixel height while it fades and is rebuilt. `onExpand`
        // restores WRAP_CONTENT after the next layout.
        grid.layoutParams.height = grid.height
        updateAdvancedSearchButton(true)
        val animator = TalrerelAnimator.create(grid, TransitionType.ALPHA_OUT)
        animator.setInvisible = true
        animator.setCallback { onExpand() }
        animator.start()
      }
      resetButton.setOnClickListener {
        // Throws through `!!` once `free` has cleared the action.
        resetAction!!()
      }

      grid.columnCount = columnCount

      // Fills the companion `colors` array, which every SearchView shares, with the resolved title
      // colors. Each bind rewrites it.
      for (index in colorIds.indices) {
        colors[index] = ResourceUtils.getColor(context, colorIds[index])
      }
      reloadItems(instantLoad)
    }

    /**
     * The grid is recycled before `viewPool` is cleared because `recycleGrid` needs the pool.
     * Pending handler tasks are removed so that a delayed rebuild cannot run against the cleared
     * references.
     */
    override fun free() {
      recycleGrid()
      searchState = null
      viewPool = null
      applySearchAction = null
      resetAction = null
      handler.removeCallbacksAndMessages(null)
      fields.clear()
    }

    /**
     * Only the most recent request survives, and it runs after 0 when `instant` is true and after
     * 1000 otherwise.
     */
    private fun reloadItems(instant: Boolean) {
      handler.removeCallbacksAndMessages(null)
      handler.postDelayed(
          { reloadItemsInternal() },
          if (instant) 0 else 1000
      )
    }

    /**
     * Rebuilds the grid at once and registers a one-shot layout listener. After the next layout,
     * that listener releases the pinned height, removes itself and fades the grid back in.
     */
    private fun onExpand() {
      grid.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          grid.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
          grid.viewTreeObserver.removeOnGlobalLayoutListener(this)
          val animator = TalrerelAnimator.create(grid, TransitionType.ALPHA_IN)
          animator.setInvisible = true
          animator.start()
        }
      })
      reloadItemsInternal()
    }

    /**
     * Places fields by moving a linear cell cursor, one row of `columnCount` cells after another.
     * Input rows always start in column 0 and leave the row above them for titles.
     */
    private fun reloadItemsInternal() {
      recycleGrid()

      // `computeCell` maps a linear index to a column and row. With 2 columns, index 5 gives
      // column 1, row 2.
      class GridPlacement {
        var columns: IntArray? = null
        var rows: IntArray? = null
        var spans: IntArray? = null
        var rowIndex: Int = 0
        var columnCursor: Int = 0

        fun computeCell(index: Int): IntArray {
          return intArrayOf(index % columnCount, index / columnCount)
        }
      }

      // Inside this method `grid` refers to this placement object, not to the `GridLayout`
      // property.
      val grid = GridPlacement()

      if (isAdvancedSearchDisplayed) {
        val groupFields = advancedItems()

        fields.clear()
        var i = 0
        groupFields.forEach { item ->
          val useNarrowMode = useNarrowMode
          val itemSpan = itemColumnSpan(item, useNarrowMode)
          // A MINMAX field puts its two inputs side by side and starts them in column 0.
          val sameLine = item.searchType == FieldSearchType.MINMAX
          val itemGroupSize = if (sameLine) 2 else 1
          grid.columns = IntArray(itemGroupSize)
          grid.rows = IntArray(itemGroupSize)
          grid.spans = IntArray(itemGroupSize)

          var itemIndex = 0
          while (itemIndex < itemGroupSize) {
            val enforceNewRow = sameLine && itemIndex == 0
            // Trace with 2 columns and span 1. A CONTAINS field starts at cursor 0, which is
            // column 0, so the cursor jumps to 2 and the input sits at row 1. Its title goes at
            // (0,0) and the cursor is now 3. A following MINMAX field at cursor 3, which is column
            // 1, is pushed to 4, then jumps to 6, placing its inputs at (0,3) and (1,3). Its title
            // goes at (0,2).
            var cell = grid.computeCell(grid.columnCursor)
            if (enforceNewRow) {
              if (cell[0] != 0) {
                val remainingColumns = columnCount - cell[0]
                grid.columnCursor += remainingColumns
                cell = grid.computeCell(grid.columnCursor)
              }
            }
            // each new row of inputs leaves the row before it free for the titles
            if (cell[0] == 0) {
              grid.columnCursor += columnCount
              cell = grid.computeCell(grid.columnCursor)
            }
            grid.columns!![itemIndex] = cell[0]
            grid.rows!![itemIndex] = cell[1]
            grid.spans!![itemIndex] = itemSpan
            grid.columnCursor += itemSpan
            itemIndex++
          }
          if (itemGroupSize > 0) {
            // title cell: same column as the first input, one row above it
            grid.rowIndex = (grid.rows!![0] - 1) * columnCount + grid.columns!![0]
          }
          fields[item] = addToGrid(item, grid.columns!!, grid.rows!!, grid.spans!!)
          val titleSpan = titleColumnSpan(item, useNarrowMode)
          // The server title is preferred, with the predefined title as fallback. If both are
          // empty, no title is added and its cell stays empty.
          var text: CharSequence = titleFromServer(context, item)
          if (text.isEmpty()) {
            text = titlePredefined(context, item)
          }
          if (text.isNotEmpty()) {
            var cell = grid.computeCell(grid.rowIndex)
            grid.columns = intArrayOf(cell[0])
            grid.rows = intArrayOf(cell[1])
            grid.spans = intArrayOf(titleSpan)
            addTitleToGrid(text, grid.columns!![0], grid.rows!![0], grid.spans!![0],
                colors[i++ % colors.size])
          }
        }
      } else {
        // Simple mode uses the same placement, so it also skips a row before each input row, but
        // it adds no titles there.
        val groupFields = simpleItems()
        fields.clear()
        groupFields.forEach { item ->
          val itemSpan = itemColumnSpan(item, useNarrowMode)
          val sameLine = item.searchType == FieldSearchType.MINMAX
          val itemGroupSize = if (sameLine) 2 else 1
          grid.columns = IntArray(itemGroupSize)
          grid.rows = IntArray(itemGroupSize)
          grid.spans = IntArray(itemGroupSize)

          var itemIndex = 0
          while (itemIndex < itemGroupSize) {
            val enforceNewRow = sameLine && itemIndex == 0
            var cell = grid.computeCell(grid.columnCursor)
            if (enforceNewRow) {
              if (cell[0] != 0) {
                val remainingColumns = columnCount - cell[0]
                grid.columnCursor += remainingColumns
                cell = grid.computeCell(grid.columnCursor)
              }
            }
            if (cell[0] == 0) {
              grid.columnCursor += columnCount
              cell = grid.computeCell(grid.columnCursor)
            }
            grid.columns!![itemIndex] = cell[0]
            grid.rows!![itemIndex] = cell[1]
            grid.spans!![itemIndex] = itemSpan
            grid.columnCursor += itemSpan
            itemIndex++
          }
          fields[item] = addToGrid(item, grid.columns!!, grid.rows!!, grid.spans!!)
        }
      }
      // Runs after every rebuild in either mode.
      onItemsReady(fields)
    }

    /**
     * The server hint is used when it is non-empty, and the predefined hint otherwise. A MINMAX
     * field instead gets the minimum and maximum strings. The input layout hint is enabled only
     * for MINMAX fields.
     */
    private fun addToGrid(item: FIELD, columns: IntArray, rows: IntArray, spans: IntArray): Array<EditText> {
      val predefinedValue = hintPredefined(context, item)
      var fromServer = hintFromServer(context, item)
      val valueFromServer = if (predefinedValue.isNotEmpty() && fromServer.isEmpty()) predefinedValue else fromServer
      val fieldValues = when (item.searchType) {
        FieldSearchType.CONTAINS -> {
          arrayOf(valueFromServer)
        }
        FieldSearchType.MINMAX -> {
          arrayOf(
              AppUtils.getString(this, R.string.minimum),
              AppUtils.getString(this, R.string.maximum))
        }
        else -> throw IllegalArgumentException("Unsupported search type : ${item.searchType}")
      }
      val numeric = item.type == FieldType.NUMERIC
      val hideHint = item.searchType != FieldSearchType.MINMAX

      // A `FocusLossListener` is attached only in simple mode and only to non-numeric inputs,
      // since numeric inputs are built without listeners.
      val listener: Array<View.OnFocusChangeListener> = if (isAdvancedSearchDisplayed) {
        arrayOf()
      } else {
        arrayOf(FocusLossListener(this))
      }
      return Array(fieldValues.size, { index ->
        val value = fieldValues[index]
        val row = rows[index]
        val column = columns[index]
        val span = spans[index]
        val inputView = when {
          numeric -> {
            TextInputUtils.generateInputViewInternal(
                this@SearchView.grid,
                value,
                true,
                TextInputUtils.TextInputType.NUMBER,
                (viewPool as BaseNavigationControllerImpl<*, *, *>).recycledViews,
                *arrayOf()
            )
                .also {
                  // The numeric builder's input is cast to `DecimalEditText`, and this block turns
                  // off its default value and sets its range.
                  with(it.input as DecimalEditText) {
                    useDefaultValue = false
                    setRange(2, 6, BigDecimal(100000), BigDecimal.ZERO)
                  }
                }
          }
          else -> TextInputUtils
              .generateAutocompleteInputView(grid, value, (viewPool as BaseNavigationControllerImpl<*, *, *>).recycledViews, *listener)
        }
        inputView.inputLayout.isHintEnabled = !hideHint
        // The wrapper view is added to the grid, but the inner input is what the array holds.
        grid.addViewToGrid(inputView.parent, column, span, row)
        // The returned array holds the inputs, which is what fields stores and what
        // saveViewInFields reads text from.
        inputView.input
      })
    }

    /**
     * Builds a title view with the small text size from resources in pixels, the palette color
     * chosen by the caller and the 16dp top padding.
     */
    private fun addTitleToGrid(text: CharSequence, column: Int, row: Int, span: Int, color: Int) {
      val textView = TalrerelTextView(context)
      textView.text = text
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_small))
      textView.gravity = Gravity.START
      textView.setTextColor(color)
      with(titlePadding) {
        textView.setPadding(get(0), get(1), get(2), get(3))
      }
      grid.addViewToGrid(textView, column, span, row)
    }

    /**
     * Existing layout params are copied when present. Width 0 with a column weight of 1.0 lets the
     * columns share the grid width by weight, and each view spans exactly one row.
     */
    private fun GridLayout.addViewToGrid(view: View, column: Int, span: Int, row: Int) {
      val layoutParams: GridLayout.LayoutParams = if (view.layoutParams != null) {
        GridLayout.LayoutParams(view.layoutParams)
      } else {
        GridLayout.LayoutParams()
      }
      with(layoutParams) {
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = 0
        columnSpec = GridLayout.spec(column, span, 1.0f)
        rowSpec = GridLayout.spec(row, 1, 1.0f)
        setGravity(Gravity.NO_GRAVITY)
      }
      this.addView(view, layoutParams)
    }

    /**
     * Returns at once when the panel is already in the requested state. The fields container fades
     * only in the dim background's callback, so it follows the dim fade. The inner background and
     * the button bar slide vertically in parallel, and the bar runs with duration 380.
     */
    fun setDisplayed(displayed: Boolean, animationType: AnimationType) {
      if (isOpen == displayed) {
        return
      }
      isOpen = displayed
      val dimAnimator = TalrerelAnimator.create(dimBackground, if (displayed) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT)
      dimAnimator.setMode(animationType)
      dimAnimator.setInvisible = true
      dimAnimator.setCallback {
        TalrerelAnimator.create(fieldsContainer, if (displayed) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT)
            .apply {
              setInvisible = true
              setMode(animationType)
            }
            .start()
      }
      dimAnimator.start()

      TalrerelAnimator.create(
          innerBackground, if (displayed) TransitionType.FROM_SIDE_VERTICAL else TransitionType.TO_THE_BOTTOM
      )
          .apply {
            setMode(animationType)
          }
          .start()
      TalrerelAnimator.create(
          buttonsContainer, if (displayed) TransitionType.FROM_SIDE_VERTICAL else TransitionType.TO_THE_BOTTOM
      )
          .apply {
            duration = 380
            setMode(animationType)
          }
          .start()
    }


    companion object {
      /**
       * The title palette, cycled by `reloadItemsInternal` through the resolved `colors`.
       */
      @ColorRes
      private val colorIds = intArrayOf(

          R.color.orange_600,

          R.color.purple_600,

          R.color.cyan_700,

          R.color.brown_600,

          R.color.light_green_800

      )
      /**
       * Shared by all SearchView instances and filled from `colorIds` in `bindViews`.
       */
      @ColorInt
      private val colors = IntArray(colorIds.size)
    }
  }
}
