/*
 * Declares a final class that holds no state and no behaviour.
 */
package app.configurator.actions;

public final class MeasurementSystemSwitchMaps {
}
