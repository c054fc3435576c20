package app.photo.adapter;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;

/**
 * Ordinal-to-case tables for switches over ChildType.
 */
public final class ChildTypeMultiSwitchMap {
    /**
     * Four independent tables with identical content. Each backs a different switch, so changing
     * one must not be assumed to change the others.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType = new int[ChildType.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$;

    static {
        // Constants other than FURNITURE and SERVER_CAPTURE stay 0 in every table here and fall to
        // default.
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        // The trailing-$ tables are created in this block, not at declaration, and are null until
        // it runs.
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$ = new int[ChildType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$[ChildType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$category_child$ChildType$$$[ChildType.SERVER_CAPTURE.ordinal()] = 2;
    }
}
