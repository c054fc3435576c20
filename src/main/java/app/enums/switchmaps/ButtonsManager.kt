/*
 * At construction, builds one MenuButton per key listed in GROUPS and one FloatingButtonGroup per
 * group. Groups reach the screen through rebuildGroup, which inflates fresh views, wires their
 * clicks and hands the group's layout to the TalrerelButtonLayout on the group's side.
 * makeButtonVisible, refresh and animateButtons all end in rebuildGroup, and the buttons and
 * buttonGroups maps are the state they share. Layouts are looked up in the container by position
 * on every rebuild, so each call must pass the container actually on screen. The companion helpers
 * act on a container's layouts alone.
 */
package app.enums.switchmaps

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import app.ui.util.AnimationMode
import app.ui.util.TalrerelAnimator
import app.ui.util.TransitionType
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position
import com.talrerel.osmose.core.tools.interfaces.Action1
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput

/** Buttons shown whatever the resources say. */
private object AlwaysAvailable : (Resources) -> Boolean {
    /**
     * This one shared instance is the default of every Buttons entry, so for those keys only
     * HIDDEN_AT_START and later calls decide whether they are enabled.
     */
    override fun invoke(resources: Resources) = true
}

/**
 * Holds the buttons of the configurator screen, one [MenuButton] per key, grouped into
 * [FloatingButtonGroup]s, and puts each group into the button layout of its side of a
 * [TalrerelButtonContainer].
 */
class ButtonsManager(private val context: Context) {

