/*
 * Base of the recap list rows, so that rows of every kind sort as one list grouped by project.
 * Within one project the order is top separator, project row, config rows, bottom separator. Each
 * subclass fixes its RowType and casts the other row by that rowType.
 */
package app.recap.row;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.util.CommonUtils;

import java.io.Serializable;

public abstract class RecapRow implements Serializable, Comparable<RecapRow> {
    public final RowType rowType;
    /**
     * Not used by equals or hashCode, so toggling it keeps a row's equality.
     */
    public boolean selected = false;

    public RecapRow(RowType rowType) {
        this.rowType = rowType;
    }

    /**
     * Never returns 0: on equal projects the row goes before the target if {@code reversed}, else after it.
     */
    public static int compareProjects(Project current, boolean reversed, Project target) {
        int result = current.compareTo(target);
        if (reversed) {
            return result > 0 ? 1 : -1;
        } else {
            return result >= 0 ? 1 : -1;
        }
    }

    @Override
    public boolean equals(Object that) {
        // Requires an exact class match, so the cast a subclass makes after super.equals cannot
        // fail.
        if (that == null || that.getClass() != this.getClass()) return false;
        RecapRow other = (RecapRow) that;

        if (!this.rowType.equals(other.rowType)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashCombine(0, this.rowType);
    }

    public enum RowType {
        CONFIG,
        PROJECT,
        PROJECT_BOTTOM_SEPARATOR,
        PROJECT_TOP_SEPARATOR,
    }
}
