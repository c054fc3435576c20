package app.catalog.categories;

/**
 * Enum switch maps for catalog category enums.
 */
public final class EnumSwitchMaps {
}
