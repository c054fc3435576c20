/*
 * Row that closes a project's block in the recap list and sorts after every other row of the same
 * project.
 */
package app.recap.row;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.util.CommonUtils;

public class BottomSeparatorRow extends RecapRow {
    public final Project project;

    public BottomSeparatorRow(Project project) {
        super(RowType.PROJECT_BOTTOM_SEPARATOR);
        this.project = project;
    }

    /**
     * Against the other three row types, compareProjects is called with reversed false, so on an
     * equal project this row comes after them. Two bottom separators order only by their projects.
     */
    @Override
    public int compareTo(RecapRow other) {
        switch (other.rowType) {
            case CONFIG:
                return compareProjects(this.project, false, ((ConfigRow) other).recap.project());
            case PROJECT:
                return compareProjects(this.project, false, ((ProjectRow) other).project);
            case PROJECT_TOP_SEPARATOR:
                return compareProjects(this.project, false, ((TopSeparatorRow) other).project);
            case PROJECT_BOTTOM_SEPARATOR:
                return this.project.compareTo(((BottomSeparatorRow) other).project);
        }
        // Reached only for a row type not handled by the switch.
        return 1;
    }

    @Override
    public boolean equals(Object that) {
        if (!super.equals(that)) return false;
        final BottomSeparatorRow other = (BottomSeparatorRow) that;

        return CommonUtils.equalsNullSafe(this.project, other.project);
    }

    /**
     * Mixes the row type and the project, the same values equals checks.
     */
    @Override
    public int hashCode() {
        int superHash = super.hashCode();

        superHash = CommonUtils.hashCombine(superHash, this.project);

        return superHash;
    }
}
