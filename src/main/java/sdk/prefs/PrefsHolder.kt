/*
 * Holds one process-wide, mutable, initially null preference editor reference.
 */
package sdk.prefs

import android.annotation.SuppressLint

@SuppressLint("CommitPrefEdits")
object PrefsHolder {
    var editor: PreferenceEditor? = null
}
