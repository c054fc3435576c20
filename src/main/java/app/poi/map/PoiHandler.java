/*
 * Declares an empty interface that defines no methods for its implementers.
 */
package app.poi.map;

public interface PoiHandler {}
