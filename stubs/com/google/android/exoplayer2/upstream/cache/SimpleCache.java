// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// keeps media in the given directory, which it creates.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.File;

public final class SimpleCache implements Cache {
    public final File cacheDir;
    public final CacheEvictor evictor;
    public final DatabaseProvider databaseProvider;

    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        this.databaseProvider = databaseProvider;
        cacheDir.mkdirs();
    }
}
