package app.catalog.categories

import com.talrerel.osmose.core.model.objects.server.ShadeCategory

/**
 * The part of the chooser helper that is ready before the configurator's controller is bound;
 * the helper hands it on through delegation.
 */
interface ConfiguratorHelperPreload {
    /** The shade categories the configurator offers to choose from, in their display order. */
    fun categories(): List<ShadeCategory>
}
