/*
 * Declares a final class with no members, so any instance carries no state.
 */
package app.adapters.chooser;

public final class PartChooserItemTypeAltSwitchMap {
}
