package app.preferences2

import android.content.Context
import android.content.SharedPreferences

/** The app parameters, kept in the app's default preferences file. */
class PreferencesWrapper(context: Context) : SharedPreferences by
    context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
