package app.binding.lookup

/**
 * Marker interface.
 */
interface CacheMarker
