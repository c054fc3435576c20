package app.configuration.reference.switchmaps;

/**
 * A final class with no members; the compiler supplies its public no-argument constructor.
 */
public final class ConfigurationReferenceSwitchMap {
}
