/*
 * Holds a mutable counter, starting at 0, that the writers share to number configurations.
 */
package app.export.json

internal class IdCounter {
    var counter = 0L
}
