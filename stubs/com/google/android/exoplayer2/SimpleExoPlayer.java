// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// keeps its play request and position; it decodes nothing, so its duration stays unknown and nothing
// is buffered.
package com.google.android.exoplayer2;

public class SimpleExoPlayer {
    /** The duration while it is unknown. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private boolean playWhenReady;
    private long position;

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public long getDuration() {
        return TIME_UNSET;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, positionMs);
    }

    public int getBufferedPercentage() {
        return 0;
    }
}