    /**
     * The configurator buttons. A click sends [buttonInput] to the input listener; [isAvailable]
     * tells from the resources whether this build shows the button at all.
     */
    enum class Buttons(
        val buttonInput: ConfiguratorInput?,
        val isAvailable: (Resources) -> Boolean = AlwaysAvailable,
    ) {
        /**
         * Inputs are not unique: CAMERA_MODES and CAMERA_MODES_OPENED, PHOTO and PHOTO_SHARE, the
         * two PROJECT_CREATE keys, RESET and RESET_AR, and SWITCH_360 and SWITCH_AR each send the
         * same input, so a handler cannot tell them apart by input.
         */
        MENU_GENERAL(ConfiguratorInput.MENU_GENERAL),
        MENU_CONFIGURATOR(ConfiguratorInput.MENU_CONFIGURATOR),
        MENU_END_ACTIONS(ConfiguratorInput.MENU_END_ACTIONS),
        CAMERA_MODES(ConfiguratorInput.CAMERA_MODES),
        CAMERA_MODES_OPENED(ConfiguratorInput.CAMERA_MODES),
        ADD_FURNITURE(ConfiguratorInput.ADD_FURNITURE),
        BOOKMARKS(ConfiguratorInput.BOOKMARKS),
        CAPTURE_EDIT(ConfiguratorInput.EDIT_CAPTURE),
        CART(ConfiguratorInput.CART),
        DATASHEET(ConfiguratorInput.DATASHEET),
        DIRECT_SEND(ConfiguratorInput.DIRECT_SEND),
        DRAWING_CLEAR(ConfiguratorInput.DRAWING_CLEAR),
        DRAWING_REDO(ConfiguratorInput.DRAWING_REDO),
        DRAWING_UNDO(ConfiguratorInput.DRAWING_UNDO),
        DRAWING_VALIDATE(ConfiguratorInput.DRAWING_VALIDATE),
        ERASER_CORRECTION_APPLY(ConfiguratorInput.ERASER_FIX_APPLY),
        ERASER_CORRECTION_CANCEL(ConfiguratorInput.ERASER_FIX_CANCEL),
        ERASER_CORRECTION_RESET(ConfiguratorInput.ERASER_FIX_RESET),
        ERASER_CORRECTION_VALIDATE(ConfiguratorInput.ERASER_FIX_VALIDATE),
        LINE_EDITOR_CLEAR(ConfiguratorInput.LINE_EDITOR_CLEAR),
        LINE_EDITOR_VALIDATE_RESULT(ConfiguratorInput.LINE_EDITOR_VALIDATE_RESULT),
        MULTI_SELECTION(ConfiguratorInput.PROJECT_TOP_MULTISELECTION),
        /**
         * Entries with a second argument replace AlwaysAvailable with their own provider, which
         * init reads once against the resources.
         */
        NEXT_PRODUCT(ConfiguratorInput.NEXT_PRODUCT, ConfiguratorNavigationProvider),
        PREVIOUS_PRODUCT(ConfiguratorInput.PREVIOUS_PRODUCT, ConfiguratorNavigationProvider),
        PHOTO(ConfiguratorInput.PHOTO, PhotoButtonVisibleProvider),
        PHOTO_SHARE(ConfiguratorInput.PHOTO, PhotoShareButtonProvider),
        POIC(ConfiguratorInput.POIC),
        POII(ConfiguratorInput.POII),
        PRICE_TOGGLE(ConfiguratorInput.PRICE_TOGGLE, PriceToggleEnabledProvider),
        PROJECT_CREATE_CAPTURE(ConfiguratorInput.PROJECT_CREATE),
        PROJECT_CREATE_ROOM(ConfiguratorInput.PROJECT_CREATE),
        PROJECT_EDIT(ConfiguratorInput.PROJECT_EDIT),
        PROJECT_SAVE(ConfiguratorInput.PROJECT_SAVE),
        REMOVE_FURNITURE(ConfiguratorInput.REMOVE_FURNITURE),
        REPLACE_FURNITURE(ConfiguratorInput.REPLACE_FURNITURE),
        RESET(ConfiguratorInput.RESET, ResetButtonVisibleProvider),
        RESET_AR(ConfiguratorInput.RESET, ResetButtonVisibleProvider),
        SWITCH_360(ConfiguratorInput.SWITCH_3D),
        SWITCH_AR(ConfiguratorInput.SWITCH_3D),
        THEMES(ConfiguratorInput.THEMES),
        VERTICALITY_VALIDATE(ConfiguratorInput.VERTICALITY_VALIDATE),
        WEB(ConfiguratorInput.WEB, WebLinkIn3dProvider),
        WHITEPAGE_CANCEL(ConfiguratorInput.WHITEPAGE_CANCEL),
        WHITEPAGE_OPEN_CAMERA(ConfiguratorInput.WHITEPAGE_OPEN_CAMERA),
        WHITEPAGE_TAKE_PHOTO(ConfiguratorInput.WHITEPAGE_TAKE_PHOTO);

        /** Whether the button shows its activated look; kept across rebuilds of its view. */
        var isActivated: Boolean = false
            /**
             * Because the flag lives on the enum constant, every ButtonsManager in the process
             * shares it.
             */
            private set

        /**
         * A new value shows only when the button's view is next built, since createView copies it
         * at that moment.
         */
        fun setIsActivated(activated: Boolean) {
            isActivated = activated
        }
    }

    /** One group of the screen: its side, its key, its optional opened-state button, its children. */
    private class GroupSpec(
        val position: Position,
        val key: Buttons,
        val subKey: Buttons?,
        val children: List<Buttons>,
    )

    /**
     * Keyed by button key. The group main buttons and children are here, but opened-state buttons
     * such as CAMERA_MODES_OPENED are not, so looking up those keys returns null.
     */
    val buttons = HashMap<Buttons, MenuButton>()
    /**
     * Keyed by group key only; a child key finds its group through its button's parentGroupKey.
     */
    val buttonGroups = HashMap<Buttons, FloatingButtonGroup>()

