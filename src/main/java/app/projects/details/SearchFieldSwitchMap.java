package app.projects.details;

import com.talrerel.osmose.core.model.enums.project.SearchField;

public final class SearchFieldSwitchMap {
    /**
     * Three tables over SearchField, all covering the same five fields with different numbering.
     * For example, PRICE is 5 here, 4 in the second table and 1 in the third.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField = new int[SearchField.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.CUSTOMER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.CUSTOM_TAGS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.NAME.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.USER_LOGIN.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.PRICE.ordinal()] = 5;
        // USER_LOGIN and PRICE swap numbers compared with the first table (5 and 4 here, 4 and 5
        // there).
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$ = new int[SearchField.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.CUSTOMER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.CUSTOM_TAGS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.NAME.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.PRICE.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.USER_LOGIN.ordinal()] = 5;
        // PRICE comes first in this table, and the other four fields shift down by one.
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$ = new int[SearchField.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.PRICE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.CUSTOMER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.CUSTOM_TAGS.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.NAME.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.USER_LOGIN.ordinal()] = 5;
    }
}
