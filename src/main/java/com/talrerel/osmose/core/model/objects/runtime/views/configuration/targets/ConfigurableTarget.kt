/*
 * Groups the part instances that a configuration places on one target, a Zone or an
 * AssemblyLocation, and orders those groups. extractConfigurableTargets is the entry point. It
 * feeds the configuration's assembly locations and zones, each paired with a parent id, through
 * addTargets. That method builds one PartInstance per pair and either merges it into an existing
 * ConfigurableTarget or starts a new one. The private compare function is shared by the per-target
 * instance comparator and by compareTo, so instances inside a group and the groups themselves
 * follow the same location-based order.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartCompatibility
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartLocation
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartTarget
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Zone
import app.util.Pair2
import app.util.CommonUtils

/**
 * Glue object to match [PartTarget] and accessories / shades for a given
 * [Configuration].
 */
class ConfigurableTarget<TARGET : BaseTarget>(
    val configuration: Configuration,
    val baseTarget: TARGET,
    firstInstance: PartInstance
) : Comparable<ConfigurableTarget<*>> {
    /** The [PartInstance] linking [BasePart] to [BaseTarget]. */
    val allInstances: MutableList<PartInstance> = mutableListOf(firstInstance)
    /**
     * The list is re-sorted on every addInstance, so this is the instance that ranks lowest under
     * partInstanceComparator, and it can change when an instance is added.
     */
    val mainInstance: PartInstance
        get() = allInstances[0]
    /**
     * Built once from the target type: a Zone target is treated as shades and any other target as
     * accessories, and this flag is fixed for the object's life.
     */
    private val partInstanceComparator =
        PartInstanceComparator(configuration, baseTarget is Zone)

    /**
     * Adds a part instance.
     * @param instance [PartInstance] to match a part and [BaseTarget].
     */
    fun addInstance(instance: PartInstance) {
        // Appending and then sorting the whole list keeps allInstances ordered after each
        // addition, which is what mainInstance relies on.
        allInstances.add(instance)
        allInstances.sortWith(
            partInstanceComparator
        )
    }

    /**
     * Walks every instance and looks up the shade or accessory on that instance's parent. The
     * target id always comes from mainInstance, whatever the instance. Returns true at the first
     * part found that has a price, and false if none does.
     */
    fun hasPrice(): Boolean {
        if (allInstances.isNotEmpty()) {
            val instance = mainInstance
            for (currentInstance in allInstances) {
                // The shade or accessory lookup is picked from isForShades, so a Zone group only
                // checks shades and an assembly group only checks accessories.
                val part = if (isForShades) configuration
                    .shadeOnParentAndZone(
                        currentInstance.location().parentId,
                        instance.compatibility().targetId
                    )
                    .orNull()
                else configuration
                    .accessoryOnParentAndLocation(
                        currentInstance.location().parentId,
                        instance.compatibility().targetId
                    )
                    .orNull()
                if (part != null && part.hasPrice()) return true
            }
        }
        return false
    }

    /**
     * Same flag as the comparator, set from whether baseTarget is a Zone.
     */
    val isForShades: Boolean
        get() = partInstanceComparator.isForShades

    fun name(): String = baseTarget.name(configuration, null)

    /**
     * Prefers the target's own photo. Otherwise it falls back to the photo of the shade or
     * accessory that the configuration maps to mainInstance. Returns null when neither exists or
     * the photo gives no document.
     */
    fun photo(): String? {
        var photo = baseTarget.photo().orNull()
        if (photo == null) {
            photo = if (isForShades) {
                val shade = configuration
                    .shades()[mainInstance]
                shade?.photo()?.orNull()
            } else {
                val accessory = configuration
                    .accessories()[mainInstance]
                accessory?.photo()?.orNull()
            }
        }
        val document = photo?.asDocument()
        // A document is turned into a path or URL through the model's file service.
        return if (document != null) Model
            .files()
            .filePathOrUrl(document) else null
    }

    override fun toString(): String = baseTarget.toString()

    /**
     * Instance-based ordering applies only when both objects share an equal configuration.
     * Otherwise the result starts at 0 and the order falls back to baseTarget.
     */
    override fun compareTo(other: ConfigurableTarget<*>): Int {
        var result =
            if (configuration == other.configuration) compare(
                configuration,
                mainInstance,
                isForShades,
                other.mainInstance,
                other.isForShades
            )
            else 0
        // Ties from the instance comparison are also broken by the base target's own order.
        if (result == 0) result = baseTarget.compareTo(other.baseTarget)
        return result
    }

    companion object {
        /**
         * Orders two instances by three keys in turn. First is the location: a shade uses the
         * AssemblyLocation that owns its parent, and an accessory uses the target resolved by
         * targetForInstance. Next, when at least one side is a shade, accessories come first, and
         * two shades are ordered by their resolved targets. Last come the instances themselves.
         */
        private fun compare(
            configuration: Configuration,
            firstInstance: PartInstance,
            firstIsForShade: Boolean,
            secondInstance: PartInstance,
            secondIsForShades: Boolean
        ): Int {
            val firstType =
                if (firstIsForShade)
                    ModifiableType.SHADES
                else
                    ModifiableType.ACCESSORIES
            val secondType =
                if (secondIsForShades)
                    ModifiableType.SHADES
                else
                    ModifiableType.ACCESSORIES

            @Suppress("DEPRECATION") var result =
                CommonUtils.compareNullSafe(
                    if (firstIsForShade)
                        locationOfParent(
                            configuration,
                            firstInstance
                        )
                    else
                        targetOf(
                            configuration,
                            firstInstance,
                            firstType
                        ),
                    if (secondIsForShades)
                        locationOfParent(
                            configuration,
                            secondInstance
                        )
                    else
                        targetOf(
                            configuration,
                            secondInstance,
                            secondType
                        )
                )

            // On equal locations, accessories go before shades.
            if (result == 0 && (firstIsForShade || secondIsForShades)) {
                // Example: first is a shade and second an accessory with equal first keys, so the
                // result is 1 and the accessory sorts ahead. Swapped, the result is -1.
                result = when {
                    firstIsForShade && !secondIsForShades -> {
                        1
                    }

                    !firstIsForShade && secondIsForShades -> {
                        -1
                    }

                    else -> {
                        @Suppress("DEPRECATION")
                        CommonUtils.compareNullSafe(
                            targetOf(
                                configuration,
                                firstInstance,
                                firstType
                            ),
                            targetOf(
                                configuration,
                                secondInstance,
                                secondType
                            )
                        )
                    }
                }
            }
            // Final tiebreaker, so two instances compare equal only when location, kind, target
            // and the instances themselves all tie.
            if (result == 0) {
                result = CommonUtils.compareNullSafe(
                    firstInstance,
                    secondInstance
                )
            }
            return result
        }
        /**
         * Extract [ConfigurableTarget]s from the assembly locations and the
         * zones of `configuration`.
         * @param configuration [Configuration] to extract parts from.
         * @param onlyOverridable only keep overridable targets.
         * @return List of [ConfigurableTarget] matching parts and targets of
         * this configuration.
         */
        fun extractConfigurableTargets(
            configuration: Configuration,
            onlyOverridable: Boolean
        ): List<ConfigurableTarget<*>> {
            // Extract targets for assembly and for zones.
            val result = mutableListOf<ConfigurableTarget<*>>()
            // Furniture may be null. In that case the assembly branch is skipped, and the dressing
            // check below fails the same way.
            val furniture = configuration.furniture()
            // The assembly and dressing branches are independent. A furniture with both ids
            // contributes assembly locations and zones to the same result.
            if (furniture?.assemblyId()?.isPresent == true) {
                // -- Unique/Assembly.
                val locations = configuration.locationsAndParentIds()
                addTargets(
                    result,
                    configuration,
                    locations.toMutableList(),
                    onlyOverridable
                )
            }
            // Zones are collected only when a dressing id is present, which the Zone branch of
            // addTargets relies on when it calls get().
            if (configuration.furniture()?.dressingId?.isPresent == true) {
                // -- Mosaic/Dressing.
                val zones = configuration.zonesAndParentIds()
                addTargets(
                    result,
                    configuration,
                    zones.toMutableList(),
                    onlyOverridable
                )
            }
            // Sorts with compareTo, so the returned list follows the shared location order rather
            // than the order targets were created in.
            result.sort()
            return result
        }

        /**
         * Adds the targets of `data`, sorted by target, to `result`.
         */
        private fun addTargets(
            result: MutableList<ConfigurableTarget<*>>,
            configuration: Configuration,
            data: MutableList<Pair2<Long, out BaseTarget>>,
            onlyOverridable: Boolean
        ) {
            // Maps target id to the ConfigurableTarget created for it in this call only. Assembly
            // locations and zones, handled in separate calls, are therefore never merged with each
            // other.
            val instancesForTarget =
                mutableMapOf<Long, ConfigurableTarget<*>>()
            // Sorting fixes which pair first creates the ConfigurableTarget for a target. Later
            // pairs for that target are merged into it.
            data.sortWith(
                TargetPairComparator()
            )
            data.forEach { parentIdTarget: Pair2<Long, out BaseTarget> ->
                val parentId = parentIdTarget.first
                val target = parentIdTarget.second
                // Non-overridable targets are skipped only when the caller asked for overridable
                // ones.
                if (onlyOverridable && !target.overridable()) return@forEach

                // Parent modifiable.
                val parentLocation: Modifiable? =
                    configuration.modifiableForInstanceId(
                        parentId,
                        false
                    )
                // Pairs whose parent id resolves to no modifiable are dropped silently.
                if (parentLocation == null) return@forEach
                val dressingId: Long
                val partLocation: PartLocation
                when (target) {
                    is Zone -> {
                        // Mosaic/Dressing.
                        val furniture = configuration.furniture()
                        dressingId = furniture.dressingId.get()
                        // A zone keeps its parent's level, and its target is built from the zone's
                        // material ids.
                        partLocation =
                            PartLocation(
                                parentLocation.level(),
                                parentId,
                                PartTarget.from(
                                    target.materialIds()
                                )
                            )
                    }

                    is AssemblyLocation -> {
                        // Unique/Implantations.
                        dressingId = configuration
                            .furniture()
                            .assemblyId()
                            .get()
                        // An assembly location sits one level below its parent, and its target is
                        // built from its internal id.
                        partLocation =
                            PartLocation(
                                parentLocation.level() + 1,
                                parentId,
                                PartTarget.fromAsList(
                                    target.internalId(),
                                    Optional.absent()
                                )
                            )
                    }

                    else -> {
                        // Any other BaseTarget subtype aborts the whole extraction, not only this
                        // pair.
                        throw IllegalArgumentException(
                            "Unsupported type ${target::class}"
                        )
                    }
                }

                // Base instance.
                val instance = PartInstance
                    .from(
                        Optional.absent(),
                        partLocation,
                        PartCompatibility(dressingId, target.id())
                    )
                // Only auto-apply targets are merged. Each pair of any other target gets its own
                // ConfigurableTarget.
                val shouldAdd: Boolean
                if (target.autoApplyEverywhere()) {
                    var merged = false
                    if (!instancesForTarget
                            .containsKey(target.id())
                    ) {
                        // For an assembly location id not seen yet, the instance joins the first
                        // existing group whose tags are compatible, in map iteration order. It is
                        // not registered under its own id, so a later pair with the same id
                        // searches again.
                        if (target is AssemblyLocation) {
                            // Search a target that could be used in the
                            // same furniture.
                            var compatible: ConfigurableTarget<*>? =
                                null
                            for (m in instancesForTarget
                                .values) {
                                if (target.tags()
                                        .isCompatibleWith(
                                            (m.baseTarget as AssemblyLocation).tags()
                                        )
                                ) {
                                    // Found compatible.
                                    compatible = m
                                    break
                                }
                            }
                            if (compatible != null) {
                                // Found.
                                compatible.addInstance(instance)
                                merged = true
                            }
                        }
                        shouldAdd = !merged
                    } else {
                        // Already have an instance
                        // for the "target", but for
                        // another PartLocation.
                        shouldAdd = false
                        // containsKey was checked just above, so the lookup finds the group, and
                        // the instance joins it at its other part location.
                        val overridable =
                            instancesForTarget[target.id()]
                        overridable?.addInstance(instance)
                    }
                    if (shouldAdd) {
                        val targetInstance =
                            ConfigurableTarget(
                                configuration,
                                target,
                                instance
                            )
                        // A new group is returned and also registered by target id, so later pairs
                        // for the same target merge into it.
                        result.add(targetInstance)
                        // Retain overridable instance.
                        instancesForTarget[target.id()] =
                            targetInstance
                    }
                } else {
                    // Non-auto-apply pairs are never registered in the map, so two pairs with the
                    // same target produce two separate groups.
                    result.add(
                        ConfigurableTarget(
                            configuration,
                            target,
                            instance
                        )
                    )
                }
            }
        }

        /**
         * Returns null when the parent id resolves to no modifiable or when that modifiable has no
         * parent location.
         */
        private fun locationOfParent(
            configuration: Configuration,
            partInstance: PartInstance
        ): AssemblyLocation? =
            configuration.modifiableForInstanceId(partInstance.location().parentId, false)
                ?.parentLocation()
                ?.orNull()

        /**
         * Resolves the target the configuration assigns to the instance for the given shade or
         * accessory kind.
         */
        private fun targetOf(
            configuration: Configuration,
            partInstance: PartInstance,
            modifiableType: ModifiableType
        ): BaseTarget? = configuration
            .targetForInstance(
                partInstance,
                modifiableType
            )

        /**
         * Passes the same isForShades on both sides, so the accessory-before-shade step never
         * picks a side. Ties go straight to the target and instance comparisons.
         */
        private class PartInstanceComparator
            (private val configuration: Configuration, internal val isForShades: Boolean) :
            Comparator<PartInstance> {
            override fun compare(firstInstance: PartInstance, secondInstance: PartInstance): Int =
                Companion.compare(
                    configuration,
                    firstInstance,
                    isForShades,
                    secondInstance,
                    isForShades
                )
        }

        /**
         * Compares pairs by target only and ignores the parent id. Pairs with equal targets keep
         * their input order, because Kotlin's sortWith is stable.
         */
        @Suppress("DEPRECATION")
        private class TargetPairComparator : Comparator<Pair2<Long, out BaseTarget>> {
            override fun compare(
                first: Pair2<Long, out BaseTarget>?,
                second: Pair2<Long, out BaseTarget>?
            ): Int = CommonUtils.compareNullSafe(
                first?.second, second?.second
            )
        }
    }
}
