// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// where the media cache keeps its index.
package com.google.android.exoplayer2.database;

public interface DatabaseProvider {
}
