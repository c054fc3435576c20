package app.navigation

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.fields.switches.BaseController
import app.fields.switches.ItemListView
import app.ui.util.AnimationMode
import app.ui.util.Direction
import com.google.common.collect.Lists
import com.talrerel.osmose.android.maga.R
import java.io.Serializable
import java.util.HashMap

/**
 * Manages a level based navigation. Maintains an inner stack that
 * lists the elements in the navigation path. Maintains a set of fragments
 * that can be displayed in a dedicated layout.
 *
 * The stack is composed of elements that provide a uniq tag.
 * This tag is used as a key to reference the fragment created for this
 * element.
 *  element ---> tag key ---> fragment {map}
 *
 * This navigation implements an alternative strategy than [FragmentManager].
 * It allows to play with fragment add/removal in an easier way than relying on
 * the fragment
 *
 * The navigator controls the containerId set to store the Fragment.
 * The containerId view must be cleaned to ensure no clash could occur.
 */
abstract class FragmentNavigator<ITEM : FragmentNavigator.NavigationItem>(
    @IdRes private val containerId: Int,
    private val listener: ItemListView<ITEM>,
    val fragmentManagerProvider: FragmentManagerProvider,
    protected val targetedController: BaseController.ControllerPlacement
) {
    // Targeted items to navigate within
    val hierarchy: ArrayList<ITEM> =
        ArrayList(5)

    // Created fragments references
    val fragments: HashMap<String, Fragment> =
        HashMap(5)

    private var isAlive = true

    // Set by the owning controller while it is started.
    var started = false

    /** Stops this navigator: a paused navigator no longer displays or pops items. */
    fun onPause() {
        isAlive = false
    }

    private fun clearAll() {
        hierarchy.clear()
        fragments.clear()
        // as a security layer even though not usefull most of time
        // we ask the manager to clean every manipulated fragment even out of our control.
        val fragmentManager = fragmentManagerProvider.navigationFragmentManager
        // This removes whatever fragment sits in the container, including ones this navigator did
        // not add. State loss is allowed so it still works after the state is saved.
        fragmentManager?.findFragmentById(containerId)
            ?.let {
                fragmentManager
                    .beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
            }
    }

    val current: ITEM?
        get() = if (hierarchy.isEmpty()) {
            null
        } else {
            hierarchy[hierarchy.size - 1]
        }

    /**
     * Parent currently displayed item.
     * Returns the previous element of the hierarchy.
     * @return `null` when no parent.
     */
    val parent: ITEM?
        get() = if (hierarchy.size < 2) {
            null
        } else hierarchy[hierarchy.size - 2]

    /**
     * Checks if the first level of the navigation is displayed.
     * @return boolean.
     */
    val isRootDisplayed: Boolean
        get() = hierarchy.size < 2

    /**
     * Whether a fragment showing this navigation starts from the root item: always when it is new,
     * and when it is restored only while nothing is displayed.
     */
    fun shouldDisplayRoot(restored: Boolean): Boolean = !restored || hierarchy.isEmpty()

    /**
     * Display an element.
     * If element currently displayed, only the listener is notified.
     * Overwrites all content after the element found
     * in the hierarchy.
     *
     * @param item target element to display.
     * @param animType this flag sets an animation to be used ( default : [AnimationMode.ANIMATE])
     */
    @JvmOverloads
    fun displayItem(item: ITEM, animType: AnimationMode = AnimationMode.ANIMATE) {
        displayItemInternal(item, forceReset = false, silent = false, animType = animType)
    }

    /**
     * Display an element as the new root of the hierarchy,
     * clearing all the other items.
     * @param item target element to display.
     */
    fun displayItemWithReset(item: ITEM) {
        displayItemInternal(item, forceReset = true, silent = false, animType = AnimationMode.ANIMATE)
    }

    /**
     * Display a hierarchy of items if not already the current hierarchy
     */
    fun displayItems(items: List<ITEM>, animType: AnimationMode, forceReset: Boolean) {
        items.forEachIndexed { index, item ->
            val silent = index != items.size - 1
            // forceReset applies only to the first item, so the following items stack on top of
            // the new root.
            if (index == 0) {
                displayItemInternal(item, forceReset, silent, animType)
            } else {
                displayItemInternal(item, false, silent, animType)
            }
        }
    }

    /**
     * Handle hierarchy impacts for an item. Creates or reuses its fragment
     * and displays it.
     *
     * @param item item to display.
     * @param forceReset force cleanup of stack to display the parameter item as root.
     * @param silent associated fragment is set but not displayed.
     * @param animType animation type to display this item : push/pop/none
     */
    private fun displayItemInternal(
        item: ITEM,
        forceReset: Boolean,
        silent: Boolean,
        animType: AnimationMode
    ) {
        // The local list always holds exactly one element, so the empty check never returns and
        // the shadowed hierarchy below refers to this single item.
        val hierarchy = Lists.newArrayList(item)
        if (!isAlive || hierarchy.isEmpty()) {
            return
        }
        val target = hierarchy[hierarchy.size - 1]
        // only notifies the listener when the item is already the current branch in display.
        // if forcing reset avoids escaping to root.
        if (isHierarchyEndEqualsTo(
                hierarchy,
                true
            ) && (!forceReset || this.hierarchy.size <= 1)
        ) {
            if (!silent) listener.bind(target, Direction.NORMAL)
            return
        }
        // Without a fragment manager the call stops before the stack is touched, so the hierarchy
        // stays as it was.
        val fragmentManager = fragmentManagerProvider.navigationFragmentManager
            ?: return
        var removeFlag: Boolean
        var indexInHierarchy: Int? = null
        // A level of -1 is clamped to 0 in clearStartingWith, so the whole stack is emptied. The
        // target's fragment is kept in the map so it can be reused.
        if (forceReset) {
            indexInHierarchy = -1
            removeFlag = clearStartingWith(-1, getTag(target))
        } else if (isHierarchyEndEqualsTo(hierarchy, false)) {
            indexInHierarchy = this.hierarchy.indexOf(hierarchy[0])
            removeFlag = false
        } else {
            removeFlag = false
        }
        // Both the reset path and the in-stack path end up here, so the reset path calls
        // clearStartingWith a second time on an already empty stack. That second call returns
        // false.
        if (indexInHierarchy != null) {
            removeFlag = clearStartingWith(indexInHierarchy, getTag(target))
        }
        // The stack is updated and the fragment is cached even when silent, so displayItems can
        // build intermediate levels without any transaction.
        this.hierarchy.addAll(hierarchy)
        val tag = getTag(target)
        // A cached fragment survives its own removal from the stack because clearStartingWith
        // keeps the target's tag.
        var fragment = fragments[tag]
        if (fragment == null) {
            fragment = generateFragment(target)
        }
        val fragmentTag = getTag(target)
        fragments[fragmentTag] = fragment

        if (!silent) {
            var transaction = fragmentManager.beginTransaction()
            if (animType === AnimationMode.ANIMATE) {
                // removeFlag is true only when more than one level was popped, so it marks a
                // backward move. Going from [A, B] back to A pops two entries (A and B), while a
                // reset to a lone root pops just one.
                if (removeFlag) { // moving to previous, revert animation
                    transaction = transaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_right
                    )
                } else if (this.hierarchy.size > 1) { // not root explored
                    transaction = transaction.setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_left
                    )
                }
            }
            transaction = transaction.replace(containerId, fragment, fragmentTag)
            transaction.commit()
            val direction =
                if (removeFlag) Direction.REVERSE else if (this.hierarchy.size > 1) Direction.NORMAL else null
            listener.bind(target, direction)
            val parent = this.parent
            // A parent marked persistent is never shown as a parent: on a forward move the
            // listener is emptied after binding.
            if (!removeFlag && parent != null && parent.isPersistent) {
                listener.clear()
            }
        }
    }

    /**
     * Short comparison of two stacks.
     * If [onlyTail] parameter set, lookup is done on the actual stack end.
     * The size of the stack is taken as reference, checked against the comparator.
     *
     * @param comparator stack to compare with the hierarchy.
     */
    private fun isHierarchyEndEqualsTo(comparator: List<ITEM>, onlyTail: Boolean): Boolean {
        // A comparator longer than the stack cannot match its end, and an empty comparator never
        // matches.
        if (this.hierarchy.size < comparator.size || comparator.isEmpty()) {
            return false
        }
        // Without onlyTail, the search starts at the first occurrence of the comparator's last
        // item, not necessarily at the stack's end.
        var index =
            if (onlyTail) this.hierarchy.size - 1 else this.hierarchy.indexOf(comparator[comparator.size - 1])
        if (index < 0) {
            return false
        }
        // Walks both lists backwards. Indexes stay valid because the stack is at least as long as
        // the comparator and index starts at or past comparator.size - 1.
        for (i in comparator.size - 1 downTo 0) {
            if (comparator[i] != this.hierarchy[index]) {
                return false
            }
            index--
        }
        return true
    }

    /**
     * Back navigator behaviour. Displays the parent of the current item.
     * @return `true` if the back navigation was handled by this [FragmentNavigator]
     */
    fun back(): Boolean {
        if (!isAlive) {
            return false
        }
        if (isRootDisplayed) { // if only first level in the stack, no back allowed.
            return false
        }
        // This reuses displayItem on the parent, which truncates the stack from the parent's
        // position and animates in reverse.
        displayItem(hierarchy[hierarchy.size - 2])
        return true
    }

    /**
     * Do cleanup of the navigation hierarchy starting with the item at [level].
     * All elements from this level on are removed
     *
     * @param level level infimum from which we want to clear the hierarchy.
     * @return true if more than one item was removed.
     */
    private fun clearStartingWith(level: Int, tagToKeep: String): Boolean {
        var level = level
        // The level is clamped into [0, size - 1]. On an empty stack this gives 0, and the loop
        // does nothing.
        level = Math.min(hierarchy.size - 1, level)
        level = Math.max(0, level)
        var count = 0
        val iterator = hierarchy.listIterator(level)
        while (iterator.hasNext()) {
            count++
            val s = iterator.next()
            val tag = getTag(s)
            // The kept tag stays in the map even though its item leaves the stack, so the caller
            // can reuse its fragment.
            if (tag != tagToKeep) fragments.remove(tag) // cleanup the fragment map
            iterator.remove() // cleanup the hierarchy
        }
        return count > 1
    }

    /**
     * Clean up navigation.
     * @return true if clean up is done: when no fragment manager is available,
     * when neither forced nor accepted by the listener, or when the hierarchy is empty.
     */
    @JvmOverloads
    fun finish(force: Boolean = false): Boolean {
        // The result is true when there is no manager, or when the listener refuses and the call
        // is not forced. Otherwise it is true only when the stack is already empty. Every true
        // result also wipes the stack and the map.
        val isFinished = if (
            fragmentManagerProvider.navigationFragmentManager != null
            &&
            (force || listener.isEmpty())
        ) {
            hierarchy.isEmpty()
        } else {
            true
        }
        if (isFinished) clearAll()
        return isFinished
    }

    /**
     * Generate fragment for given element.
     * @param element target item to generate fragment for.
     * @return generated fragment associated to the provided element.
     */
    abstract fun generateFragment(element: ITEM): Fragment

    /**
     * Provide the hierarchy structure creates a bound between hierarchical
     * tree representation and the navigator stack.
     *
     * @param element element to create a tag for
     * @return tag representing the element
     */
    abstract fun getTag(element: ITEM): String

    /**
     * Fragment manager provider.
     */
    interface FragmentManagerProvider {
        val navigationFragmentManager: FragmentManager?
    }

    /**
     * Navigation element. Items to be navigated within
     */
    interface NavigationItem : Serializable {
        /**
         * **Persistent items are not displayed as hierarchy parents:
         * the listener is cleared when a child is displayed over them.**
         * @return boolean.
         */
        val isPersistent: Boolean
    }
}
