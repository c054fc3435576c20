package ui.listeners

/**
 * Callbacks for the start and the stop of drawing.
 */
interface DrawingListener {
    fun onStart4()
    fun onStop3()
}
