/*
 * Declares a final class with no fields or methods, so it adds no behavior.
 */
package app.adapters.chooser;

public final class PartChooserItemTypeSwitchMap {
}
