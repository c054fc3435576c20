/*
 * Showcase contract: loading indicator toggles, refresh, and clicks on a chooser configuration,
 * which may be null.
 */
package app.fields.switches

import app.catalog.categories.ConfiguratorHelper

interface ShowcaseController {
    fun showLoading()

    fun hideLoading()

    fun onItemClicked(configuration: ConfiguratorHelper.ChooserConfiguration?)

    fun refresh()
}
