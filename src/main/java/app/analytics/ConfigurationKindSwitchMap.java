/*
 * Declares a final class with no members; instances come only from the implicit public
 * constructor.
 */
package app.analytics;

public final class ConfigurationKindSwitchMap {
}
