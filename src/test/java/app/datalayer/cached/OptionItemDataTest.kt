/*
 * Checks that OptionItemData.fill, for shade links, gives each shade the ids of the option items
 * that reach it by reference or by category. The velvet shade must get both items. The linen shade
 * gets only item 1, through its category, since its reference matches neither item. Items are
 * inserted directly and deleted in finally.
 */
package app.datalayer.cached

import app.database.CatalogsInCache
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.ModelFixture
import com.talrerel.osmose.core.model.objects.server.Shade
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: the option items of the catalog cache attached to the shades they name, by reference or by
 * category.
 */
@RunWith(RobolectricTestRunner::class)
class OptionItemDataTest {

    @Before
    fun installModel() {
        ModelFixture.install()
    }

    /**
     * Builds a Shade from temp data reset by initAsEmpty. Only the id, both references (set to the
     * same string) and the categories string are filled in.
     */
    private fun shade(id: Long, reference: String, categories: String): Shade {
        val data = Shade.ShadeTempData()
        data.initAsEmpty()
        data.id = id
        data.reference = reference
        data.internalReference = reference
        data.categoriesAsString = Optional.of(categories)
        return Shade(data)
    }

    @Test
    fun anItemOfAReferenceReachesOnlyTheShadesOfThatReference() {
        // Attached before DataLayer.instance is read below.
        CatalogsInCache.attachDataLayer()
        val cacheManager = DataLayer.instance.cacheManager()
        val database = cacheManager.database()
        cacheManager.executeInTransaction {
            // The first item names the velvet by reference and the linens by category, the second
            // names the velvet alone.
            database.insert("option_items", TypedValues().apply { putLong("_id", 1); putString("link_type", "shade"); putString("item_reference", "VELVET"); putString("item_categories", "linen") })
            // Item 2 has no item_categories, so it can reach a shade only through its reference.
            database.insert("option_items", TypedValues().apply { putLong("_id", 2); putString("link_type", "shade"); putString("item_reference", "VELVET") })
        }
        try {
            val velvet = shade(1, "VELVET", "velvet")
            val linen = shade(2, "LINEN", "linen")
            (DataLayer.instance.dataFor(DataLayer.DataLayerType.OPTION_ITEMS) as OptionItemData)
                .fill(OptionItemData.OptionLinkType.SHADE, listOf(velvet, linen))
            // Velvet gets {1, 2}, both by reference VELVET. Linen gets {1}, because reference
            // LINEN matches no item but category linen matches item 1.
            assertEquals(setOf(1L, 2L), velvet.optionItemIds())
            assertEquals(setOf(1L), linen.optionItemIds())
        } finally {
            // Clears option_items with no condition rather than by the two ids.
            cacheManager.executeInTransaction { database.delete("option_items", null) }
        }
    }
}
