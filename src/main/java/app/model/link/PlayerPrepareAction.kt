/*
 * Callback that prepares the held video player with the state's source and then turns on playback
 * when ready.
 */
package app.model.link

import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import kotlin.jvm.internal.Lambda

class PlayerPrepareAction(private val videoPlayer: VideoPlayer) : Lambda<Unit>(1), (VideoPlayer.PlayerState) -> Unit {
    override fun invoke(state: VideoPlayer.PlayerState) {
        // The player must be non-null here, or the !! throws.
        videoPlayer.player!!.prepare(state.source)
        videoPlayer.player!!.playWhenReady = true
    }
}
