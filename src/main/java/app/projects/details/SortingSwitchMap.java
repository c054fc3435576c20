package app.projects.details;

import app.config.ProjectsToolbar;
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;

public final class SortingSwitchMap {
    /**
     * The ItemType table numbers PROJECT_LIST, SEARCH_RESULT and SINGLE_PROJECT as 1 to 3. Any
     * other ItemType reads 0.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$ItemType = new int[ProjectNavigationItem.ItemType
            .values().length];
    public static final int[] $SwitchMap$app$config$ProjectsToolbar$Action;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting;

    static {
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$ItemType[ProjectNavigationItem.ItemType.PROJECT_LIST
                .ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$ItemType[ProjectNavigationItem.ItemType.SEARCH_RESULT
                .ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$ItemType[ProjectNavigationItem.ItemType.SINGLE_PROJECT
                .ordinal()] = 3;
        // Action table: DELETE is 1, SEARCH is 2 and SORT is 3. It is sized from the Action enum
        // so any ordinal indexes safely.
        $SwitchMap$app$config$ProjectsToolbar$Action = new int[ProjectsToolbar.Action.values().length];
        $SwitchMap$app$config$ProjectsToolbar$Action[ProjectsToolbar.Action.DELETE.ordinal()] = 1;
        $SwitchMap$app$config$ProjectsToolbar$Action[ProjectsToolbar.Action.SEARCH.ordinal()] = 2;
        $SwitchMap$app$config$ProjectsToolbar$Action[ProjectsToolbar.Action.SORT.ordinal()] = 3;
        // Each sort key and its inverse get neighbouring numbers: DATE is 1 and DATE_INVERSED is
        // 2, up to PRICE at 5 and PRICE_INVERSED at 6. Any ProjectSorting constant without an
        // entry reads 0.
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting = new int[ProjectSorting.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.DATE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.DATE_INVERSED.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.NAME.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.NAME_INVERSED.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.PRICE.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.PRICE_INVERSED.ordinal()] = 6;
    }
}