    /**
     * The order of GROUPS fixes the build order here and the rebuild order in animateButtons.
     */
    init {
        for (spec in GROUPS) {
            val main = MenuButton(spec.key)
            val sub = spec.subKey?.let { MenuButton(it) }
            val group = FloatingButtonGroup(spec.key, main, sub)
            buttons[spec.key] = main
            for (childKey in spec.children) {
                val child = MenuButton(childKey)
                // Only children get setGroup; the main and opened-state buttons do not.
                child.setGroup(group)
                group.addChild(child)
                buttons[childKey] = child
            }
            buttonGroups[spec.key] = group
        }
        for (button in buttons.values) {
            // This is read once. A key available in the resources and outside HIDDEN_AT_START
            // starts enabled: DRAWING_UNDO starts disabled, MENU_GENERAL enabled.
            button.enabled = button.key.isAvailable(context.resources) && button.key !in HIDDEN_AT_START
        }
    }

    /**
     * Opens ([visible] true) or closes the group keyed [key], or shows or hides the single button
     * [key], then rebuilds its group in its layout; [callback] runs once the change is laid out.
     */
    fun makeButtonVisible(
        containers: TalrerelButtonContainer,
        key: Buttons,
        visible: Boolean,
        callback: (() -> Unit)?,
    ) {
        val group = buttonGroups[key]
        // Keys that are not a menu's group key, such as PHOTO, take the else branch and toggle
        // their own MenuButton.
        val changed = if (group != null && group.hasSubButton) {
            if (visible) {
                // Only one menu is open at a time.
                for (other in buttonGroups.values) {
                    // Each other open menu is closed and rebuilt at once, without the caller's
                    // callback, before this one opens.
                    if (other !== group && other.opened) {
                        other.opened = false
                        rebuildGroup(containers, other, null)
                    }
                }
            }
            group.opened = visible
            group
        } else {
            // An unknown key, such as CAMERA_MODES_OPENED, still runs the callback, so a caller
            // waiting on it is not left hanging.
            val button = buttons[key] ?: run {
                callback?.invoke()
                return
            }
            button.enabled = visible
            button.setVisible(visible)
            // This is null when the button's parentGroupKey names no group, as for a group key
            // itself; then only the callback runs.
            buttonGroups[button.parentGroupKey]
        }
        // Each path either hands the callback to rebuildGroup or runs it directly.
        if (changed != null) {
            rebuildGroup(containers, changed, callback)
        } else {
            callback?.invoke()
        }
    }

    /** Shows or hides the single button [key] without touching the layouts. */
    fun setButtonDisplayed(key: Buttons, displayed: Boolean) {
        // Unknown keys are ignored, and no group is rebuilt here.
        buttons[key]?.let {
            it.enabled = displayed
            it.setVisible(displayed)
        }
    }

    /**
     * Builds every group into the layout of its side; [animType] INSTANT replaces the layouts'
     * content at once, ANIMATE swaps each group with its button animations. [callback] runs after.
     */
    fun animateButtons(containers: TalrerelButtonContainer, animType: AnimationMode, callback: () -> Unit) {
        // Layouts are cleared before any rebuild, so in INSTANT mode nothing from an earlier build
        // stays in them.
        if (animType == AnimationMode.INSTANT) {
            for (layout in containers.buttonLayouts()) {
                layout.removeAllViews()
            }
        }
        for (spec in GROUPS) {
            // The !! holds because init stored a group for every GROUPS key.
            rebuildGroup(containers, buttonGroups[spec.key]!!, null)
        }
        // This runs as soon as the groups are handed to their layouts, without waiting for any
        // replace animation, since rebuildGroup got no callback.
        callback()
    }

    /** Rebuilds the group holding the button [key] in its layout. */
    fun refresh(containers: TalrerelButtonContainer, key: Buttons) {
        // A child key resolves to its group, and a key with no button is tried as a group key
        // itself; anything else is ignored.
        val group = buttonGroups[buttons[key]?.parentGroupKey ?: key] ?: return
        rebuildGroup(containers, group, null)
    }

