package app.catalog.controller;

import app.catalog.sharing.ShareSource;

/** Case indexes for switches over config/project share sources, looked up by ordinal. */
public final class ProjectConfigMap {
    /**
     * CONFIG is 1 and PROJECT 2; a source added later reads 0 until it is numbered here.
     */
    public static final int[] SHARE_SOURCE = new int[ShareSource.values().length];

    static {
        SHARE_SOURCE[ShareSource.CONFIG.ordinal()] = 1;
        SHARE_SOURCE[ShareSource.PROJECT.ordinal()] = 2;
    }
}
