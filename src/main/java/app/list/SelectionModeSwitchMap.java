/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package app.list;

public final class SelectionModeSwitchMap {

}
