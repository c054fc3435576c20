/*
 * Builds three ordinal-indexed lookup tables, one each for ProjectNavigationItem.DisplayMode,
 * AppProjectController.ProjectButtons and ProjectSorting. They are filled in the static
 * initializer, which runs once when the class is first used. The last two fields are blank finals,
 * so the block must create each array before it writes into it.
 */
package app.projects.details;

import app.fields.switches.AppProjectController;
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;

public final class SortingSwitchMap {
    /**
     * The DisplayMode table numbers PROJECT_LIST, SEARCH_RESULT and SINGLE_PROJECT as 1 to 3. Any
     * other DisplayMode reads 0.
     */
    public static final int[] SWITCH_MAP_ITEM_TYPE = new int[ProjectNavigationItem.DisplayMode
            .values().length];
    public static final int[] SWITCH_MAP_ACTION;
    public static final int[] SWITCH_MAP_PROJECT_SORTING;

    static {
        // Each write finds its slot through ordinal(), so a number stays with its named constant
        // if DisplayMode is reordered. Removing any of these three constants from the enum stops
        // this class compiling.
        SWITCH_MAP_ITEM_TYPE[ProjectNavigationItem.DisplayMode.PROJECT_LIST
                .ordinal()] = 1;
        SWITCH_MAP_ITEM_TYPE[ProjectNavigationItem.DisplayMode.SEARCH_RESULT
                .ordinal()] = 2;
        SWITCH_MAP_ITEM_TYPE[ProjectNavigationItem.DisplayMode.SINGLE_PROJECT
                .ordinal()] = 3;
        // Action table: DELETE is 1, SEARCH is 2 and SORT is 3. It is sized from the ProjectButtons enum
        // so any ordinal indexes safely.
        SWITCH_MAP_ACTION = new int[AppProjectController.ProjectButtons.values().length];
        SWITCH_MAP_ACTION[AppProjectController.ProjectButtons.DELETE.ordinal()] = 1;
        SWITCH_MAP_ACTION[AppProjectController.ProjectButtons.SEARCH.ordinal()] = 2;
        SWITCH_MAP_ACTION[AppProjectController.ProjectButtons.SORT.ordinal()] = 3;
        // The sorting numbers pair each order with its reverse. DATE is 1 and DATE_INVERSED is 2,
        // up to PRICE 5 and PRICE_INVERSED 6, so each base order is odd and its inverse is the
        // next even number. Any ProjectSorting constant not listed reads 0.
        SWITCH_MAP_PROJECT_SORTING = new int[ProjectSorting.values().length];
        SWITCH_MAP_PROJECT_SORTING[ProjectSorting.DATE.ordinal()] = 1;
        SWITCH_MAP_PROJECT_SORTING[ProjectSorting.DATE_INVERSED.ordinal()] = 2;
        SWITCH_MAP_PROJECT_SORTING[ProjectSorting.NAME.ordinal()] = 3;
        SWITCH_MAP_PROJECT_SORTING[ProjectSorting.NAME_INVERSED.ordinal()] = 4;
        SWITCH_MAP_PROJECT_SORTING[ProjectSorting.PRICE.ordinal()] = 5;
        SWITCH_MAP_PROJECT_SORTING[ProjectSorting.PRICE_INVERSED.ordinal()] = 6;
    }
}