    private fun rebuildGroup(containers: TalrerelButtonContainer, group: FloatingButtonGroup, callback: (() -> Unit)?) {
        val layout = layoutOf(containers, group.groupKey)
        // A container with no layout on the group's side skips the group but still runs the
        // callback.
        if (layout == null) {
            callback?.invoke()
            return
        }
        group.clearViews(false)
        // Every rebuild inflates new views, so isActivated and the click wiring are read again
        // each time.
        for (button in group.allButtons()) {
            createView(layout, button)
        }
        val instance = group.buildLayout()
        // A layout already holding the group swaps in the new one and receives the callback;
        // otherwise the group is added, laid out again and the callback runs at once.
        if (layout.containsGroup(group.groupKey)) {
            layout.replaceGroup(group.groupKey, instance, callback)
        } else {
            layout.addGroup(instance)
            layout.requestLayout()
            callback?.invoke()
        }
    }

    private fun layoutOf(containers: TalrerelButtonContainer, groupKey: Buttons): TalrerelButtonLayout? {
        // first throws NoSuchElementException for a key outside GROUPS; the groups passed in here
        // all come from GROUPS.
        val position = GROUPS.first { it.key == groupKey }.position
        // The result is null when the container has no layout at that position.
        return containers.buttonLayouts().firstOrNull { it.position == position }
    }

    private fun createView(layout: TalrerelButtonLayout, button: MenuButton) {
        // The view is not attached to the layout here; the group layout built later places it.
        val container = LayoutInflater.from(context).inflate(R.layout.item_visualization_button, layout, false)
        // The item layout must contain this id, otherwise the !! throws NullPointerException.
        val buttonView = container.findViewById<View>(R.id.fragment_visualization_controls_main)!!
        // The key name, for example "PHOTO_SHARE", becomes the view's accessibility label.
        buttonView.contentDescription = button.key.name
        buttonView.isActivated = button.key.isActivated
        val group = buttonGroups[button.parentGroupKey]
        // The opened-state button of a menu closes it; every other button sends its input.
        buttonView.setOnClickListener(
            if (group != null && group.isSubButton(button)) {
                // The container is found through the layout's parents, so the click closes the
                // menu in whichever container holds that layout.
                View.OnClickListener { makeButtonVisibleFromView(layout, group.groupKey) }
            } else {
                ButtonInputClickListener(button.key)
            }
        )
        // The layouts place the whole inflated view; help bubbles point at its inner button.
        button.bindViews(container, container)
    }

    private fun makeButtonVisibleFromView(layout: TalrerelButtonLayout, groupKey: Buttons) {
        var parent = layout.parent
        // Walks up the view parents to a TalrerelButtonContainer; a detached layout finds none,
        // and the click then does nothing.
        while (parent != null && parent !is TalrerelButtonContainer) {
            parent = parent.parent
        }
        if (parent is TalrerelButtonContainer) {
            makeButtonVisible(parent, groupKey, false, null)
        }
    }

