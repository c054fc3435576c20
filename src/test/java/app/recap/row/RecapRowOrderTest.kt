/*
 * Checks the natural ordering of RecapRow: rows from two projects, mixed together, sort into one
 * block per project with a fixed order of row types. projectOfRow reads each row's project back,
 * so the test can tell that each block holds rows of a single project.
 */
package app.recap.row

import com.talrerel.osmose.core.model.ModelFixture
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cart recap: the rows of each project stay grouped between its separators when sorted. */
@RunWith(RobolectricTestRunner::class)
class RecapRowOrderTest {

    private fun projectOf(name: String): Project = Project().apply { setName(name) }

    /**
     * The rows are listed out of their sorted order, so sorting has to move every type.
     */
    private fun rowsOf(project: Project): List<RecapRow> = listOf(
        BottomSeparatorRow(project),
        ConfigRow(ProjectRecapView.classicUsage(ModelFixture.sofaConfiguration(), project)),
        ProjectRow(project, 0, "2 items"),
        TopSeparatorRow(project)
    )

    private fun projectOfRow(row: RecapRow): Project = when (row) {
        is TopSeparatorRow -> row.project
        is ProjectRow -> row.project
        is ConfigRow -> row.recap.project()
        is BottomSeparatorRow -> row.project
        else -> throw IllegalArgumentException(row.toString())
    }

    @Test
    fun sortedRowsGroupEachProjectBetweenItsSeparators() {
        // Installed before any row is built, since rowsOf takes its configuration from
        // ModelFixture.
        ModelFixture.install()
        val alpha = projectOf("Alpha")
        val beta = projectOf("Beta")
        // A fixed seed keeps the shuffle the same on every run.
        val rows = (rowsOf(beta) + rowsOf(alpha)).shuffled(java.util.Random(7)).sorted()

        val group = listOf(
            RecapRow.RowType.PROJECT_TOP_SEPARATOR,
            RecapRow.RowType.PROJECT,
            RecapRow.RowType.CONFIG,
            RecapRow.RowType.PROJECT_BOTTOM_SEPARATOR
        )
        assertEquals(group + group, rows.map { it.rowType })
        // Each group of four rows belongs to one project, and the two groups to different ones.
        val first = rows.subList(0, 4).map { projectOfRow(it) }.toSet()
        val second = rows.subList(4, 8).map { projectOfRow(it) }.toSet()
        assertEquals(1, first.size)
        assertEquals(1, second.size)
        // Which project comes first is left open; only that each block is one project and that
        // both projects appear is checked.
        assertEquals(setOf(alpha, beta), first + second)
    }
}
