package app.ui.listeners

/**
 * Marker interface with no members, used only to tag types.
 */
interface FilterMarker
