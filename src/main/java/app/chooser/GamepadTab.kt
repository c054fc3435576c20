/*
 * Chooser tab for gamepad options of one target: the target id alone decides equality, hashing and
 * order, and the title is a fixed localized string.
 */
package app.chooser

import android.content.Context
import app.util.CommonUtils
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R

class GamepadTab(context: Context, val targetId: Long) : ChooserTab(ChooserTabType.CONFIGURABLE_TARGETS) {
    override val title: String = AppUtils.getString(
        context, R.string.gamepad_options
    )

    override fun equalsInternal(other: ChooserTab): Boolean {
        if (other !is GamepadTab) return false
        return targetId == other.targetId
    }

    override fun toString(): String = "$title ($targetId)"
    override fun compareToInternal(other: ChooserTab): Int {
        // Any other CONFIGURABLE_TARGETS tab sorts after a gamepad tab.
        if (other !is GamepadTab) return -1
        return CommonUtils.compareNullSafe(targetId, other.targetId)
    }

    override fun hashCodeInternal(): Int = CommonUtils.hashCombine(0, targetId)
}
