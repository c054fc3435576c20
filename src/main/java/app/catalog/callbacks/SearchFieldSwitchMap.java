package app.catalog.callbacks;

import com.talrerel.osmose.core.model.enums.furniture.SearchField;

// Ordinal lookup table for switches over search fields.
public final class SearchFieldSwitchMap {
    /**
     * Each of the eight listed fields gets its own case, 1 to 8. Fields not listed map to 0.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$SearchField = new int[SearchField.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$SearchField[SearchField.COLLECTION.ordinal()] = 1;
        // The three dimension fields take separate cases (2, 3 and 4), so each axis can be handled
        // on its own.
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$SearchField[SearchField.DIMENSION_X.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$SearchField[SearchField.DIMENSION_Y.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$SearchField[SearchField.DIMENSION_Z.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$SearchField[SearchField.NAME.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$SearchField[SearchField.PROVIDER.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$SearchField[SearchField.REFERENCE.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$SearchField[SearchField.SIMPLE_SEARCH.ordinal()] = 8;
    }
}
