/*
 * Declares a final class with no fields, methods or declared constructors.
 */
package app.catalog.categories;

public final class EnumSwitchMaps2 {
}
