/*
 * Declares an empty final class; it cannot be subclassed or extended.
 */
package app.configurator.actions;

public final class LoadingSwitchMaps {
}
