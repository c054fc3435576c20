/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package app.list.items;

public final class ItemTypeSwitchMap {

}
