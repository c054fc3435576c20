/*
 * Checks that two WhitePageDraft objects built with the same photo, camera info and three points
 * are equal and share a hash code, which is the contract hash-based collections rely on.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.drafts

import app.geometry.FloatPoint
import app.geometry.IntPoint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhitePageDraftTest {

    @Test
    fun draftsWithTheSamePhotoCameraAndPointsAreEqualAndHashAlike() {
        // List(2) runs the block twice, giving two separate drafts, and the destructuring takes
        // both.
        val (first, second) = List(2) {
            WhitePageDraft().apply {
                setPhoto("page.jpg")
                setCameraInfo(IntPoint(4000, 3000), FloatPoint(3.5f, 3.5f), FloatPoint(4.8f, 3.6f))
                points.points = arrayOf(FloatPoint(10f, 20f), FloatPoint(300f, 20f), FloatPoint(300f, 400f))
            }
        }
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())
    }
}
