/*
 * Declares a two-value direction flag, NORMAL or REVERSE, with no behaviour of its own.
 */
package app.ui.util

enum class Direction {

    NORMAL,

    REVERSE
}
