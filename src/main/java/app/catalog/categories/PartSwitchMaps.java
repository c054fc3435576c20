package app.catalog.categories;

/**
 * Part-related enum switch maps.
 */
public final class PartSwitchMaps {
}
