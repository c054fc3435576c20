/*
 * Connects a video layout's close button, tap-to-pause container and seekbar to an ExoPlayer that
 * callers assign to player after construction. The seekbar uses a 0–1000 scale. User drags are
 * mapped to a seek position, and updateProgressState maps the player's position and buffer back
 * onto the bar. isDragging keeps those updates from moving the thumb under the user's finger.
 * startProgressUpdates drives updateProgressState on a timer, and close requests go to the
 * external listener.
 */
package app.model.link

import android.view.View
import android.widget.SeekBar
import com.google.android.exoplayer2.SimpleExoPlayer
import com.talrerel.osmose.android.maga.R
import java.util.Timer
import java.util.TimerTask

/** Keeps track of video playing controls. */
class VideoControls(videoView: View, private val externalListener: ControlsExternalListener) {

    var player : SimpleExoPlayer? = null
    private var isDragging = false
    private var progressTimer: Timer? = null
    private val seekbar: SeekBar?
    private val loadingView: View

    init {
        videoView.findViewById<View>(R.id.video_fragment_close)!!.setOnClickListener { close() }
        videoView.findViewById<View>(R.id.video_fragment_video_container)!!.setOnClickListener {
            val player = player ?: return@setOnClickListener
            player.playWhenReady = !player.playWhenReady
        }
        loadingView = videoView.findViewById(R.id.video_fragment_loadingview)!!
        seekbar = videoView.findViewById(R.id.video_fragment_seekbar)
        // Both conversions multiply or divide by 1000L to match this maximum.
        seekbar!!.max = 1000
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // updateProgressState sets progress from code too, which also fires this callback.
                // Only user drags should call seekTo.
                if (!fromUser) return
                player?.let { player ->
                    val duration = player.duration
                    // For example, a duration of 120,000 ms and progress 250 give 120,000 × 250 /
                    // 1000 = 30,000 ms.
                    val position = duration * progress / 1000L
                    player.seekTo(position)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                this@VideoControls.isDragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isDragging = false
                // Refreshes at once so the bar shows the position after the last seek instead of
                // waiting for the next tick.
                updateProgressState()
            }
        })
    }

    var autoRestartEnabled = false

    fun close() {
        externalListener.onClose()
    }

    fun startProgressUpdates() {
        // Each call replaces the previous Timer; every 500 ms, starting immediately, a tick posts
        // the update to the seekbar's thread.
        progressTimer?.cancel()
        progressTimer = Timer()
        progressTimer!!.schedule(object : TimerTask() {
            override fun run() {
                seekbar?.post { updateProgressState() }
            }
        }, 0, 500)
    }

    fun updateProgressState() {
        if (isDragging) return
        val player = player ?: return
        val seekbar = seekbar ?: return
        val duration = player.duration
        // ExoPlayer reports a negative duration while it is unknown, so the position is skipped
        // then, which also avoids dividing by zero.
        if (duration > 0) {
            val position = player.currentPosition
            // For example, position 45,000 of 180,000 ms gives 45,000 × 1000 / 180,000 = 250.
            val progress = position * 1000L / duration
            seekbar.progress = progress.toInt()
        }
        val bufferingPercentage = player.bufferedPercentage
        // bufferedPercentage runs 0–100, so ×10 puts it on the bar's 0–1000 scale.
        seekbar.secondaryProgress = bufferingPercentage * 10
    }

    interface ControlsExternalListener {
        fun onClose()
    }

}
