/*
 * Checks that StoreModeHandler.onActivityResumed keeps FLAG_KEEP_SCREEN_ON at 9:00 and 20:59 in
 * DEFAULT mode, and clears it at 8:59 and 21:00. The store mode is forced through the static
 * cachedStoreMode field by reflection, and the local hour is moved by changing the default time
 * zone. Both are process-wide, so they are saved first and restored in finally.
 */
package app.storemode

import android.app.Activity
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Store hours of the default store mode: an activity that resumes keeps the screen on from 9:00 to
 * 20:59 and lets it go out of them. The handler reads the hour from the device clock in the
 * device's time zone; the time zone sets the hour here.
 */
@RunWith(RobolectricTestRunner::class)
class StoreHoursTest {

    @Test
    fun screenStaysOnOnlyWithinStoreHours() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // The field is private and static, so reflection with a null receiver reads and writes it.
        val mode = StoreModeHandler::class.java.getDeclaredField("cachedStoreMode").apply { isAccessible = true }
        val savedMode = mode.get(null)
        val savedZone = TimeZone.getDefault()
        mode.set(null, StoreMode.DEFAULT)
        try {
            // Each boundary is tested one minute on either side.
            val kept = listOf("8:59", "9:00", "20:59", "21:00").map { time ->
                val (hour, minute) = time.split(":").map(String::toInt)
                TimeZone.setDefault(zoneAt(hour, minute))
                // The flag is set before every resume, so false can only mean the handler cleared
                // it.
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                StoreModeHandler().onActivityResumed(activity)
                // Infix `and` binds tighter than `!=`, so this is (flags and FLAG) != 0.
                activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
            }
            assertEquals(listOf(false, true, true, false), kept)
        } finally {
            TimeZone.setDefault(savedZone)
            mode.set(null, savedMode)
        }
    }

    /** A time zone where the clock now reads [hour]:[minute] and 20 seconds. */
    private fun zoneAt(hour: Int, minute: Int): TimeZone {
        val day = 24 * 3_600_000L
        // 20 s past the minute leaves about 40 s before the clock leaves that minute during the
        // test.
        val target = (hour * 60L + minute) * 60_000L + 20_000L
        // currentTimeMillis() % day is the time since UTC midnight; floorMod keeps the offset in
        // 0..day. Example: at 14:00:00 UTC with a target of 8:59:20, the raw offset is -5:00:40,
        // which wraps to +18:59:20, and 14:00 + 18:59:20 reads 8:59:20.
        return SimpleTimeZone(Math.floorMod(target - System.currentTimeMillis() % day, day).toInt(), "store")
    }
}
