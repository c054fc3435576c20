/*
 * Declares an empty final class whose only constructor is the implicit public one.
 */
package app.fields.switches;

public final class CategoryKindSwitchMap {
}
