package app.binding.lookup

/**
 * State of a [CacheStore].
 */
enum class CacheStatus(val isUsable: Boolean) {
    /**
     * The store has no content yet.
     */
    EMPTY(false),

    /**
     * The store still has files to download.
     */
    FILES_TO_DOWNLOAD(false),
    /**
     * Not usable until post-processing has run.
     */
    NEEDS_POST_PROCESS(false),

    /**
     * The store is up to date, can be used
     */
    OK(true),

    /**
     * The store contents are outdated and can't be used.
     */
    OUTDATED(false),

    /**
     * The store contents should be reloaded, but are still usable.
     */
    REFRESH_RECOMMANDED(true),
}
