/*
 * Shared base for screenshot mode pickers. Subclasses supply the mode list, a resource naming the
 * default, and a preference key. This class maps between spinner positions, resource ids and
 * stored string ids, with all three maps filled lazily by init. saveFromSpinner stores the chosen
 * stringId, and getSelectedSpinnerPosition reads it back, falling back to the resource-defined
 * default.
 */
package sdk.screenshots

import android.content.Context
import android.util.TypedValue
import androidx.annotation.IdRes
import app.preferences2.AppPreferences

abstract class ScreenshotModeBase<T> {
    abstract fun getDefaultModeContainer(): Int

    abstract fun getPreferencesKey(): String

    val byId = mutableMapOf<Int, ModeHolder>()
    val byStringId = mutableMapOf<String, ModeHolder>()
    val bySpinnerPosition = mutableMapOf<Int, ModeHolder>()

    fun saveFromSpinner(
        context: Context,
        spinnerPosition: Int,
    ) {
        init()
        // Throws NullPointerException for a position that no created holder has.
        val mode = bySpinnerPosition[spinnerPosition]!!
        AppPreferences.setStringAppParameter(context, getPreferencesKey(), mode.stringId)
    }

    abstract fun createModes(): List<ModeHolder>

    fun getSelectedSpinnerPosition(context: Context): Int {
        return selectedHolder(context).spinnerPosition
    }

    private fun selectedHolder(context: Context): ModeHolder {
        init()
        // A stored value that is missing or matches no holder falls back to the default holder.
        return byStringId[AppPreferences.getStringAppParameter(context, getPreferencesKey())]
            ?: defaultHolder(context)
    }

    private fun init() {
        // The maps are filled only when empty. If createModes repeats a key, the later holder wins
        // in that map.
        if (byId.isEmpty() || byStringId.isEmpty()) {
            createModes().forEach {
                byId[it.resourceId] = it
                byStringId[it.stringId] = it
                bySpinnerPosition[it.spinnerPosition] = it
            }
        }
    }

    fun defaultHolder(context: Context): ModeHolder {
        init()
        val value = TypedValue()
        context.resources.getValue(getDefaultModeContainer(), value, true)
        return byId[value.resourceId]!!
    }

    inner class ModeHolder(
        val spinnerPosition: Int,
        @JvmField @IdRes val resourceId: Int,
        @JvmField val stringId: String,
        val mode: T?,
    )
}
