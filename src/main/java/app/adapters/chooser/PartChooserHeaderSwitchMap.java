/*
 * Declares an empty final class with no state or behavior, which cannot be subclassed.
 */
package app.adapters.chooser;

public final class PartChooserHeaderSwitchMap {
}
