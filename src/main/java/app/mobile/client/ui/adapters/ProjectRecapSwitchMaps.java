/*
 * Four tables turn RecapRow.RowType, ProjectRecapView.ProjectRecapItemPosition and
 * ConfigurationViewType constants into case numbers starting at 1. Each array is indexed by the
 * constant's ordinal and sized to its enum's values().length. The static block fills them one
 * after another. The three final fields without an initializer get their array only there, so each
 * must be created before its entries are written. A constant left out reads 0, which no entry
 * uses.
 */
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
    public static final int[] SWITCH_MAP_SECTION = new int[RecapRow.RowType.values().length];
    public static final int[] SWITCH_MAP_PROJECT_RECAP_ITEM_POSITION;
    public static final int[] SWITCH_MAP_CONFIGURATION_VIEW_TYPE;
    public static final int[] SWITCH_MAP_SECTION_2;

    static {
        SWITCH_MAP_SECTION[RecapRow.RowType.CONFIG.ordinal()] = 1;
        SWITCH_MAP_SECTION[RecapRow.RowType.PROJECT.ordinal()] = 2;
        SWITCH_MAP_SECTION[RecapRow.RowType.PROJECT_BOTTOM_SEPARATOR.ordinal()] = 3;
        SWITCH_MAP_SECTION[RecapRow.RowType.PROJECT_TOP_SEPARATOR.ordinal()] = 4;
        SWITCH_MAP_PROJECT_RECAP_ITEM_POSITION = new int[ProjectRecapView.ProjectRecapItemPosition.values().length];
        // ALONE, BOTTOM and MIDDLE take 1 to 3; any other position reads 0.
        SWITCH_MAP_PROJECT_RECAP_ITEM_POSITION[ProjectRecapView.ProjectRecapItemPosition.ALONE.ordinal()] = 1;
        SWITCH_MAP_PROJECT_RECAP_ITEM_POSITION[ProjectRecapView.ProjectRecapItemPosition.BOTTOM.ordinal()] = 2;
        SWITCH_MAP_PROJECT_RECAP_ITEM_POSITION[ProjectRecapView.ProjectRecapItemPosition.MIDDLE.ordinal()] = 3;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE = new int[ConfigurationViewType.values().length];
        // FURNITURE leads here, so ACCESSORY is 3, while CartEmptySwitchMaps gives it 2; a case
        // number only means something with the table it came from.
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.FURNITURE.ordinal()] = 1;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.ACCESSORY_HEADER.ordinal()] = 2;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.ACCESSORY.ordinal()] = 3;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.SHADE_HEADER.ordinal()] = 4;
        SWITCH_MAP_CONFIGURATION_VIEW_TYPE[ConfigurationViewType.SHADE.ordinal()] = 5;
        SWITCH_MAP_SECTION_2 = new int[RecapRow.RowType.values().length];
        // Holds the same four numbers as SWITCH_MAP_SECTION, but in a separate array that its own
        // switch reads.
        SWITCH_MAP_SECTION_2[RecapRow.RowType.CONFIG.ordinal()] = 1;
        SWITCH_MAP_SECTION_2[RecapRow.RowType.PROJECT.ordinal()] = 2;
        SWITCH_MAP_SECTION_2[RecapRow.RowType.PROJECT_BOTTOM_SEPARATOR.ordinal()] = 3;
        SWITCH_MAP_SECTION_2[RecapRow.RowType.PROJECT_TOP_SEPARATOR.ordinal()] = 4;
    }
}
