/*
 * Declares an empty final class that holds no state and has no behavior.
 */
package app.navigation.model;

public final class NavigationSectionMap {
}
