/*
 * Declares a final class without fields or methods, so it has no state to share.
 */
package app.fields.switches;

public final class FieldTypeSearchSwitchMap {
}
