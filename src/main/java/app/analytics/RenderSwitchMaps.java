/*
 * Declares a final class that has no fields or methods and cannot be subclassed.
 */
package app.analytics;

public final class RenderSwitchMaps {
}
