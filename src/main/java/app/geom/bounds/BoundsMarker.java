package app.geom.bounds;

/**
 * Marker interface.
 */
public interface BoundsMarker {
}
