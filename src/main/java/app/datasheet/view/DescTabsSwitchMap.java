package app.datasheet.view;

import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;

public final class DescTabsSwitchMap {
    /**
     * Maps FurnitureDescTabs ordinals to case numbers 1 to 5. Tabs without an entry read 0, which
     * matches no case.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs = new int[FurnitureDescTabs.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$fragments$datasheet$DatasheetFragment$PanelState;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$fragments$datasheet$DatasheetFragment$PanelState$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$fragments$datasheet$DatasheetFragment$PanelState$$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.ALBUM.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.DETAILS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.DETAILS_MORE.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.DIVIDER.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs[FurnitureDescTabs.FULL_DESC.ordinal()] = 5;
        // The three PanelState tables each mark a single state with 1, HIDDEN here and ALBUM in
        // the other two. Every other state reads 0.
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$datasheet$DatasheetFragment$PanelState = new int[DatasheetFragment.PopUpState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$datasheet$DatasheetFragment$PanelState[DatasheetFragment.PopUpState.HIDDEN.ordinal()] = 1;
        // Allocated before it is filled. A lookup made before this class has finished initialising
        // would fail on a missing array rather than return 0.
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$datasheet$DatasheetFragment$PanelState$ = new int[DatasheetFragment.PopUpState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$datasheet$DatasheetFragment$PanelState$[DatasheetFragment.PopUpState.ALBUM.ordinal()] = 1;
        // Has the same contents as the table above but is a separate array, so each one can change
        // without affecting the other.
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$datasheet$DatasheetFragment$PanelState$$ = new int[DatasheetFragment.PopUpState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$fragments$datasheet$DatasheetFragment$PanelState$$[DatasheetFragment.PopUpState.ALBUM.ordinal()] = 1;
    }
}
