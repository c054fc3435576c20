/*
 * Plays the video at the URL passed under URL_KEY in a full-size VideoView. A media controller is
 * anchored to the view, and the activity closes itself when playback completes. start builds the
 * intent carrying that URL.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity

/** Plays the video of a product full screen, with the platform's media controls. */
class VideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frame = FrameLayout(this)
        val video = VideoView(this)
        frame.addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setContentView(frame)
        video.setMediaController(MediaController(this).also { it.setAnchorView(video) })
        // Without the extra no URI is set, yet start below still runs.
        intent.getStringExtra(URL_KEY)?.let { video.setVideoURI(Uri.parse(it)) }
        // Finishing on completion returns the user to the caller once the video ends.
        video.setOnCompletionListener { finish() }
        video.start()
    }

    companion object {
        const val URL_KEY = "VideoUrlKey"

        @JvmField
        val launcher = this

        @JvmStatic
        fun start(activity: Activity, url: String) =
            activity.startActivity(Intent(activity, VideoActivity::class.java).putExtra(URL_KEY, url))
    }
}
