/*
 * Declares a final class with no members, so instances hold no data at all.
 */
package app.catalog.navigation;

public final class ParametricTypeSwitchMap {
}
