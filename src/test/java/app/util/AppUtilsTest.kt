/*
 * Checks the app's static helpers: resource strings read from a Context or a View, capture file
 * names from paths, file names from addresses, a nulls-first compare, CSV lines, Glide request
 * options per PhotoStyle, capitalisation, and when a sheet's long side is too close in length to
 * its short side to tell them apart.
 */
package app.util

import android.view.View
import app.ar.geometry.Point3
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's static helpers (AppUtils): resource strings, file names, null-safe order. */
@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {

    @Test
    fun stringOfAResourceIsFormattedWithTheArgumentsFromAContextOrAView() {
        val context = RuntimeEnvironment.getApplication()

        // The argument fills the resource's placeholder.
        assertEquals("More products on Shop", AppUtils.getString(context, R.string.more_products_on, "Shop"))
        // A View is given instead of a context; the string is read through the view's context.
        assertEquals(context.getString(R.string.error_generic), AppUtils.getString(View(context), R.string.error_generic))
    }

    @Test
    fun captureFileNameTakesTheSuffixBeforeTheExtensionOfTheLastPathPart() {
        // The suffix goes before the extension of the last path part.
        assertEquals("a/b_temp.jpg", BaseCapture.getFileName("a/b.jpg", "_temp"))
        // A dot in a folder name is no extension.
        assertEquals("dir.v2/photo_temp.", BaseCapture.getFileName("dir.v2/photo", "_temp"))
    }

    @Test
    fun fileNameOfAnAddressDropsItsQueryAndUnsafeCharactersBecomeUnderscores() {
        // Both the query and the fragment are dropped from the address.
        assertEquals("plan.pdf", AppUtils.fileNameOfUrl("http://127.0.0.1/docs/plan.pdf?v=2#p1"))
        // The slash and the colon become underscores; the dot is kept.
        assertEquals("a_b_c.proj", AppUtils.safeFileName("a/b:c.proj"))
    }

    @Test
    fun nullComesFirstInTheNullSafeOrder() {
        val absent: String? = null
        val a: String? = "a"
        val b: String? = "b"
        // Nulls sort before any value, other values keep their natural order, and two nulls
        // compare equal.
        assertTrue(AppUtils.compareNullsFirst(absent, a) < 0)
        assertTrue(AppUtils.compareNullsFirst(b, a) > 0)
        assertEquals(0, AppUtils.compareNullsFirst(absent, absent))
    }

    @Test
    fun csvLineQuotesOnlyTheFieldsThatNeedItAndEndsTheLine() {
        // The comma field is quoted; the field with a quote is quoted with its quote doubled; the
        // empty last field stays empty, which leaves a comma right before the newline.
        assertEquals("shade,\"Oak, light\",\"12\"\"\",\n", AppUtils.toCsvLine(listOf("shade", "Oak, light", "12\"", "")))
    }

    @Test
    fun photoStyleGivesTheMatchingImageLayout() {
        // RequestOptions compare by their settings, so a freshly built equal set matches.
        assertEquals(RequestOptions().centerCrop(), AppUtils.requestOptionsOf(PhotoStyle.CENTER_CROP))
        assertEquals(RequestOptions().fitCenter(), AppUtils.requestOptionsOf(PhotoStyle.FIT_CENTER))
        // Only the first letter is upper-cased.
        assertEquals("Width", AppUtils.capitalize("width"))
    }

    @Test
    fun sheetCornersAreAmbiguousWhenItsSidesLookAlmostEquallyLong() {
        // A4 seen from above: the long sides are 41 % longer, so which is which is clear.
        val flat = arrayOf(Point3(0f, 0f), Point3(297f, 0f), Point3(297f, 210f), Point3(0f, 210f))
        // 297 / 210 is about 1.41, well above the 0.2 threshold.
        assertFalse(AppUtils.isLongSideAmbiguous(flat, 0.2))
        // Tilted so that the long sides shrink to 220 on screen: within 20 % of the short ones.
        val tilted = arrayOf(Point3(0f, 0f), Point3(220f, 0f), Point3(220f, 200f), Point3(0f, 200f))
        // 220 / 200 is 1.10, a 10 % difference, below the 0.2 threshold.
        assertTrue(AppUtils.isLongSideAmbiguous(tilted, 0.2))
    }
}
