/*
 * Fills the target maps of Modifiable objects from two queries, after grouping the modifiables by
 * container id and group key. Each container has an option map from target id to option value,
 * which comes from a Guava cache; only containers missing from the cache are queried, and their
 * maps are then cached. Each row of the target query yields a BaseTarget whose overridable flag is
 * recomputed from its container's options. The target is then stored into every matching
 * modifiable's map and finally registered in TargetCache. The input's queries, extractors,
 * modifiables and cache are read with !!, so they must be set before fill runs.
 */
package app.configuration

import app.datalayer.DataResult
import app.datalayer.cache.TargetCache
import app.function.BiFunction
import app.function.Function2
import app.function.TriFunction
import com.google.common.cache.Cache
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.util.LinkedHashMap

object ModifiableUtils {
    fun fill(input: ModifiableInput) {
        val modifiableByContainers: MutableMap<Long, ModifiableByContainer> = mutableMapOf()
        val groupKeys: MutableSet<Long> = mutableSetOf()
        val containerIds: MutableSet<Long> = mutableSetOf()
        var fileableType: String? = null
        // Modifiables without a container id are ignored. The fileable type of the first grouped
        // modifiable is the only one passed to the target query.
        for (modifiable in input.modifiables!!) {
            val containerId = modifiable.containerId(input.type)
            if (containerId.isPresent) {
                if (modifiable.targets<BaseTarget>(input.type).isNotEmpty()) {
                    // This modifiable already has resolved targets
                    continue
                }
                val fileableInfo = modifiable.fileableInfo
                if (fileableType == null) {
                    fileableType = fileableInfo.first
                }
                // Because these are sets, duplicates collapse. For example, three modifiables in
                // container 5 with group keys 7, 7 and 9 give containerIds {5} and groupKeys {7,
                // 9}, and container 5's byFileableType maps 7 to two modifiables and 9 to one.
                groupKeys += modifiable.fileableInfo.second
                containerIds += modifiable.containerId(input.type).get()

                val containerInfo = modifiableByContainers
                    .getOrPut(modifiable.containerId(input.type).get()) { ModifiableByContainer() }
                val giberishes = containerInfo.byFileableType
                    .getOrPut(fileableInfo.second) { mutableListOf() }
                giberishes += modifiable
            }
        }
        if (fileableType != null) {

            val containerOptions: MutableMap<Long, MutableMap<Long, Long>> = mutableMapOf()
            val uncachedContainers: MutableList<Long> = mutableListOf()
            // Splits the containers into those whose option maps are already cached and those
            // still to load.
            for (containerId in containerIds) {
                val cachedOptions = input.cache!!.getIfPresent(containerId)
                if (cachedOptions != null) {
                    containerOptions[containerId] = cachedOptions
                } else {
                    uncachedContainers += containerId
                }
            }
            if (uncachedContainers.isNotEmpty()) {
                // An empty map is put in place for each uncached container before the query, so
                // rows for it have a map to write into.
                uncachedContainers.forEach { containerId: Long ->
                    containerOptions[containerId] = mutableMapOf()
                }
                input.containerQuery!!.apply(containerIds).use { databaseResult ->
                    while (databaseResult.moveToNext()) {
                        // The columns are read as container id, target id and option value, and
                        // the container id must already be a key of containerOptions.
                        containerOptions[databaseResult.getLong(0)]!![databaseResult.getLong(1)] =
                            databaseResult.getLong(2)
                    }
                    // A container is cached even when the query returned no rows for it, using its
                    // empty map.
                    for (modifiableId in uncachedContainers) {
                        val options = containerOptions[modifiableId]
                        if (options != null) {
                            input.cache!!.put(modifiableId, options)
                        }
                    }
                }
            }
            input.fileableQuery!!.apply(fileableType, groupKeys, containerIds).use { dbResult ->
                val toSend: MutableList<BaseTarget> = mutableListOf()
                // The value -1 means no container yet, so the first row always looks up its
                // options. After that, the map is looked up again only when the container id
                // changes between rows.
                var currentModifiableContainer = -1L
                var currentContainerOptions: Map<Long, Long>? = mutableMapOf()
                while (dbResult.moveToNext()) {
                    val baseTarget = input.targetExtractor!!.apply(dbResult, input.associatedCatalog)
                    toSend += baseTarget

                    val containerId = input.containerId!!.apply(dbResult)
                    if (currentModifiableContainer != containerId) {
                        currentContainerOptions = containerOptions[containerId]
                        currentModifiableContainer = containerId
                    }
                    // Option 1 keeps the target's removable flag, and any value above 1 makes the
                    // target overridable. A missing, zero or negative option clears the flag:
                    // option 3 gives true, option 0 gives false.
                    if (baseTarget.overridable()) {
                        val option = currentContainerOptions!![baseTarget.id()]
                        baseTarget.setOverridable(when {
                            option?.let { it == 1L } == true -> baseTarget.isRemovable
                            option?.let { it > 0L } == true -> true
                            else -> false
                        })
                    }

                    val modifiable = modifiableByContainers[containerId]
                    if (modifiable != null) {
                        val modifiables: List<Modifiable> = modifiable
                            .byFileableType[input.groupKeyExtractor!!.apply(dbResult)] ?: continue
                        modifiables.forEach { mod: Modifiable ->
                            val targets = mod.targets<BaseTarget>(input.type)
                            // Targets are keyed by id, so a later row with the same id replaces
                            // the earlier target in each map.
                            targets[baseTarget.id()] = baseTarget
                        }
                    }
                }
                // Every extracted target is registered, including targets attached to no
                // modifiable.
                TargetCache.getInstance().register(toSend)
            }
        }
    }

    /**
     * Groups one container's modifiables by group key, keeping the keys in insertion order.
     */
    class ModifiableByContainer {

        /**
         * Modifiables by group key.
         */
        val byFileableType: MutableMap<Long, MutableList<Modifiable>>

        /**
         * Builds an instance.
         */
        init {
            byFileableType = LinkedHashMap()
        }
    }

    class ModifiableInput {

        /**
         * Cache for loaded items.
         */
        var cache: Cache<Long, MutableMap<Long, Long>>? = null

        /**
         * Modifiables to load into memory.
         */
        var modifiables: Collection<out Modifiable>? = null

        /**
         * Loaded catalog.
         */
        var associatedCatalog: Catalog? = null

        /**
         * Modifiables' type.
         */
        var type: Modifiable.ModifiableType? = null

        /**
         * Query loading the option values of the given containers.
         */
        var containerQuery: Function2<Collection<Long>, DataResult>? = null

        /**
         * Query to load required targets.
         */
        var fileableQuery: TriFunction<String, Collection<Long>, Collection<Long>, DataResult>? = null

        /**
         * Extract targets from a row.
         */
        var targetExtractor: BiFunction<DataResult, Catalog, BaseTarget>? = null

        /**
         * Extract group keys from a row.
         */
        var groupKeyExtractor: Function2<DataResult, Long>? = null

        /**
         * Extract container id from a row.
         */
        var containerId: Function2<DataResult, Long>? = null
    }
}
