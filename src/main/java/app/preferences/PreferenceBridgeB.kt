/*
 * Declares PreferenceBridgeB as a PreferenceEditor with no members of its own.
 */
package app.preferences

import sdk.prefs.PreferenceEditor

class PreferenceBridgeB : PreferenceEditor
