/*
 * Holds one process-wide nullable string that stays null until something assigns it.
 */
package app.ui.util

object SessionHolder {
    var value: String? = null
}
