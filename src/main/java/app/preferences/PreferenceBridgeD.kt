/*
 * Declares PreferenceBridgeD as a PreferenceHook with no members of its own.
 */
package app.preferences

import text.PreferenceHook

class PreferenceBridgeD : PreferenceHook
