/*
 * Declares an empty marker type for preference editors, with no members.
 */
package sdk.prefs

interface PreferenceEditor
