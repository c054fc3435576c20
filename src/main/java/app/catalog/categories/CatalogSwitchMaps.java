package app.catalog.categories;

/**
 * Catalog category enum switch maps.
 */
public final class CatalogSwitchMaps {
}
