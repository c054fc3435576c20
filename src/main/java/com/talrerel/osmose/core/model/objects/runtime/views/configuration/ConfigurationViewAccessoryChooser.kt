/*
 * Describes an accessory-chooser item in the configurator banner for one configuration and an
 * optional targeted accessory. It derives a title, photo and recap name from that accessory and
 * falls back to configuration-level values when it is absent. The equality, hash and ordering
 * hooks overridden from ConfigurationViewItem consider only targetedAccessory.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import app.util.CommonUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Photo

class ConfigurationViewAccessoryChooser(
    usage: TopBannerMode,
    configuration: Configuration,
    val targetedAccessory: Accessory?
) : ConfigurationViewItem(ConfigurationViewType.ACCESSORY_CHOOSER, usage, configuration) {

    /**
     * Uses the name from the accessory's BaseTarget parent, resolved against this configuration
     * and the parent accessory. It falls back to the configured default title when there is no
     * accessory, no BaseTarget parent or a null name.
     */
    fun title(): String {
        if (targetedAccessory != null) {
            val baseTarget = targetedAccessory.parentTarget<BaseTarget>()
            var title: String? = null
            if (baseTarget.isPresent) {
                // The parent is looked up in the accessory's own configuration by the parentId
                // from its relationship location. orNull yields null when no accessory has that
                // instance id.
                val parentAccessory = targetedAccessory.configuration()
                    .accessoryForInstanceId(targetedAccessory.relationship().location().parentId.toLong()).orNull()
                title = (baseTarget.get() as BaseTarget).name(configuration, parentAccessory)
            }

            if (title != null) {
                return title
            }
        }

        return ModelConfiguration.bannerAccessoryChooserTitle
    }

    fun photo(): Optional<Photo> {
        // A missing targeted accessory yields an absent photo rather than null.
        return targetedAccessory?.photo() ?: Optional.absent()
    }

    fun hasPhoto(): Boolean {
        return photo().isPresent
    }

    /**
     * Only RECAP is supported and any other usage throws. The name falls back from the accessory's
     * name to the collection's name, then to an empty string.
     */
    fun name(usage: Usage): String {
        when (usage) {
            Usage.RECAP -> {
                val name = targetedAccessory?.name()

                return name ?: configuration.collection().orNull().let {
                    it?.name()
                } ?: ""
            }
            else -> throw IllegalArgumentException("Unsupported usage : $usage")
        }
    }

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        // Expects other to be an accessory chooser; any other item type makes this cast throw.
        val instanceChooser = other as ConfigurationViewAccessoryChooser
        return CommonUtils.equalsNullSafe(this.targetedAccessory, instanceChooser.targetedAccessory)
    }

    override fun hashCodeInternal(): Int {
        // Starts from a fixed seed of 0 and mixes in only targetedAccessory, matching what
        // equalsInternal compares.
        var hash = 0
        hash = CommonUtils.hashCombine(hash, targetedAccessory)
        return hash
    }

    override fun compareToInternal(other: ConfigurationViewItem): Int {
        val that = other as ConfigurationViewAccessoryChooser
        return CommonUtils.compareNullSafe(this.targetedAccessory, that.targetedAccessory)
    }
}
