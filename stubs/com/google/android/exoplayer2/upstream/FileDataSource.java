// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// reads media from local files.
package com.google.android.exoplayer2.upstream;

public final class FileDataSource implements DataSource {
}
