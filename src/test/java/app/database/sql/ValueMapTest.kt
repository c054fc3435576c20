/*
 * Checks that ValueMap with its normalizing flag set keeps number values exact when they are read
 * back as strings and longs.
 */
package app.database.sql

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: an item of the api's answers, normalized as the downloader wraps it (numbers as read by
 * Gson or as longs) before it is cached.
 */
@RunWith(RobolectricTestRunner::class)
class ValueMapTest {

    @Test
    fun normalizedNumbersKeepTheirValues() {
        // 9007199254740993 is 2^53 + 1, which a double cannot hold, so the id must stay a long;
        // 0.1 must not gain binary digits, and 5.0 drops its fraction.
        val item = ValueMap(mutableMapOf<String, Any?>("price" to 0.1, "id" to 9007199254740993L, "position" to 5.0), true)
        assertEquals("0.1", item.getRawString("price"))
        assertEquals(9007199254740993L, item.getLongOrNull("id"))
        assertEquals("5", item.getRawString("position"))
    }
}
