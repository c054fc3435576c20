/*
 * Expands a base configuration into one configuration per accessory. Accessory configurations are
 * generated with the caller's settings, and each filtered accessory is paired with the part it is
 * mounted on. Pairs repeating an accessory id are dropped. Each remaining accessory is placed
 * alone onto a copy of the base, together with the parent's anchor, its default parts and, when
 * enabled, shade variants.
 */
package app.configuration2

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.Flowable
import io.reactivex.functions.Function

class ConfigurationPipeline(
    private val owner: ConfigurationData.ConfigurationScripts,
    private val action: ConfigurationData.ConfigurationScripts.() -> Unit
) : Function<Configuration, Flowable<Configuration>> {
    override fun apply(baseConfiguration: Configuration): Flowable<Configuration> {
        return owner.configurationData.scripts.generateAccessoryConfigurations { scripts ->
            scripts.action()
            // These three settings are applied after the caller's action, so they override
            // whatever the action chose for them.
            scripts.accessoriesMode = ConfigurationData.AccessoriesMode.SIMPLEST
            scripts.accessoriesIncludeDefaults = true
            scripts.accessoriesToInclude.clear()
        }.flatMap { configuration ->
            // Pairs every accessory with the part it is mounted on
            val iterable = owner.filterAccessoriesOf(configuration.accessories().values)
            val collection = iterable.map { part ->
                val modifiable = configuration.modifiableForInstanceId(part.relationship().location().parentId, false)!!
                Pair(modifiable, part)
            }
            // The distinct step that follows keeps only the first pair seen per accessory id. An
            // accessory emitted by several generated configurations is therefore handled once,
            // with the parent from its first emission.
            Flowable.fromIterable(collection)
        }.distinct { (_, accessory) ->
            accessory.id()
        }.flatMap { (parent, part) ->
            val configuration = baseConfiguration.copy()
            val models = configuration.structure().models()
            // Replaces the anchors by the first anchor of the parent
            models.removeIf { it.fileType() == "anchor" }
            val document = parent.models("anchor").firstOrNull()
            document?.let { models.add(it) }
            val modifiedAccessory = part.copy(PartInstance.from(Optional.absent(),
                PartInstance.PartLocation(1L, -1L, part.relationship().location().targets),
                part.relationship().compatibility()))
            // Emptying accessories and shades leaves the copied accessory as the only displayed
            // accessory before defaults are added.
            configuration.accessories().clear()
            configuration.shades().clear()
            configuration.storeDisplayedPart(modifiedAccessory)
            val configurationData = owner.configurationData
            val workingCopy = configuration.copy()
            for (basePart in configurationData.defaultPartsOf(configuration, workingCopy, modifiedAccessory, null, emptyList())) {
                if (owner.accessoriesIncludeDefaults && basePart.partType() === ModelType.accessory) {
                    configuration.storeDisplayedPart(basePart as Accessory)
                }
                // Default shades are kept only when the part they hang on is present in this
                // configuration.
                if (basePart.partType() === ModelType.shade && configuration.modifiableForInstanceId(basePart.relationship().location().parentId, false) != null) {
                    configuration.storeDisplayedPart(basePart as Shade)
                }
            }
            val shadeFlowable = if (owner.shadesMode.includeShades) {
                val list = mutableListOf(configuration)
                // The list starts with this configuration, and whatever fillShadesOf leaves in it
                // is emitted.
                owner.fillShadesOf(list, true)
                Flowable.fromIterable(list)
            } else {
                Flowable.just(configuration)
            }
            shadeFlowable
        }
    }
}
