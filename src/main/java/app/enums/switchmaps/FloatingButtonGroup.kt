/*
 * Builds the ButtonGroupInstance for one Buttons key from a required main button, an optional sub
 * button and children added with addChild. buildLayout picks what to show from each button's
 * enabled and visible flags and from opened, and it hides or shows the main and sub buttons as it
 * goes. Buttons need bound views before buildLayout, while clearViews and replaceButtons drop
 * those views.
 */
package app.enums.switchmaps

import app.enums.switchmaps.ButtonsManager.Buttons
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.ButtonGroupInstance
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.ButtonInstance

class FloatingButtonGroup(
    val groupKey: ButtonsManager.Buttons,
    private var mainButton: MenuButton?,
    private var subButton: MenuButton?,
) {
    /**
     * Fixed at construction; replaceButtons does not recompute it.
     */
    val hasSubButton = subButton != null
    var opened: Boolean = false
    /**
     * Kept in addChild order; buildLayout emits the displayed ones in reverse.
     */
    private val children = ArrayList<MenuButton?>()

    init {
        // Throws at construction if no main button is given.
        mainButton!!.setGroup(this)
        if (subButton != null) {
            subButton!!.setGroup(this)
        }
    }

    /**
     * Collects the buttons to show in sortedButtons, then emits the first and the rest reversed.
     * With a sub button and three displayed children, closed gives main only, and opened gives
     * sub, c3, c2, c1. Without a sub button, an enabled main and two displayed children give main,
     * c2, c1.
     */
    fun buildLayout(): ButtonGroupInstance {
        val buttons = ArrayList<ButtonInstance>()
        val sortedButtons: ArrayList<MenuButton?> = ArrayList<MenuButton?>()

        //check children visibility
        val filteredChildren: ArrayList<MenuButton?> = ArrayList<MenuButton?>()
        for (btn in this.children) {
            if (btn!!.isDisplayed) {
                filteredChildren.add(btn)
            }
        }

        if (this.hasSubButton) {
            // With no child to show, the main button is hidden but still returned, so the group
            // yields exactly one instance.
            if (filteredChildren.isEmpty()) {
                hideButton(this.mainButton!!)
                sortedButtons.add(this.mainButton)
            } else if (filteredChildren.size > 1) {
                if (this.opened) {
                    showButton(this.subButton!!)
                    sortedButtons.add(this.subButton)
                    sortedButtons.addAll(filteredChildren as MutableCollection<out MenuButton>)
                } else {
                    showButton(this.mainButton!!)
                    sortedButtons.add(this.mainButton)
                }
            } else {
                // It has only one child.
                sortedButtons.addAll(filteredChildren as MutableCollection<out MenuButton>)
            }
        } else {
            // Main counts whenever it is enabled, even if not visible, unlike children, which must
            // be displayed.
            if (this.mainButton!!.enabled) {
                // Only add the mainButton if it is enabled.
                sortedButtons.add(this.mainButton)
            }

            sortedButtons.addAll(filteredChildren as MutableCollection<out MenuButton>)
            // Empty means a disabled main and no displayed child; hideButton re-enables main, so
            // it is later emitted as a non-launchable, animated instance.
            if (sortedButtons.isEmpty()) {
                // If no button is displayed, only keep the hidden mainButton
                hideButton(this.mainButton!!)
                sortedButtons.add(this.mainButton)
            }
        }

        // Every branch above leaves at least one entry, so this always holds.
        if (!sortedButtons.isEmpty()) {
            buttons.add(sortedButtons[0]!!.toLayoutButton())
        }
        //first button, then the others in reverse order.
        for (i in sortedButtons.size - 1 downTo 1) {
            buttons.add(sortedButtons[i]!!.toLayoutButton())
        }
        return ButtonGroupInstance(this.groupKey, buttons)
    }

    private fun hideButton(button: MenuButton): MenuButton {
        //re-enable the button when hiding it.
        button.enabled = true
        button.setVisible(false)
        return button
    }

    private fun showButton(button: MenuButton): MenuButton {
        button.setVisible(true)
        return button
    }

    override fun toString(): String {
        return (if (this.hasSubButton) (if (this.opened) "Opened menu : " else "Closed menu : ") else "") + this.mainButton!!
    }

    fun addChild(button: MenuButton) {
        children.add(button)
    }

    /** The main button, the sub button if any, then the children. */
    fun allButtons(): List<MenuButton> = listOfNotNull(mainButton, subButton) + children.filterNotNull()

    fun isSubButton(button: MenuButton): Boolean = button === subButton

    val isMenuOpen: Boolean
        get() = this.hasSubButton && this.opened

    /**
     * With a sub button and visibleOnly false, returns the group's own children list, so changes
     * to it alter the group. Otherwise returns a new list of main then children. visibleOnly
     * filters on isVisible only and ignores enabled.
     */
    fun getButtons(visibleOnly: Boolean): MutableList<MenuButton?> {
        var result: MutableList<MenuButton?>?
        if (this.hasSubButton) {
            result = this.children
        } else {
            result = ArrayList<MenuButton?>()
            result.add(this.mainButton!!)
            result.addAll(this.children)
        }
        if (visibleOnly) {
            result = ArrayList<MenuButton?>(result)
            val iterator: MutableIterator<MenuButton?> = result.iterator()
            while (iterator.hasNext()) {
                if (!iterator.next()!!.isVisible) {
                    iterator.remove()
                }
            }
        }
        return result
    }

    /**
     * Clears views on the current buttons before swapping them; children are remapped by key in
     * order, and buttonCreator may return null for any of them.
     */
    fun replaceButtons(buttonCreator: Function1<Buttons?, MenuButton?>) {
        clearViews(false)
        if (this.mainButton != null) {
            this.mainButton = buttonCreator(this.mainButton!!.key)
        }
        if (this.subButton != null) {
            this.subButton = buttonCreator(this.subButton!!.key)
        }
        val mappedButtons: ArrayList<MenuButton?> = ArrayList<MenuButton?>(this.children.size)
        for (child in this.children) {
            mappedButtons.add(buttonCreator(child!!.key))
        }
        this.children.clear()
        this.children.addAll(mappedButtons)
    }

    /**
     *
     * @param mainButtonOnly if true, children are kept and the main and sub buttons are cleared
     *                       only when the group has a sub button.
     */
    fun clearViews(mainButtonOnly: Boolean) {
        // mainButtonOnly without a sub button clears nothing, and mainButtonOnly with a sub button
        // clears only main and sub; false clears all.
        if (!mainButtonOnly || this.hasSubButton) {
            this.mainButton!!.clearViews()
            if (this.subButton != null) {
                this.subButton!!.clearViews()
            }
        }
        if (mainButtonOnly) {
            return
        }
        for (child in this.children) {
            child!!.clearViews()
        }
    }

    private fun MenuButton.toLayoutButton(): ButtonInstance {
        // Throws unless bindViews gave this button a view.
        val button = ButtonInstance(this.getButtonView()!!, this.key)
        // Any disabled or invisible button, such as a main hidden by hideButton, is marked to
        // animate.
        if (!this.isLaunchable) {
            button.shouldAnimate = true
        }
        return button
    }
}
