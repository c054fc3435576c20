package com.google.android.gms.internal.measurement

import android.view.View
import app.ar.geometry.Point3
import app.util.PhotoStyle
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

/** The app's static helpers reached as zzdc: resource strings, file names, null-safe order. */
@RunWith(RobolectricTestRunner::class)
class ZzdcTest {

    @Test
    fun stringOfAResourceIsFormattedWithTheArgumentsFromAContextOrAView() {
        val context = RuntimeEnvironment.getApplication()

        assertEquals("More products on Shop", zzdc.a(context, R.string.more_products_on, "Shop"))
        assertEquals(context.getString(R.string.error_generic), zzdc.a(View(context), R.string.error_generic))
    }

    @Test
    fun captureFileNameTakesTheSuffixBeforeTheExtensionOfTheLastPathPart() {
        assertEquals("a/b_temp.jpg", BaseCapture.getFileName("a/b.jpg", "_temp"))
        // A dot in a folder name is no extension.
        assertEquals("dir.v2/photo_temp.", BaseCapture.getFileName("dir.v2/photo", "_temp"))
    }

    @Test
    fun fileNameOfAnAddressDropsItsQueryAndUnsafeCharactersBecomeUnderscores() {
        assertEquals("plan.pdf", zzdc.f("http://127.0.0.1/docs/plan.pdf?v=2#p1"))
        assertEquals("a_b_c.proj", zzdc.g("a/b:c.proj"))
    }

    @Test
    fun nullComesFirstInTheNullSafeOrder() {
        val absent: String? = null
        val a: String? = "a"
        val b: String? = "b"
        assertTrue(zzdc.a(absent, a) < 0)
        assertTrue(zzdc.a(b, a) > 0)
        assertEquals(0, zzdc.a(absent, absent))
    }

    @Test
    fun csvLineQuotesOnlyTheFieldsThatNeedItAndEndsTheLine() {
        assertEquals("shade,\"Oak, light\",\"12\"\"\",\n", zzdc.a(listOf("shade", "Oak, light", "12\"", "")))
    }

    @Test
    fun photoStyleGivesTheMatchingImageLayout() {
        assertEquals(RequestOptions().centerCrop(), zzdc.a(PhotoStyle.CENTER_CROP))
        assertEquals(RequestOptions().fitCenter(), zzdc.a(PhotoStyle.FIT_CENTER))
        assertEquals("Width", zzdc.a("width"))
    }

    @Test
    fun sheetCornersAreAmbiguousWhenItsSidesLookAlmostEquallyLong() {
        // A4 seen from above: the long sides are 41 % longer, so which is which is clear.
        val flat = arrayOf(Point3(0f, 0f), Point3(297f, 0f), Point3(297f, 210f), Point3(0f, 210f))
        assertFalse(zzdc.a(flat, 0.2))
        // Tilted so that the long sides shrink to 220 on screen: within 20 % of the short ones.
        val tilted = arrayOf(Point3(0f, 0f), Point3(220f, 0f), Point3(220f, 200f), Point3(0f, 200f))
        assertTrue(zzdc.a(tilted, 0.2))
    }
}
