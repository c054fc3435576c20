/*
 * Declares Marker, an interface with no members for types to implement.
 */
package app.markers

interface Marker
