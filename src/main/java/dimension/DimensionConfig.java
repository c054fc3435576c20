/*
 * Three named drawing modes for dimensions, with no data attached.
 */
package dimension;

/** The ways the dimensions of the furnitures are drawn in the 3D view and on the screenshots. */
public enum DimensionConfig {
    DEFAULT,
    CITY_SCREENSHOT,
    PRETTY_LINE_CONFIG
}
