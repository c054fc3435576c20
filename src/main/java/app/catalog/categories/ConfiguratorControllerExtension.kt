/*
 * Gives the configurator's extensions a nullable link to the core they work on. Every operation
 * first reads that link, so a call made before binding or after reset does nothing and returns
 * null. The operations can also run their block on the UI thread or on the core's loader thread.
 */
package app.catalog.categories

/**
 * A part of the configurator that works on the core [AppComponent] it is bound to. The core binds
 * each of its extensions when it is created and resets them when it goes away; between the two,
 * the operations run against the bound core, and do nothing while none is bound.
 */
abstract class ConfiguratorControllerExtension {
    /**
     * Holds the bound core; null before bindWithController and after reset.
     */
    var controller: ConfiguratorControllerImpl? = null

    open fun bindWithController(controller: ConfiguratorControllerImpl) {
        this.controller = controller
    }

    open fun reset() {
        controller = null
    }

    /** Runs the block on the bound core; null when no core is bound. */
    fun <R> controllerOp(block: ConfiguratorControllerImpl.() -> R): R? {
        // The link is read once into a local, so the block runs on one core even if reset runs
        // meanwhile.
        val current = controller ?: return null
        return current.block()
    }

    /** Runs the block with the bound core, seen as the type the caller names. */
    @JvmName("controllerOpTyped")
    fun <C : ConfiguratorController> controllerOp(block: (C) -> Any?): Any? {
        val current = controller ?: return null
        // The cast is unchecked, so a wrong type parameter fails only where the block uses the
        // core.
        @Suppress("UNCHECKED_CAST")
        return block(current as C)
    }

    /** As [controllerOp], on the UI thread: the block is posted there when called from another thread. */
    fun <C : ConfiguratorController> controllerUIOp(block: (C) -> Any?) {
        val current = controller ?: return
        @Suppress("UNCHECKED_CAST")
        current.runOnViews { block(current as C) }
    }

    /** Runs the block with the bound core on the core's loader thread, away from the caller's thread. */
    fun runOnLoader(block: (ConfiguratorControllerImpl) -> Unit) {
        val current = controller ?: return
        // The core is captured now, so the block sees this core even if the extension is reset
        // before the loader runs it.
        current.runOnLoader { block(current) }
    }
}
