/*
 * Exercises ParametricData, the entered dimensions and properties of a parametric item, on its own
 * with no screen. withDimensions gives each test the same 120 × 80 × 40 entry of a given type. The
 * tests then check when the entry counts as complete, how a saved Bundle is merged back in, and
 * what export() hands on.
 */
package app.catalog.navigation

import android.os.Bundle
import app.catalog.navigation.ParametricController.ParametricData
import app.catalog.navigation.ParametricController.ParametricData.Dimension
import app.catalog.navigation.ParametricController.ParametricData.ItemProperty
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ParametricDataTest {

    /**
     * Only the three dimensions and the type are set, and ITEM_COUNT and ITEM_WIDTH are left for
     * each test to add, so an OPTIMUM_CLASSIC result is still incomplete.
     */
    private fun withDimensions(type: ParametricType): ParametricData = ParametricData().apply {
        parametricType = type
        setBigDecimal(Dimension.WIDTH, BigDecimal("120"))
        setBigDecimal(Dimension.HEIGHT, BigDecimal("80"))
        setBigDecimal(Dimension.DEPTH, BigDecimal("40"))
    }

    @Test
    fun parametricEntryIsCompleteOnlyWithWhatItsTypeAsksFor() {
        val classic = withDimensions(ParametricType.OPTIMUM_CLASSIC)
        assertFalse(classic.isComplete)
        classic.setInteger(ItemProperty.ITEM_COUNT, 3)
        assertTrue(classic.isComplete)

        // Optissime also needs the item width.
        val optissime = withDimensions(ParametricType.OPTIMUM_OPTISSIME)
        optissime.setInteger(ItemProperty.ITEM_COUNT, 3)
        assertFalse(optissime.isComplete)
        optissime.setInteger(ItemProperty.ITEM_WIDTH, 40)
        assertTrue(optissime.isComplete)

        // Clearing a dimension makes the entry incomplete again.
        optissime.setBigDecimal(Dimension.DEPTH, null)
        assertFalse(optissime.isComplete)
        // invalidKeysIn checks only the keys it is given: all dimensions are passed here, and only
        // the cleared DEPTH comes back, since WIDTH and HEIGHT still hold 120 and 80.
        assertEquals(setOf(Dimension.DEPTH), optissime.invalidKeysIn(*Dimension.values()))
    }

    @Test
    fun noTypeMeansNeverComplete() {
        val data = withDimensions(ParametricType.OPTIMUM_CLASSIC)
        data.setInteger(ItemProperty.ITEM_COUNT, 2)
        // The dimensions and the count are all present, so the type alone decides the result here.
        data.parametricType = null
        assertFalse(data.isComplete)
    }

    @Test
    fun restoredStateKeepsTheEnteredValuesAndType() {
        // The keys and value shapes are those retrieveState reads: one map from key to value for
        // each kind of value, plus the flag and the type.
        val saved = Bundle().apply {
            putSerializable("bigdecimals", hashMapOf(Dimension.WIDTH to BigDecimal("150")))
            putSerializable("integers", hashMapOf(ItemProperty.ITEM_COUNT to 4))
            putBoolean("isPostFurnitureData", true)
            putSerializable("parametricType", ParametricType.OPTIMUM_CLASSIC)
        }
        val data = ParametricData()
        data.setBigDecimal(Dimension.HEIGHT, BigDecimal("90"))
        // HEIGHT is set before restoring and is absent from the saved maps, which is how the merge
        // shows below.
        data.retrieveState(saved)

        // Saved values are merged into what is already entered.
        assertEquals(BigDecimal("150"), data.getBigDecimal(Dimension.WIDTH))
        assertEquals(BigDecimal("90"), data.getBigDecimal(Dimension.HEIGHT))
        assertEquals(4, data.getInteger(ItemProperty.ITEM_COUNT))
        assertTrue(data.postFurnitureData)
        assertEquals(ParametricType.OPTIMUM_CLASSIC, data.parametricType)
    }

    @Test
    fun exportedDimensionsShareTheWidthAmongClassicDoorsButKeepTheOptissimeWidth() {
        val classic = withDimensions(ParametricType.OPTIMUM_CLASSIC)
        classic.setInteger(ItemProperty.ITEM_COUNT, 3)
        val classicInfo = classic.export()
        assertEquals(ParametricType.OPTIMUM_CLASSIC, classicInfo.type)
        assertEquals(120f, classicInfo.width, 0f)
        assertEquals(80f, classicInfo.height, 0f)
        assertEquals(40f, classicInfo.depth, 0f)
        assertEquals(3, classicInfo.doorPanelCount)
        // 120 of width shared among 3 doors gives 40 per door, computed from the total width.
        assertEquals(40f, classicInfo.computedIndividualDoorWidth, 0f)

        val optissime = withDimensions(ParametricType.OPTIMUM_OPTISSIME)
        optissime.setInteger(ItemProperty.ITEM_COUNT, 2)
        optissime.setInteger(ItemProperty.ITEM_WIDTH, 55)
        val optissimeInfo = optissime.export()
        assertEquals(55, optissimeInfo.fixedIndividualDoorWidth)
        // With a fixed door width of 55, the computed width comes out as -1 rather than 120 / 2 =
        // 60, and two items give the suffixes "0" and "1".
        assertEquals(-1f, optissimeInfo.computedIndividualDoorWidth, 0f)
        assertEquals(listOf("0", "1"), optissimeInfo.suffixesForTarget)
    }
}
