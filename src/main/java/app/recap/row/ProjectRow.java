/*
 * Header row for a project that carries a position and a label. It sorts after its project's top
 * separator and before that project's config rows and bottom separator.
 */
package app.recap.row;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.util.CommonUtils;

public class ProjectRow extends RecapRow {
    public final Project project;
    public final int position;
    public final String label;

    public ProjectRow(Project project, int position, String label) {
        super(RowType.PROJECT);
        this.project = project;
        this.position = position;
        this.label = label;
    }

    /**
     * Against another project row only the projects are compared. Two rows that differ just in
     * position or label therefore compare as 0 even though equals returns false for them.
     */
    @Override
    public int compareTo(RecapRow other) {
        switch (other.rowType) {
            case CONFIG:
                return compareProjects(this.project, true, ((ConfigRow) other).recap.project());
            case PROJECT:
                return this.project.compareTo(((ProjectRow) other).project);
            case PROJECT_TOP_SEPARATOR:
                return compareProjects(this.project, false, ((TopSeparatorRow) other).project);
            case PROJECT_BOTTOM_SEPARATOR:
                return compareProjects(this.project, true, ((BottomSeparatorRow) other).project);
        }
        return 1;
    }

    /**
     * The position int is boxed for equalsNullSafe. The row type and all three fields must match.
     */
    @Override
    public boolean equals(Object that) {
        if (!super.equals(that)) return false;
        final ProjectRow other = (ProjectRow) that;

        if (!CommonUtils.equalsNullSafe(this.position, other.position)) return false;
        if (!CommonUtils.equalsNullSafe(this.label, other.label)) return false;
        if (!CommonUtils.equalsNullSafe(this.project, other.project)) return false;
        return true;
    }

    /**
     * Mixes position, label and project in the same order that equals checks them.
     */
    @Override
    public int hashCode() {
        int superHash = super.hashCode();

        superHash = CommonUtils.hashCombine(superHash, this.position);
        superHash = CommonUtils.hashCombine(superHash, this.label);
        superHash = CommonUtils.hashCombine(superHash, this.project);

        return superHash;
    }
}
