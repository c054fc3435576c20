// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// writes media into the cache in fragments of the given size.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;

public final class CacheDataSink implements DataSink {
    public static final int DEFAULT_BUFFER_SIZE = 20480;

    public final Cache cache;
    public final long fragmentSize;
    public final int bufferSize;

    public CacheDataSink(Cache cache, long fragmentSize, int bufferSize) {
        this.cache = cache;
        this.fragmentSize = fragmentSize;
        this.bufferSize = bufferSize;
    }
}
