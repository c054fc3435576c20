package app.preferences

import sdk.prefs.PreferenceEditor

/**
 * Declares PreferenceEditor conformance with no body of its own; the SDK keeps it as its debug
 * preference editor.
 */
class AndroidAppPreferences : PreferenceEditor