    companion object {
        /** Mode buttons: the screen shows them only while their mode runs. */
        private val HIDDEN_AT_START = setOf(
            Buttons.DRAWING_CLEAR, Buttons.DRAWING_REDO, Buttons.DRAWING_UNDO, Buttons.DRAWING_VALIDATE,
            Buttons.ERASER_CORRECTION_APPLY, Buttons.ERASER_CORRECTION_CANCEL, Buttons.ERASER_CORRECTION_RESET,
            Buttons.ERASER_CORRECTION_VALIDATE, Buttons.LINE_EDITOR_CLEAR, Buttons.LINE_EDITOR_VALIDATE_RESULT,
            Buttons.VERTICALITY_VALIDATE, Buttons.WHITEPAGE_CANCEL, Buttons.WHITEPAGE_OPEN_CAMERA,
            Buttons.WHITEPAGE_TAKE_PHOTO, Buttons.PROJECT_CREATE_CAPTURE, Buttons.CAPTURE_EDIT
        )

        /**
         * Within one position, the list order is the order in which groups are added to that
         * side's layout. Each key appears in one group only. MENU_GENERAL, MENU_CONFIGURATOR and
         * MENU_END_ACTIONS reuse their own key as the opened-state key, while CAMERA_MODES has the
         * separate CAMERA_MODES_OPENED.
         */
        private val GROUPS = listOf(
            GroupSpec(Position.LEFT, Buttons.MENU_GENERAL, Buttons.MENU_GENERAL, listOf(
                Buttons.WEB, Buttons.BOOKMARKS, Buttons.PHOTO, Buttons.PHOTO_SHARE, Buttons.PROJECT_CREATE_ROOM,
                Buttons.PROJECT_CREATE_CAPTURE, Buttons.PROJECT_EDIT, Buttons.CAPTURE_EDIT, Buttons.PROJECT_SAVE
            )),
            GroupSpec(Position.LEFT, Buttons.CAMERA_MODES, Buttons.CAMERA_MODES_OPENED, listOf(
                Buttons.SWITCH_360, Buttons.SWITCH_AR, Buttons.RESET, Buttons.RESET_AR
            )),
            GroupSpec(Position.RIGHT, Buttons.ADD_FURNITURE, null, emptyList()),
            GroupSpec(Position.RIGHT, Buttons.MENU_CONFIGURATOR, Buttons.MENU_CONFIGURATOR, listOf(
                Buttons.DATASHEET, Buttons.THEMES, Buttons.REPLACE_FURNITURE, Buttons.REMOVE_FURNITURE,
                Buttons.MULTI_SELECTION, Buttons.PRICE_TOGGLE, Buttons.POIC, Buttons.POII
            )),
            GroupSpec(Position.BOTTOM, Buttons.PREVIOUS_PRODUCT, null, emptyList()),
            GroupSpec(Position.BOTTOM, Buttons.MENU_END_ACTIONS, Buttons.MENU_END_ACTIONS, listOf(
                Buttons.CART, Buttons.DIRECT_SEND
            )),
            GroupSpec(Position.BOTTOM, Buttons.NEXT_PRODUCT, null, emptyList()),
            GroupSpec(Position.TOP, Buttons.DRAWING_UNDO, null, listOf(
                Buttons.DRAWING_REDO, Buttons.DRAWING_CLEAR, Buttons.DRAWING_VALIDATE
            )),
            GroupSpec(Position.TOP, Buttons.ERASER_CORRECTION_CANCEL, null, listOf(
                Buttons.ERASER_CORRECTION_RESET, Buttons.ERASER_CORRECTION_APPLY, Buttons.ERASER_CORRECTION_VALIDATE
            )),
            GroupSpec(Position.TOP, Buttons.LINE_EDITOR_CLEAR, null, listOf(Buttons.LINE_EDITOR_VALIDATE_RESULT)),
            GroupSpec(Position.TOP, Buttons.WHITEPAGE_CANCEL, null, listOf(
                Buttons.WHITEPAGE_OPEN_CAMERA, Buttons.WHITEPAGE_TAKE_PHOTO
            )),
            GroupSpec(Position.TOP, Buttons.VERTICALITY_VALIDATE, null, emptyList())
        )

        /** Shows the button layouts of [containers], at once or with a fade. */
        fun applyAnimation(containers: TalrerelButtonContainer, animType: AnimationMode) {
            for (layout in containers.buttonLayouts()) {
                // setMode passes INSTANT or ANIMATE through, so the same call either shows the
                // layouts at once or fades them in.
                TalrerelAnimator.create(layout, TransitionType.ALPHA_IN).setMode(animType).start()
            }
        }

        /** Fades the button layouts of [containers] out. */
        fun animateContainersOut(containers: TalrerelButtonContainer) {
            for (layout in containers.buttonLayouts()) {
                // This uses the animator's default mode, unlike applyAnimation.
                TalrerelAnimator.create(layout, TransitionType.ALPHA_OUT).start()
            }
        }

        /** Shows the step-by-step help bubble of [target]; [viewCreation] fills its view. */
        fun showHelp(container: TalrerelButtonContainer, target: TalrerelButtonContainer.HelpTarget, viewCreation: Action1<View>) {
            // This only delegates to the container, which fills the bubble through viewCreation.
            container.displayBigHelp(target, viewCreation)
        }

        fun hideHelp(container: TalrerelButtonContainer) {
            container.removeBigHelp()
        }
    }
}
