// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// reads media from the cache, and from the upstream source when it is not cached.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;
    public static final int FLAG_IGNORE_CACHE_FOR_UNSET_LENGTH_REQUESTS = 1 << 2;

    /** Told when cached bytes are read. */
    public interface EventListener {
    }

    public final Cache cache;
    public final DataSource upstream;
    public final DataSource cacheReadDataSource;
    public final DataSink cacheWriteDataSink;
    public final int flags;
    public final EventListener eventListener;
    public final CacheKeyFactory cacheKeyFactory;

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource, DataSink cacheWriteDataSink,
                           int flags, EventListener eventListener, CacheKeyFactory cacheKeyFactory) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadDataSource = cacheReadDataSource;
        this.cacheWriteDataSink = cacheWriteDataSink;
        this.flags = flags;
        this.eventListener = eventListener;
        this.cacheKeyFactory = cacheKeyFactory;
    }
}
