package app.projects.details;

import app.fields.switches.AppProjectController;
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;

public final class SortingSwitchMap {
    /**
     * The DisplayMode table numbers PROJECT_LIST, SEARCH_RESULT and SINGLE_PROJECT as 1 to 3. Any
     * other DisplayMode reads 0.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$ItemType = new int[ProjectNavigationItem.DisplayMode
            .values().length];
    public static final int[] $SwitchMap$app$config$ProjectsToolbar$Action;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting;

    static {
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$ItemType[ProjectNavigationItem.DisplayMode.PROJECT_LIST
                .ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$ItemType[ProjectNavigationItem.DisplayMode.SEARCH_RESULT
                .ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$ItemType[ProjectNavigationItem.DisplayMode.SINGLE_PROJECT
                .ordinal()] = 3;
        // Action table: DELETE is 1, SEARCH is 2 and SORT is 3. It is sized from the ProjectButtons enum
        // so any ordinal indexes safely.
        $SwitchMap$app$config$ProjectsToolbar$Action = new int[AppProjectController.ProjectButtons.values().length];
        $SwitchMap$app$config$ProjectsToolbar$Action[AppProjectController.ProjectButtons.DELETE.ordinal()] = 1;
        $SwitchMap$app$config$ProjectsToolbar$Action[AppProjectController.ProjectButtons.SEARCH.ordinal()] = 2;
        $SwitchMap$app$config$ProjectsToolbar$Action[AppProjectController.ProjectButtons.SORT.ordinal()] = 3;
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
