package app.photo.adapter;

import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;

/**
 * Ordinal-to-case tables for switches over FurnitureDescTabs.
 */
public final class FurnitureDescTabsSwitchMap {
    /**
     * Two tables with the same numbering for ALBUM through DIVIDER, 1 to 5. Each is sized from
     * values() so that constants added later get a 0 slot instead of an out-of-bounds index.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs = new int[FurnitureDescTabs.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.ALBUM.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.DETAILS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.DETAILS_MORE.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.FULL_DESC.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.DIVIDER.ordinal()] = 5;
        // A separate copy for a second switch. Keep its numbers in step with the first only if
        // both switches are meant to agree.
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$ = new int[FurnitureDescTabs.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$[FurnitureDescTabs.ALBUM.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$[FurnitureDescTabs.DETAILS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$[FurnitureDescTabs.DETAILS_MORE.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$[FurnitureDescTabs.FULL_DESC.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$[FurnitureDescTabs.DIVIDER.ordinal()] = 5;
    }
}
