package app.mobile.client.ui.adapters;

import app.recap.row.RecapRow;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

/**
 * Tables de correspondance des {@code switch} sur {@link RecapRow.Section},
 * {@code ProjectRecapView.ProjectRecapItemPosition} et
 * {@code ConfigurationViewType}.
 */
@SuppressWarnings("ALL")
public final class ProjectRecapSwitchMaps {
    /**
     * There are four tables in this class, each sized to its own enum's values() length. Entries
     * left unset are 0, meaning no matching case.
     */
    public static final int[] $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section = new int[RecapRow.RowType.values().length];
    /**
     * This is assigned in the static block, so it is null only while the class is still
     * initialising.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition;
    /**
     * This covers only FURNITURE, the two headers, ACCESSORY and SHADE. Chooser types keep 0 here.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType;
    /**
     * This is a second Section table with the same numbering as the first, CONFIG 1 to
     * PROJECT_TOP_SEPARATOR 4. It is still a separate array, so an edit to one does not carry over
     * to the other.
     */
    public static final int[] $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section$;

    static {
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section[RecapRow.RowType.CONFIG.ordinal()] = 1;
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section[RecapRow.RowType.PROJECT.ordinal()] = 2;
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section[RecapRow.RowType.PROJECT_BOTTOM_SEPARATOR.ordinal()] = 3;
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section[RecapRow.RowType.PROJECT_TOP_SEPARATOR.ordinal()] = 4;
        // Only ALONE, BOTTOM and MIDDLE get non-zero numbers. Any other position reads 0.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition = new int[ProjectRecapView.ProjectRecapItemPosition.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition[ProjectRecapView.ProjectRecapItemPosition.ALONE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition[ProjectRecapView.ProjectRecapItemPosition.BOTTOM.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$project$ProjectRecapView$ProjectRecapItemPosition[ProjectRecapView.ProjectRecapItemPosition.MIDDLE.ordinal()] = 3;
        // This table numbers FURNITURE 1 through SHADE 5. Its order differs from the
        // ConfigurationViewType tables in other classes, so the numbers are only meaningful
        // together with this class.
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType = new int[ConfigurationViewType.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.FURNITURE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.ACCESSORY.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.SHADE_HEADER.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$objects$runtime$views$configuration$generic$ConfigurationViewType[ConfigurationViewType.SHADE.ordinal()] = 5;
        // The static block fills the arrays in declaration order. Each array is created before its
        // own entries are written.
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section$ = new int[RecapRow.RowType.values().length];
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section$[RecapRow.RowType.CONFIG.ordinal()] = 1;
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section$[RecapRow.RowType.PROJECT.ordinal()] = 2;
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section$[RecapRow.RowType.PROJECT_BOTTOM_SEPARATOR.ordinal()] = 3;
        $SwitchMap$app$mobile$client$ui$model$project$recap$RecapRow$Section$[RecapRow.RowType.PROJECT_TOP_SEPARATOR.ordinal()] = 4;
    }
}
