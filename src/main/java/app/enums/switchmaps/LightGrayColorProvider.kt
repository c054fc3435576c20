/*
 * Returns the fixed color parsed into an opaque ARGB int on each call.
 */
package app.enums.switchmaps

import android.graphics.Color

object LightGrayColorProvider : () -> Int {
    override operator fun invoke() = Color.parseColor("#DCDCDC")
}
