/*
 * Declares an empty final class that other classes cannot extend and that stores nothing.
 */
package app.adapters.chooser;

public final class PartChooserSelectableSwitchMap {
}
