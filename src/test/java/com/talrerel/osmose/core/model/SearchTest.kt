/*
 * Checks ProjectSearch with a min/max price field, as the project list uses it. A field is added,
 * saveValue sets its bounds and turns the search on, and each activated predefined price field
 * tests a project's total price. Fields also order among themselves, and a min/max field rejects a
 * single value.
 */
package com.talrerel.osmose.core.model

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Job 4: searching projects by price, as the project list filters them. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Only price fields are checked against the project; any other activated field counts as a
     * match here.
     */
    private fun matches(search: ProjectSearch, project: Project): Boolean =
        search.activatedPredefinedFields().all { field ->
            field.predefined.get() != SearchField.PRICE || field.isValid(project.getTotalPrice())
        }

    @Test
    fun priceRangeKeepsOnlyProjectsInsideIt() {
        ModelFixture.install()
        val project = Project()
        project.addConfiguration(ModelFixture.sofaConfiguration(price = BigDecimal("100"), ecotax = null))
        val search = ProjectSearch()
        val price = ProjectField.from(FieldType.NUMERIC, FieldSearchType.MINMAX, 0, Optional.of(SearchField.PRICE))
        search.add(price)
        // A field added with no value saved leaves the search off.
        assertFalse(search.isActivated)

        search.saveValue(price, "50", "150")
        assertTrue(search.isActivated)
        // The project's total of 100 lies between 50 and 150.
        assertTrue(matches(search, project))

        // An empty minimum leaves only the upper bound, and 100 is above 99.99, so the project no
        // longer matches.
        search.saveValue(price, "", "99.99")
        assertFalse(matches(search, project))

        // Clearing both bounds turns the field off again.
        search.saveValue(price, "", "")
        assertFalse(search.isActivated)
        // The field stays in the search after it is turned off.
        assertEquals(1, search.allFields().size)
    }

    @Test(expected = IllegalArgumentException::class)
    fun minMaxFieldNeedsTwoValues() {
        val search = ProjectSearch()
        val price = ProjectField.from(FieldType.NUMERIC, FieldSearchType.MINMAX, 0, Optional.of(SearchField.PRICE))
        // A single value for a MINMAX field throws the IllegalArgumentException the test expects;
        // no fixture is installed since no project is priced.
        search.saveValue(price, "50")
    }

    @Test
    fun fieldsAtTheSamePositionAreOrderedByTheirPredefinedData() {
        val name = ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 0, Optional.of(SearchField.NAME))
        val price = ProjectField.from(FieldType.NUMERIC, FieldSearchType.MINMAX, 0, Optional.of(SearchField.PRICE))

        // Both fields are at position 0, so their order comes from their predefined data. Checking
        // both directions shows compareTo answers the same way whichever field is the receiver.
        assertTrue(name < price)
        assertTrue(price > name)
    }
}
