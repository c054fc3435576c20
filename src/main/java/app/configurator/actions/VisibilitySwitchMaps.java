/*
 * Declares an empty final class with no fields or methods to call.
 */
package app.configurator.actions;

public final class VisibilitySwitchMaps {
}
