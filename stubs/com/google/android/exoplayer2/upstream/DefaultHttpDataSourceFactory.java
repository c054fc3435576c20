// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// makes the sources that read media over HTTP with the given user agent.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    public final String userAgent;
    public final TransferListener listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource(userAgent, listener);
    }

    /** A source reading media over HTTP. */
    public static final class HttpDataSource implements DataSource {
        public final String userAgent;
        public final TransferListener listener;

        HttpDataSource(String userAgent, TransferListener listener) {
            this.userAgent = userAgent;
            this.listener = listener;
        }
    }
}
