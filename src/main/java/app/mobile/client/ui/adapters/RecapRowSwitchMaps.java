package app.mobile.client.ui.adapters;

import app.recap.row.RecapRow;

/**
 * Table de correspondance des {@code switch} sur {@link RecapRow.Section}.
 */
@SuppressWarnings("ALL")
public final class RecapRowSwitchMaps {
    /**
     * This uses the same numbering as the Section tables in ProjectRecapSwitchMaps, but it is a
     * separate array. Each class's switches read only their own copy.
     */
    public static final int[] $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section = new int[RecapRow.RowType.values().length];

    static {
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section[RecapRow.RowType.CONFIG.ordinal()] = 1;
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section[RecapRow.RowType.PROJECT.ordinal()] = 2;
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section[RecapRow.RowType.PROJECT_BOTTOM_SEPARATOR.ordinal()] = 3;
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section[RecapRow.RowType.PROJECT_TOP_SEPARATOR.ordinal()] = 4;
    }
}
