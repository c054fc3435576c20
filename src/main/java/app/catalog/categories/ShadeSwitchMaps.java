package app.catalog.categories;

/**
 * Shade-related enum switch maps.
 */
public final class ShadeSwitchMaps {
}
