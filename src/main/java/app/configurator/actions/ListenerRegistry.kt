/*
 * Files listener objects into concurrent sets, one per listener interface, so one object
 * implementing several interfaces sits in several sets. registerListener adds to every matching
 * set and starts the controller's listener handler when the capture set goes from empty to
 * non-empty. unregisterListener and clearListeners both go through removeListener. The accessors
 * hand out the live sets, not copies.
 */
package app.configurator.actions

import app.catalog.categories.AppComponent
import ui.listeners.AccessoryListener
import ui.listeners.CaptureButton
import ui.listeners.DismissListener
import ui.listeners.DrawingListener
import ui.listeners.FileListener
import ui.listeners.FinishListener
import ui.listeners.HighlightListener
import ui.listeners.ConfiguratorInputsListener
import ui.listeners.SelectionListener
import ui.listeners.SubmenuActions
import ui.listeners.ViewStateListener
import com.google.common.collect.Sets

class ListenerRegistry {

    /**
     * Guava concurrent sets let threads add, remove and iterate at once without
     * ConcurrentModificationException, and adding an object that is already present changes
     * nothing.
     */
    val baseListeners = Sets.newConcurrentHashSet<ViewStateListener>()
    val submenuListeners = Sets.newConcurrentHashSet<SubmenuActions>()
    val fileListeners = Sets.newConcurrentHashSet<FileListener>()
    val drawingListeners = Sets.newConcurrentHashSet<DrawingListener>()
    val inputListeners = Sets.newConcurrentHashSet<ConfiguratorInputsListener>()
    val accessoryListeners = Sets.newConcurrentHashSet<AccessoryListener>()
    val selectionListeners = Sets.newConcurrentHashSet<SelectionListener>()
    val highlightListeners = Sets.newConcurrentHashSet<HighlightListener>()
    val finishListeners = Sets.newConcurrentHashSet<FinishListener>()
    val captureButtonListeners = Sets.newConcurrentHashSet<CaptureButton>()
    val dismissListeners = Sets.newConcurrentHashSet<DismissListener>()

    /** The registered screenshot listeners (registered among the dismiss listeners). */
    fun all(): List<app.catalog.categories.ScreenshotListener> = dismissListeners.filterIsInstance<app.catalog.categories.ScreenshotListener>()

    /**
     * This returns the property's own set, so changes a caller makes here alter the registry
     * directly.
     */
    fun drawingListeners(): MutableSet<DrawingListener?> {
        return drawingListeners
    }

    fun fileListeners(): MutableSet<FileListener?> {
        return fileListeners
    }

    fun highlightListeners(): MutableSet<HighlightListener?> {
        return highlightListeners
    }

    /**
     * An absent Optional selects removeListener's branch that clears every set.
     */
    fun clearListeners() {
        removeListener(com.google.common.base.Optional.absent())
    }

    /**
     * These are separate ifs, not else-if, so an object that is both a FileListener and a
     * DrawingListener lands in both sets. The controller is used only to start its listener
     * handler.
     */
    fun registerListener(controller: AppComponent, listener: Any) {
        if (listener is ViewStateListener) {
            baseListeners.add(listener)
        }
        if (listener is SubmenuActions) {
            submenuListeners.add(listener)
        }
        if (listener is FileListener) {
            fileListeners.add(listener)
        }
        if (listener is DrawingListener) {
            drawingListeners.add(listener)
        }
        if (listener is ConfiguratorInputsListener) {
            inputListeners.add(listener)
        }
        if (listener is AccessoryListener) {
            accessoryListeners.add(listener)
        }
        if (listener is SelectionListener) {
            selectionListeners.add(listener)
        }
        if (listener is HighlightListener) {
            highlightListeners.add(listener)
        }
        if (listener is FinishListener) {
            finishListeners.add(listener)
        }
        if (listener is CaptureButton) {
            // Emptiness is read before the add. Adding A to an empty set starts the handler and
            // adding B afterwards does not, but removing both and then adding C starts it again.
            val isEmpty: Boolean = captureButtonListeners.isEmpty()
            captureButtonListeners.add(listener)
            // The handler is started once the first capture listener arrives.
            if (isEmpty) {
                controller.listenerHandler.start()
            }
        }
        if (listener is DismissListener) {
            dismissListeners.add(listener)
        }
    }

    /**
     * A null listener is ignored. Any other listener is wrapped with Optional.of, which is never
     * absent, so this path never clears the registry.
     */
    fun unregisterListener(listener: Any?) {
        listener?.apply {
            removeListener(com.google.common.base.Optional.of(listener))
        }
    }

    /**
     * A present Optional removes that object from each of the eleven sets, and sets that don't
     * hold it are unaffected. An absent Optional clears them all. Neither branch stops the
     * listener handler.
     */
    fun removeListener(optional: com.google.common.base.Optional<Any?>) {
        if (optional.isPresent) {
            val removee: Any? = optional.get()
            baseListeners.remove(removee)
            submenuListeners.remove(removee)
            fileListeners.remove(removee)
            drawingListeners.remove(removee)
            inputListeners.remove(removee)
            selectionListeners.remove(removee)
            accessoryListeners.remove(removee)
            highlightListeners.remove(removee)
            finishListeners.remove(removee)
            captureButtonListeners.remove(removee)
            dismissListeners.remove(removee)
            return
        }
        baseListeners.clear()
        submenuListeners.clear()
        fileListeners.clear()
        drawingListeners.clear()
        inputListeners.clear()
        selectionListeners.clear()
        accessoryListeners.clear()
        highlightListeners.clear()
        finishListeners.clear()
        captureButtonListeners.clear()
        dismissListeners.clear()
    }
}
