// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core, not served; video playback is an outside host):
// names the database of the media cache index after the application context.
package com.google.android.exoplayer2.database;

import android.content.Context;

public final class ExoDatabaseProvider implements DatabaseProvider {
    public static final String DATABASE_NAME = "exoplayer_internal.db";

    public final Context context;

    public ExoDatabaseProvider(Context context) {
        this.context = context.getApplicationContext();
    }
}
