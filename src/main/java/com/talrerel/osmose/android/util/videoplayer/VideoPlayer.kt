package com.talrerel.osmose.android.util.videoplayer

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.MediaSource

/**
 * A video played in the app: the player it plays on and the state of what it plays.
 */
class VideoPlayer {
    /** The player; null until one is created for the video. */
    var player: ExoPlayer? = null

    /** What the player plays. */
    class PlayerState(val source: MediaSource)
}
