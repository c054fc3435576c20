/*
 * Row that shows one project recap and sorts between its project's top separator and project row
 * on one side and its bottom separator on the other.
 */
package app.recap.row;

import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

import app.util.CommonUtils;

public class ConfigRow extends RecapRow {
    public final ProjectRecapView recap;

    public ConfigRow(ProjectRecapView projectRecapView) {
        super(RowType.CONFIG);
        this.recap = projectRecapView;
    }

    /**
     * Two config rows order by their recaps. Against other types the recap's project is compared,
     * with reversed true only for the bottom separator. So on an equal project this row goes after
     * the top separator and the project row, and before the bottom separator.
     */
    @Override
    public int compareTo(RecapRow other) {
        switch (other.rowType) {
            case CONFIG:
                return this.recap.compareTo(((ConfigRow) other).recap);
            case PROJECT:
                return compareProjects(this.recap.project(), false, ((ProjectRow) other).project);
            case PROJECT_TOP_SEPARATOR:
                return compareProjects(this.recap.project(), false, ((TopSeparatorRow) other).project);
            case PROJECT_BOTTOM_SEPARATOR:
                return compareProjects(this.recap.project(), true, ((BottomSeparatorRow) other).project);
        }
        return 1;
    }

    /**
     * recap must not be null, because equals, hashCode and compareTo all dereference it.
     */
    @Override
    public boolean equals(Object that) {
        if (!super.equals(that)) return false;
        final ConfigRow other = (ConfigRow) that;

        if (!this.recap.equals(other.recap)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashCombine(super.hashCode(), Integer.valueOf(this.recap.hashCode()));
    }
}
