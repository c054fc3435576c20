package app.catalog.categories

import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.functions.Function

/**
 * Overwrites the selected instance ids on the incoming chooser results and returns the same object.
 */
class CategoryChooserMapper(private val shadeSearchOutput:ShadeSearch.ShadeSearchOutput):Function<ConfiguratorHelper.ChooserResults, ConfiguratorHelper.ChooserResults> {
    override fun apply(result: ConfiguratorHelper.ChooserResults): ConfiguratorHelper.ChooserResults{
        // Without categories the selection becomes a single -1 id rather than an empty set.
        result.selectedInstanceIds = (when(shadeSearchOutput.hasCategories(false)){
            true->shadeSearchOutput.categoryIds(false)
            false->listOf(-1L)
        })
        return result
    }
}
