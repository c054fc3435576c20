package app.preferences

import app.preferences2.AppParameterSource

/**
 * Declares AppParameterSource conformance with no body of its own; the SDK keeps it as the app's
 * preference source, which gives the app's keys their defaults in AppPreferences.
 */
class AndroidAppPreferences : AppParameterSource
