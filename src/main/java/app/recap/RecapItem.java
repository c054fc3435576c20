package app.recap;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A row of the cart recap: either a configuration item or an empty row.
 */
public class RecapItem implements Serializable, Comparable<RecapItem> {
    /**
     * Position in the recap list, used for sorting.
     */
    public final int position;
    /**
     * CART_ITEM when built with a configuration item; rows built with an explicit type keep that
     * type and leave item null.
     */
    public final RecapItem.RecapItemType type;

    /**
     * The configuration item; null for empty rows.
     */
    public ConfigurationViewItem item;

    /**
     * A cart item added at a specific position.
     *
     * @param position The position for sorting, not model driven.
     * @param ci       The configuration item shown by this row.
     */

    public RecapItem(int position, ConfigurationViewItem ci) {
        this.position = position;
        this.type = RecapItemType.CART_ITEM;
        this.item = ci;
    }

    /**
     * A row without configuration item.
     *
     * @param position The position value for sorting, not model driven.
     * @param type     The row type.
     */

    public RecapItem(int position, RecapItemType type) {
        this.position = position;
        this.type = type;
    }

    /**
     * Builds the sorted rows for the given items, with empty rows where needed.
     *
     * @param items      The configuration items; sorted in place.
     * @param mainSeries Whether to add empty rows between items and at the end.
     * @return The sorted list of {@link RecapItem}.
     */
    public static List<RecapItem> build(List<ConfigurationViewItem> items, boolean mainSeries) {
        List<RecapItem> result = new ArrayList<>();
        // Sorts the caller's list in place, so the caller sees the new order.
        Collections.sort(items);

        // Positions start at 1 and rise by one per added row, so sorting the result by position
        // keeps insertion order.
        int index = 0;
        for (ConfigurationViewItem item : items) {
            // Switches on the enum ordinal, so reordering or inserting constants in the item type
            // enum changes which types get a leading empty row; any ordinal above 7 throws.
            switch (item.getType().ordinal()) {
                // Item types preceded by an empty row when mainSeries is set
                case 0:
                case 3:
                case 6:
                    if (mainSeries) {
                        // With three items of ordinals 0, 1, 3 and mainSeries set, positions are
                        // EMPTY 1, item 2, item 3, EMPTY 4, item 5, then trailing EMPTY 6.
                        result.add(new RecapItem(++index, RecapItemType.EMPTY));
                    }
                    result.add(new RecapItem(++index, item));
                    break;
                case 1:
                case 2:
                case 4:
                case 5:
                case 7:
                    result.add(new RecapItem(++index, item));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown cart item type");
            }
        }

        // A trailing empty row is added even when items is empty, giving a single EMPTY row at
        // position 1.
        if (mainSeries) result.add(new RecapItem(++index, RecapItemType.EMPTY));
        // Positions are already ascending, so this sort leaves the order unchanged.
        Collections.sort(result);
        return result;
    }

    public static List<RecapItem> ofProject(Configuration configuration, Project project) {
        return build(ProjectRecapView.classicUsage(configuration, project).getItems(), true);
    }

    public static List<RecapItem> ofBanner(TopBannerRecap recap) {
        return build(recap.getItems(), false);
    }

    @Override
    public int compareTo(RecapItem other) {
        // Consistent with equals only for rows that share type and item; two rows with the same
        // position compare as equal here.
        return Integer.compare(this.position, other.position);
    }

    @Override
    public boolean equals(Object that) {
        // Exact class match, so subclasses never equal a RecapItem.
        if (that == null || that.getClass() != RecapItem.class) {
            return false;
        }
        RecapItem other = (RecapItem) that;

        if (!this.type.equals(other.type)) {
            return false;
        }

        if (this.position != other.position) {
            return false;
        }

        if (this.item == null) {
            if (other.item != null) {
                return false;
            }
        } else if (!this.item.equals(other.item)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes type, position and item in the same fields equals checks, keeping equal rows on
        // equal hashes.
        int result = (type.hashCode() * 31 + position) * 31;
        return result + (this.item == null ? 0 : this.item.hashCode());
    }

    /** Kind of recap row. */
    public enum RecapItemType {
        /** Row holding a configuration item. */
        CART_ITEM,
        /** Empty row. */
        EMPTY,
    }
}
