// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// told of the bytes that a data source moves.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
