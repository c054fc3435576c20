/*
 * Checks StringUtils.formatDecimal and the error message of PhotoStyle.fromValue as their callers
 * read them.
 */
package common.text.build.concat

import app.util.PhotoStyle
import app.util.StringUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** String building as the callers use it: decimals with a suffix, error texts. */
@RunWith(RobolectricTestRunner::class)
class Strings2Test {

    @Test
    fun decimalIsRoundedHalfUpToTheDigitsAndNullCountsAsZero() {
        // 2.345 with 2 digits rounds half up to 2.35, and the suffix follows after one space.
        assertEquals("2.35 EUR", StringUtils.formatDecimal(BigDecimal("2.345"), "EUR", 2))
        // A null value prints as zero with the digits asked for, and a null suffix adds nothing,
        // not even the space.
        assertEquals("0.0", StringUtils.formatDecimal(null, null, 1))
    }

    @Test
    fun unknownPhotoStyleNamesTheValueInItsError() {
        val message = try {
            PhotoStyle.fromValue("round")
            // Reaching this line gives null, which fails the comparison below.
            null
        } catch (e: IllegalArgumentException) {
            e.message
        }
        assertEquals("Unrecognized photo style : round", message)
    }
}
