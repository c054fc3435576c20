/*
 * Checks that Colors constants unpack into float channels from 0 to 1. The exact comparisons show
 * that a full byte gives exactly 1f and a zero byte exactly 0f.
 */
package app.math.vector.vec4

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Color2Test {

    @Test
    fun unpacksArgbWithAlphaInTheTopByte() {
        val blue = Colors.BLUE
        assertEquals(1f, blue.alpha, 0f)
        assertEquals(0f, blue.red, 0f)
        assertEquals(1f, blue.blue, 0f)
        // A top byte of zero gives a transparent colour.
        assertEquals(0f, Colors.TRANSPARENT_MAGENTA.alpha, 0f)
        assertEquals(1f, Colors.TRANSPARENT_MAGENTA.red, 0f)
    }
}
