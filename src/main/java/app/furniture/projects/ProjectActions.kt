package app.furniture.projects

/**
 * Marker interface with no members.
 */
interface ProjectActions
