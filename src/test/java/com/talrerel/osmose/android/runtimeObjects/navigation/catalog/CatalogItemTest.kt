/*
 * Checks how CatalogItem.childOf picks the next item for a category clicked under the springboard.
 * Plain categories lead straight to their furnitures or sub-categories. Parametric ones lead to a
 * dimensions screen that carries the category and the end action, and withKind then moves to a
 * following parametric screen while keeping both.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.objects.server.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogItemTest {

    /**
     * Only the entry point and hasFurnitures vary; the id is always 7, with no parent and no url.
     */
    private fun category(entryPoint: ParametricEntryPoint, hasFurnitures: Boolean): Category =
        Category(Category.CategoryTempData().apply {
            id = 7L
            name = "Wardrobes"
            parametricEntryPoint = entryPoint
            this.hasFurnitures = hasFurnitures
            parent = Optional.absent()
            url = Optional.absent()
        })

    @Test
    fun aClickedCategoryListsItsChildrenOrAsksForDimensionsFirst() {
        val context = RuntimeEnvironment.getApplication()
        val springboard = CatalogItem(CatalogItem.Type.MAIN_CATEGORIES, CatalogItem.Kind.SPRINGBOARD)

        // With no parametric entry point and with furnitures, the child lists them directly and
        // has no end action.
        val withFurnitures = CatalogItem.childOf(context, springboard, category(ParametricEntryPoint.NONE, true))
        assertEquals(CatalogItem.Type.FURNITURES, withFurnitures.type)
        assertEquals(CatalogItem.Kind.DIRECT_CHILDREN, withFurnitures.kind)
        assertNull(withFurnitures.endAction)

        // The same category without furnitures lists its sub-categories instead.
        val withSubCategories = CatalogItem.childOf(context, springboard, category(ParametricEntryPoint.NONE, false))
        assertEquals(CatalogItem.Type.CATEGORIES, withSubCategories.type)

        // A parametric category opens its dimensions screen, which then shows the category.
        val parametric = CatalogItem.childOf(context, springboard, category(ParametricEntryPoint.OPTIMUM_V1, true))
        assertEquals(CatalogItem.Type.OTHER, parametric.type)
        assertEquals(CatalogItem.Kind.PARAMETRIC_DIMENSIONS, parametric.kind)
        assertEquals(CatalogItem.Action.DISPLAY_CATEGORY, parametric.endAction)
        // The category is carried along: 7 is the id set by category().
        assertEquals(7L, parametric.category!!.id())

        // The optissime entry point has a dimensions kind of its own.
        val optissime = CatalogItem.childOf(context, springboard, category(ParametricEntryPoint.OPTIMUM_OPTISSIME, true))
        assertEquals(CatalogItem.Kind.PARAMETRIC_DIMENSIONS_OPTISSIME, optissime.kind)
        // The item count screen that follows keeps the category and the end action.
        val itemCount = CatalogItem.withKind(optissime, CatalogItem.Kind.PARAMETRIC_ITEM_COUNT_OPTISSIME)
        assertEquals(CatalogItem.Action.DISPLAY_CATEGORY, itemCount.endAction)
        assertEquals(CatalogItem.Type.OTHER, itemCount.type)
    }
}
