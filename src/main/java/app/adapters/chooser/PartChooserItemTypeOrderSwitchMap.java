/*
 * Declares an empty final class that only has its implicit public no-argument constructor.
 */
package app.adapters.chooser;

public final class PartChooserItemTypeOrderSwitchMap {
}
