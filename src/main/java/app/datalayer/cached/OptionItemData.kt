/*
 * Attaches option item IDs to optionables of one link type. Optionables are grouped by their
 * reference and by their category string, and the option item cache is queried once with both key
 * sets. Each returned row's item ID goes to every optionable matched by the row's reference or
 * category. When the row names a furniture, only optionables whose linked furniture has that raw
 * reference receive the ID.
 */
package app.datalayer.cached

import app.cache.tables.OptionItemCache
import com.talrerel.osmose.core.model.interfaces.Optionable

class OptionItemData(instance: app.datalayer.DataLayer) : app.datalayer.DataLayerComponent(instance) {
    enum class OptionLinkType(@JvmField val dbValue: String) {
        ACCESSORY("accessory"),
        FURNITURE("furniture"),
        SHADE("shade");

        fun dbValue(): String = dbValue
    }

    fun fill(linkType: OptionLinkType, optionables: Collection<Optionable>) {
        val withReferences = java.util.LinkedHashMap<String, MutableList<Optionable>>()
        val withCategories = java.util.LinkedHashMap<String, MutableList<Optionable>>()
        for (optionable in optionables) {
            withReferences.getOrPut(optionable.reference()) { java.util.ArrayList() }.add(optionable)
            // Optionables without categories can be reached only through their reference.
            val categories = optionable.categoriesAsString()
            if (categories.isPresent) {
                withCategories.getOrPut(categories.get()) { java.util.ArrayList() }.add(optionable)
            }
        }
        (cacheManager().cacheFor(app.binding.lookup.CacheManager.CacheId.OPTION_ITEM) as OptionItemCache)
            .resultsFor(linkType, withReferences.keys, withCategories.keys).use { optionItems ->
                while (optionItems.moveToNext()) {
                    val optionItemId = optionItems.asLongOrZero(0)
                    val reference = optionItems.asStringOrNull(1)
                    val category = optionItems.asStringOrNull(2)
                    val furniture = optionItems.asStringOrNull(3)
                    // A row carrying both a reference and a category reaches both groups combined.
                    var receivers = if (reference == null) null else withReferences[reference]
                    if (category != null) {
                        receivers = if (receivers == null) {
                            withCategories[category]
                        } else {
                            // A new list, so that the group held in withReferences stays as it is
                            // for later rows.
                            java.util.ArrayList(receivers).also { it.addAll(withCategories[category].orEmpty()) }
                        }
                    }
                    if (receivers != null) {
                        for (receiver in receivers) {
                            // A null furniture column means the row applies to every receiver.
                            if (furniture != null && furniture != receiver.linkedFurniture().rawReference()) {
                                continue
                            }
                            receiver.addOptionItemId(optionItemId)
                        }
                    }
                }
            }
    }
}
