/*
 * Checks VideoActivity from both ends: its launcher puts the URL into the started intent under
 * URL_KEY, and an activity created with that extra gives the URL to its VideoView and starts
 * playing.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {

    @Test
    fun launcherStartsTheVideoScreenWithTheUrl() {
        // A plain activity is enough as the parent; Robolectric records the intent it starts
        // instead of launching it.
        val parent = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoActivity.launcher.start(parent, "http://127.0.0.1/video.mp4")
        val started = shadowOf(parent).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, started.component!!.className)
        assertEquals("http://127.0.0.1/video.mp4", started.getStringExtra(VideoActivity.URL_KEY))
    }

    @Test
    fun videoScreenPlaysTheUrlItWasStartedWith() {
        val intent = Intent().putExtra(VideoActivity.URL_KEY, "http://127.0.0.1/video.mp4")
        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        // The layout root is the content view's first child, and the VideoView must be the root's
        // first child, or the casts fail.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val video = root.getChildAt(0) as VideoView
        assertEquals("http://127.0.0.1/video.mp4", shadowOf(video).videoURIString)
        assertTrue(video.isPlaying)
    }
}
