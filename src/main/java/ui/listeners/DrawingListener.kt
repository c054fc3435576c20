package ui.listeners

/**
 * Callbacks for the display and the change of the 3D mode.
 */
interface DrawingListener {
    fun on3DmodeDisplayed()
    fun on3DmodeChanged()
}
