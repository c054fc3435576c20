// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// a source of media bytes, and its factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }
}
