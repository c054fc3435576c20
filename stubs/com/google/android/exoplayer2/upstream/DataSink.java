// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// where a data source's bytes are written.
package com.google.android.exoplayer2.upstream;

public interface DataSink {
}
