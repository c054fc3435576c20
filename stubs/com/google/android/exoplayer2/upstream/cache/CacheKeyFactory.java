// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// names the cached media.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheKeyFactory {
}
