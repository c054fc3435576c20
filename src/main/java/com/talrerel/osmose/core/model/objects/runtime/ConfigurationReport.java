/*
 * Collects the overridable accessory locations and shade zones of one furniture configuration,
 * with the parts offered at each, and writes them out as sorted CSV rows. generateData fills the
 * two location maps from the configuration's modifiables, and merge adds another report's maps for
 * the same furniture. toCSV and appendFormatedReport only read those maps, so rendering before
 * either call yields nothing but the optional header. Each map key is a location string and its
 * value is a list of (reference, detail) pairs, or null when no parts provider was given.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import app.util.AppUtils;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.util.Pair2;
import app.function.BiFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationReport implements Serializable {

    /**
     * Keys are the location strings built in generateData. A null value (no provider) and an empty
     * list (provider returned no parts) both render as one row without part columns.
     */
    public final Map<String, List<Pair2<String, String>>>
                    accessoryLocations = new HashMap<>(),
                    shadeLocations = new HashMap<>();
    public final Configuration configuration;

    public ConfigurationReport(final Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The flags shape only the header: includeConfigData picks config_target/config_choice over
     * location/part_name, and includePartDetail adds the part columns. Body rows come from the
     * maps as they are, so a row keeps its part columns even when includePartDetail is false.
     */
    public static String toCSV(
        final ConfigurationReport report,
        final boolean includePartDetail,
        final boolean includeHeader,
        final boolean includeConfigData
    ) {
        final StringBuilder stringBuilder = new StringBuilder(500);
        if (includeHeader) {
            final List<String> header = new ArrayList<>();
            header.add("opt_type");
            header.add("furniture_reference");
            header.add("furniture_id");
            if (includeConfigData) {
                header.add("config_target");
            } else {
                header.add("location");
            }
            if (includePartDetail) {
                header.add("part_reference");
                if (includeConfigData) {
                    header.add("config_choice");
                } else {
                    header.add("part_name");
                }
            }
            final String headerRow = AppUtils.toCsvLine(header);
            stringBuilder.append(headerRow);
        }
        // Rows are appended right after the header with no separator added here, so any line
        // ending must come from AppUtils.toCsvLine.
        report.appendFormatedReport(stringBuilder);
        return stringBuilder.toString();
    }

    /**
     * Writes one row per (location, part) pair, or one four-column row for a location with no
     * parts, with opt_type "accessory" or "shade" first. For example, location L1 with two
     * accessory parts gives two rows sharing the prefix accessory, reference, id, L1.
     */
    public final void appendFormatedReport(final StringBuilder stringBuilder) {
        final String furnitureReference = configuration.reference();
        final String furnitureId = Long.toString(configuration.furniture().id());
        final List<String> rows = new ArrayList<>();
        for (final Map.Entry<String, List<Pair2<String, String>>> entry : accessoryLocations.entrySet()) {
            final String location = entry.getKey();
            final List<Pair2<String, String>> parts = entry.getValue();
            final List<String> baseData = new ArrayList<>();
            baseData.add("accessory");
            baseData.add(furnitureReference);
            baseData.add(furnitureId);
            baseData.add(location);
            if (parts == null || parts.isEmpty()) {
                rows.add(AppUtils.toCsvLine(baseData));
            } else {
                for (final Pair2<String, String> part : parts) {
                    // Each row gets its own copy of the four base columns, so adding part columns
                    // does not leak into the next row.
                    final List<String> row = new ArrayList<>(baseData);
                    row.add(part.first);
                    row.add(part.second);
                    rows.add(AppUtils.toCsvLine(row));
                }
            }
        }
        for (final Map.Entry<String, List<Pair2<String, String>>> entry : shadeLocations.entrySet()) {
            final String location = entry.getKey();
            final List<Pair2<String, String>> parts = entry.getValue();
            final List<String> baseData = new ArrayList<>();
            baseData.add("shade");
            baseData.add(furnitureReference);
            baseData.add(furnitureId);
            baseData.add(location);
            if (parts == null || parts.isEmpty()) {
                rows.add(AppUtils.toCsvLine(baseData));
            } else {
                for (final Pair2<String, String> part : parts) {
                    final List<String> row = new ArrayList<>(baseData);
                    row.add(part.first);
                    row.add(part.second);
                    rows.add(AppUtils.toCsvLine(row));
                }
            }
        }
        // Sorting the finished CSV strings gives the same output whatever the HashMap iteration
        // order. The order follows the full text character by character, not column by column, so
        // accessory rows come before shade rows.
        Collections.sort(rows);
        for (final String row : rows) {
            stringBuilder.append(row);
        }
    }

    /**
     * Works in two passes. The first builds a list of (type, PartInstance) for every overridable
     * target, and the second turns each into a location string and records the parts for it.
     * Accessory targets are gathered only when the furniture has an assembly id, and shade zones
     * only when it has a dressing id. Calling it again adds only locations not already present.
     */
    public final void generateData(
        final BiFunction<Configuration, PartInstance, List<BasePart>> accessoryPartsProvider,
        final BiFunction<Configuration, PartInstance, List<BasePart>> shadePartsProvider,
        final boolean getTheActualUserConfiguration
    ) {
        final List<Pair2<Modifiable.ModifiableType, PartInstance>> context = new ArrayList<>();
        final Long dressingId = configuration.furniture().getDressingId().orNull();
        final Long assemblyId = configuration.furniture().assemblyId().orNull();
        final boolean hasAssembly = (assemblyId != null);
        final boolean hasDressing = (dressingId != null);
        // Collect a part instance for every overridable target of each modifiable
        for (final Modifiable modifiable : configuration.allModifiables()) {
            if (hasAssembly) {
                final Collection<AssemblyLocation>
                        assemblyLocations = modifiable.allTargets(Modifiable.ModifiableType.ACCESSORIES);
                for (final AssemblyLocation assemblyLocation : assemblyLocations) {
                    if (!assemblyLocation.overridable()) {
                        continue;
                    }
                    // Accessory instances are placed one level below the modifiable (level + 1)
                    // and target the location's internal id. Shade instances below use the
                    // modifiable's own level and the zone's material ids. Both carry the
                    // modifiable's parent id, which the second pass uses to find the modifiable
                    // again.
                    context.add(
                        new Pair2<>(
                            Modifiable.ModifiableType.ACCESSORIES,
                            PartInstance.from(
                                Optional.absent(),
                                new PartInstance.PartLocation(
                                    modifiable.level() + 1,
                                    modifiable.idAsParent(),
                                    PartInstance.PartTarget.fromAsList(
                                        false,
                                        assemblyLocation.internalId()
                                    )
                                ),
                                new PartInstance.PartCompatibility(
                                    assemblyId,
                                    assemblyLocation.id()
                                )
                            )
                        )
                    );
                }
            }
            if (hasDressing) {
                final Collection<Zone> zones = modifiable.allTargets(Modifiable.ModifiableType.SHADES);
                for (final Zone zone : zones) {
                    if (!zone.overridable()) {
                        continue;
                    }
                    context.add(
                        new Pair2<>(
                            Modifiable.ModifiableType.SHADES,
                            PartInstance.from(
                                Optional.absent(),
                                new PartInstance.PartLocation(
                                    modifiable.level(),
                                    modifiable.idAsParent(),
                                    PartInstance.PartTarget.from(zone.materialIds())
                                ),
                                new PartInstance.PartCompatibility(
                                    dressingId,
                                    zone.id()
                                )
                            )
                        )
                    );
                }
            }
        }
        for (final Pair2<Modifiable.ModifiableType, PartInstance> localContext : context) {
            final Modifiable.ModifiableType type = localContext.first;
            final PartInstance instance = localContext.second;
            final String data;
            // In this mode the location string comes from the target's configTarget on the
            // modifiable found again by parent id, and instances whose modifiable or target cannot
            // be resolved are skipped. Otherwise it is the raw location from
            // configuration.convert.
            if (getTheActualUserConfiguration) {
                final Modifiable currentModifiable = configuration.modifiableForInstanceId(
                    instance.location().parentId,
                    false
                );
                if (currentModifiable == null) {
                    continue;
                }
                // Targets are looked up by the compatibility target id, which is the assembly
                // location id or the zone id set in the first pass.
                final BaseTarget target = currentModifiable.targets(type).get(instance.compatibility().targetId);
                if (target == null) {
                    continue;
                }
                // Only an Accessory modifiable is passed along; any other kind gets null.
                data = target.configTarget(
                    configuration,
                    currentModifiable instanceof Accessory ? (Accessory) currentModifiable : null
                );
            } else {
                data = configuration.convert.partInstanceToRawLocation(type, instance);
            }
            if (data == null) {
                continue;
            }
            final Map<String, List<Pair2<String, String>>> map;
            final BiFunction<Configuration, PartInstance, List<BasePart>> partsProvider;
            // The first pass adds only ACCESSORIES and SHADES, so every other case here is a
            // shade.
            if (type == Modifiable.ModifiableType.ACCESSORIES) {
                map = accessoryLocations;
                partsProvider = accessoryPartsProvider;
            } else {
                map = shadeLocations;
                partsProvider = shadePartsProvider;
            }
            final List<Pair2<String, String>> details;
            // Only the first occurrence of a location is recorded
            if (!map.containsKey(data)) {
                // The provider is called once per new location, not once per instance. A null
                // provider stores a null list for that location.
                if (partsProvider != null) {
                    final List<BasePart> parts = partsProvider.apply(configuration, instance);
                    // The capacity is the part count, but in user-configuration mode a part adds
                    // one pair per config choice. For example, a part with choices [a, b] adds
                    // (ref, a) and (ref, b), and a part with null choices adds nothing.
                    details = Lists.newArrayListWithCapacity(parts.size());
                    for (final BasePart<?> part : parts) {
                        if (getTheActualUserConfiguration) {
                            if (part.configChoices != null) {
                                for (final String configChoice : part.configChoices) {
                                    final String key = part.rawReference();
                                    details.add(new Pair2<>(key, configChoice));
                                }
                            }
                        } else {
                            // In raw mode each part adds exactly one pair: its raw reference and
                            // its name.
                            final String key = part.rawReference();
                            final String value = part.name();
                            details.add(new Pair2<>(key, value));
                        }
                    }
                } else {
                    details = null;
                }
                map.put(data, details);
            }
        }
    }

    /**
     * putAll lets the other report's entry replace this one's on a shared location. generateData
     * does the opposite and keeps the first entry.
     */
    public final void merge(final ConfigurationReport report) {
        if (report.configuration.furniture().id() != configuration.furniture().id()) {
            throw new IllegalArgumentException("Cannot merge reports of different furnitures.");
        }
        accessoryLocations.putAll(report.accessoryLocations);
        shadeLocations.putAll(report.shadeLocations);
    }
}
