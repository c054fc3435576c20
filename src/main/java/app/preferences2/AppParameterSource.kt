package app.preferences2

/**
 * Marker type with no members: the app's own preference source, set on the SDK before it starts.
 * Without one, AppPreferences has defaults only for the SDK's own keys.
 */
interface AppParameterSource
