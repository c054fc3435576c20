/*
 * Declares a final class without members beyond its implicit default constructor.
 */
package app.configurator.actions;

public final class ModeSwitchMaps {
}
