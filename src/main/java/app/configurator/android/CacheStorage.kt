/*
 * Extends the SDK file cache so that clearing it also empties Glide's in-memory image cache for
 * the same context.
 */
package app.configurator.android

import android.content.Context
import app.settings.SdkFileImpl
import com.bumptech.glide.Glide

public class CacheStorage(val appContext: Context) : SdkFileImpl(appContext) {
    override fun clearFileCache() {
        super.clearFileCache()
        Glide.get(appContext).clearMemory()
    }
}
