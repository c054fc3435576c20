/*
 * Checks that ViewUtils.setBackgroundCornersForView replaces a plain colour background with a
 * GradientDrawable that rounds only the chosen corners and keeps the colour.
 */
package app.ui.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Shared view helpers of the screens. */
@RunWith(org.robolectric.RobolectricTestRunner::class)
class ViewUtilsTest {

    @Test
    fun onlyTheChosenCornersAreRoundedAndTheColourIsKept() {
        val view = View(RuntimeEnvironment.getApplication())
        view.background = ColorDrawable(Color.RED)

        // The four flags pick the corners; only the first two are set here.
        ViewUtils.setBackgroundCornersForView(view, 12f, true, true, false, false)

        val shape = view.background as GradientDrawable
        // cornerRadii holds an x,y pair per corner in the order top-left, top-right, bottom-right,
        // bottom-left, so the top two corners get 12 and the bottom two get 0.
        assertArrayEquals(floatArrayOf(12f, 12f, 12f, 12f, 0f, 0f, 0f, 0f), shape.cornerRadii, 0f)
        // The shape keeps its colour as a ColorStateList, so its default colour is compared.
        assertEquals(Color.RED, shape.color!!.defaultColor)
    }
}
