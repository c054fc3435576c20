// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// reads local media itself and hands network media to the base source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSource implements DataSource {
    public final Context context;
    public final TransferListener listener;
    public final DataSource baseDataSource;

    public DefaultDataSource(Context context, TransferListener listener, DataSource baseDataSource) {
        this.context = context;
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }
}
