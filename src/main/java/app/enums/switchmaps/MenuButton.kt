/*
 * Holds one floating button's state: its Buttons key, its group key, its enabled and visible
 * flags, and the views bound to it. Visibility is stored even with no views bound and bindViews
 * applies it, so setVisible may run before or after binding. FloatingButtonGroup reads
 * isDisplayed, isLaunchable and the button view when building its layout.
 */
package app.enums.switchmaps

import android.view.View
import app.enums.switchmaps.ButtonsManager.Buttons
import java.io.Serializable

class MenuButton(@JvmField val key: Buttons) : Serializable {
    var parentGroupKey: Buttons? = null
    var enabled: Boolean = true
    private var visible: Boolean = true
    //views
    private var containerView: View? = null
    private var buttonView: View? = null

    fun setVisible(visible: Boolean) {
        this.visible = visible
        if (this.buttonView != null) {
            // Hidden buttons use INVISIBLE, which keeps their space in the layout, and stop taking
            // clicks.
            this.buttonView!!.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            this.buttonView!!.isClickable = visible
        }
    }

    fun setGroup(group: FloatingButtonGroup) {
        this.parentGroupKey = group.groupKey
    }

    /** Keeps the views of the button and applies its visibility to them. */
    fun bindViews(containerView: View, buttonView: View) {
        this.containerView = containerView
        this.buttonView = buttonView
        setVisible(visible)
    }

    /**
     * Drops the view references; the stored visible and enabled flags stay.
     */
    fun clearViews() {
        this.containerView = null
        this.buttonView = null
    }

    val isDisplayed: Boolean
        /**
         * @return whether the button is both enabled and visible.
         */
        get() = this.enabled && this.visible

    fun enableAndShow() {
        this.enabled = true
        setVisible(true)
    }

    val isLaunchable: Boolean
        /**
         * @return whether the button is both enabled and visible.
         */
        get() = this.enabled && this.visible

    override fun toString(): String {
        return this.key.toString()
    }

    fun getButtonView(): View? {
        return this.buttonView
    }

    val isVisible: Boolean
        get() = this.visible
}
