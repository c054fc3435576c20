/*
 * Exposes the product-chooser entry of a configuration view: the configuration's name for recaps,
 * its schematic photo and a title from global model configuration. Photo presence is derived from
 * the same Optional that photo() returns, and every instance counts as equal to any other.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode

class ConfigurationViewProductChooser(usage: TopBannerMode, configuration: Configuration) :
    ConfigurationViewItem(ConfigurationViewType.PRODUCT_CHOOSER, usage, configuration) {
    fun hasPhoto() = photo().isPresent

    /**
     * Only RECAP is supported; any other usage throws IllegalArgumentException instead of
     * returning a fallback name.
     */
    fun name(usage: Usage): String = when (usage) {
        Usage.RECAP -> configuration.name()
        else -> throw IllegalArgumentException("Unsupported usage : $usage")
    }

    fun photo(): Optional<String> = configuration.schematicPhoto()

    fun title(): String = ModelConfiguration.bannerProductChooserTitle

    /**
     * Ordering, equality and hash ignore the configuration entirely, so two product-chooser items
     * always compare as 0, equal and hash alike.
     */
    override fun compareToInternal(other: ConfigurationViewItem) = 0

    override fun equalsInternal(other: ConfigurationViewItem) = true

    override fun hashCodeInternal() = 0
}
