/*
 * Describes a structure with its price, surface, shade styles, supported surfaces and allowed
 * transformations, plus the documents, locations and zones it holds. Support and transformation
 * settings are stored as bit flags: static helpers pack booleans into these flags, and
 * supportFromDBFlag turns a support flag into a SurfaceType. Locations serve the ACCESSORIES
 * modifiable type and zones serve SHADES; every target lookup switches on that type and returns
 * empty results for any other. Catalog and container ids come through a Configuration attached
 * with linkTo and are null or absent until then.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;

import app.util.CommonUtils;
import app.util.Pair2;
import app.geometry.SurfaceType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Structure holding locations and zones, supported by floors, walls or ceilings.
 *
 * @see Modifiable
 */
public class Structure implements Serializable, Modifiable {
    /**
     * Support bits, packed by dbSupportFlagFromBooleans and read by supportFromDBFlag.
     */
    public static final int FLOOR_FLAG = 0b0001;
    public static final int WALL_FLAG = 0b0010;
    public static final int CEILING_FLAG = 0b0100;
    /**
     * Transformation bits reuse the values 1, 2 and 4 but are kept in a separate field from the
     * support bits.
     */
    public static final int MOVE_FLAG = 0b0001;
    public static final int UP_FLAG = 0b0010;
    public static final int ROTATE_FLAG = 0b0100;
    /**
     * 0b0111 allows move, up and rotate; it is used when no known transformation bit is set.
     */
    public static final int DEFAULT_FLAG = MOVE_FLAG | UP_FLAG | ROTATE_FLAG;

    public final long id;
    public final String name;
    public final BigDecimal price;
    public final int catalogId;
    public final String reference;
    public final BigDecimal surface;
    public final ShadeOpacityStyle shadeOpacityStyle;
    public final ShadeRotationStyle shadeRotationStyle;
    public final boolean isRoom;
    public final SurfaceType support;
    public final int transformationFlag;
    public final boolean isShelf;
    public final boolean needsShelf;
    /**
     * These collections are final but mutable and are filled after construction; copy puts their
     * entries into new containers.
     */
    public final List<Document> models = new ArrayList<>();
    /**
     * Keyed by Long; callers receive the values through unchecked casts to their own target type.
     */
    public final Map<Long, BaseTarget> locations = new HashMap<>();
    public final Map<Long, BaseTarget> zones = new HashMap<>();
    /**
     * Set by linkTo and not carried by copy, so a copy starts unlinked.
     */
    public Configuration linkedConfig;

    public Structure(final StructureTempData temp) {
        super();
        this.id = temp.id;
        this.name = temp.name;
        this.price = temp.price;
        this.catalogId = temp.catalogId;
        this.reference = temp.reference;
        this.surface = temp.surface;
        this.shadeOpacityStyle = temp.shadeOpacityStyle;
        this.shadeRotationStyle = temp.shadeRotationStyle;
        this.isRoom = temp.isRoom;
        this.support = temp.support;
        this.transformationFlag = temp.transformations;
        this.isShelf = temp.isShelf;
        this.needsShelf = temp.needsShelf;
    }

    public static SurfaceType supportFromDBFlag(final int value) {
        final boolean floor = (value & FLOOR_FLAG) == FLOOR_FLAG;
        final boolean wall = (value & WALL_FLAG) == WALL_FLAG;
        final boolean ceiling = (value & CEILING_FLAG) == CEILING_FLAG;
        final SurfaceType surfaceType;
        // Example: 0b0011 gives floor_and_wall, 0b0110 gives wall_or_ceiling and 0b0111 gives
        // floor_or_wall_or_ceiling; floor with ceiling but no wall (0b0101) gives floor, as does
        // 0, and bits above 4 are ignored.
        if (floor) {
            if (wall) {
                if (ceiling) {
                    surfaceType = SurfaceType.floor_or_wall_or_ceiling;
                } else {
                    surfaceType = SurfaceType.floor_and_wall;
                }
            } else {
                surfaceType = SurfaceType.floor;
            }
        } else {
            if (wall) {
                if (ceiling) {
                    surfaceType = SurfaceType.wall_or_ceiling;
                } else {
                    surfaceType = SurfaceType.wall;
                }
            } else if (ceiling) {
                surfaceType = SurfaceType.ceiling;
            } else {
                surfaceType = SurfaceType.floor;
            }
        }

        return surfaceType;
    }

    @Override
    public <T extends BaseTarget> Collection<T> allTargets(final ModifiableType type) {
        switch (type) {
            case ACCESSORIES:
                // Returns the live values view of the map, cast unchecked to the caller's T.
                return (Collection<T>) locations.values();
            case SHADES:
                return (Collection<T>) zones.values();
            default:
                return Collections.emptyList();
        }
    }

    @Override
    public Catalog catalog() {
        final Configuration linked = this.linkedConfig;
        // Returns null rather than an empty value while no configuration is linked.
        return linked == null ? null : linked.requireCatalog();
    }

    @Override
    public Optional<Long> containerId(final ModifiableType type) {
        // ACCESSORIES uses the furniture's assembly id and SHADES its dressing id.
        if (linkedConfig == null) {
            return Optional.<Long>absent();
        } else {
            switch (type) {
                case ACCESSORIES:
                    return linkedConfig.furniture().assemblyId();
                case SHADES:
                    return linkedConfig.furniture().getDressingId();
                default:
                    return Optional.<Long>absent();
            }
        }
    }

    /**
     * Copy current {@link Structure}.
     *
     * @return Equivalent {@link Structure}.
     */
    public final Structure copy() {
        // Rebuilds through StructureTempData so the final fields match; the collections get the
        // same documents and targets in new containers.
        final StructureTempData temp = new StructureTempData();
        temp.id = this.id;
        temp.name = this.name;
        temp.price = this.price;
        temp.catalogId = this.catalogId;
        temp.reference = this.reference;
        temp.surface = this.surface;
        temp.shadeOpacityStyle = this.shadeOpacityStyle;
        temp.shadeRotationStyle = this.shadeRotationStyle;
        temp.isRoom = this.isRoom;
        temp.support = this.support;
        temp.transformations = this.transformationFlag;
        temp.isShelf = this.isShelf;
        temp.needsShelf = this.needsShelf;
        final Structure copy = new Structure(temp);
        copy.models.clear();
        copy.models.addAll(models);
        copy.locations.clear();
        copy.locations.putAll(locations);
        copy.zones.clear();
        copy.zones.putAll(zones);

        return copy;
    }

    @Override
    public boolean equals(final Object o) {
        // The exact class and the id decide equality, matching hashCode, which uses only the id.
        return o != null && o.getClass() == Structure.class && ((Structure) o).id() == id();
    }

    @Override
    public <T extends BaseTarget> Collection<T> filteredTargets(final ModifiableType type,
                                                                final String... filteringCodes) {
        switch (type) {
            case ACCESSORIES:
                // The raw Map cast lets BaseTarget.targets filter the locations or zones by the
                // given codes.
                return BaseTarget.targets((Map) locations, filteringCodes);
            case SHADES:
                return BaseTarget.targets((Map) zones, filteringCodes);
            default:
                return Collections.emptyList();
        }
    }

    public int getCatalogId() {
        return catalogId;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("structure", id());
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public int hashCode() {
        return CommonUtils.hashCombine(0, id);
    }

    public long id() {
        return id;
    }

    /**
     * @return true if structure is parametric
     */
    public boolean isParametric() {
        for (final Document doc : models) {
            // Returns true as soon as any model document has file type "param"; with no models the
            // result is false.
            if (doc.fileType().equals("param")) {
                return true;
            }
        }
        return false;
    }

    public boolean isRoom() {
        return isRoom;
    }

    public final boolean isShelf() {
        return isShelf;
    }

    public void linkTo(final Configuration configuration) {
        linkedConfig = configuration;
    }

    @Override
    public List<Document> models() {
        return models;
    }

    @Override
    public List<Document> models(final String forFileType) {
        return Document.documentsFor(models, forFileType);
    }

    public final boolean needsShelf() {
        return needsShelf;
    }

    @Override
    public <T extends BaseTarget> Collection<T> overridableTargets(final ModifiableType type,
                                                                   final String... api) {
        switch (type) {
            case ACCESSORIES:
                return BaseTarget.overridableTargets((Map) locations, api);
            case SHADES:
                return BaseTarget.overridableTargets((Map) zones, api);
            default:
                return Collections.emptyList();
        }
    }

    @Override
    public Optional<AssemblyLocation> parentLocation() {
        // Reports itself as a top-level parent: no parent location, parent id -1 and level 0.
        return Optional.<AssemblyLocation>absent();
    }

    @Override
    public long idAsParent() {
        return -1L;
    }

    @Override
    public long level() {
        return 0L;
    }

    @Override
    public final String rawReference() {
        return reference;
    }

    public int transformationFlag() {
        // Keeps only the known transformation bits, all of them when none is set
        int value = 0;
        // Example: a stored 0b1010 keeps only UP and gives 0b0010, while a stored 0b1000 has no
        // known bit and returns 0b0111.
        value = (transformationFlag & MOVE_FLAG) == MOVE_FLAG ? value | MOVE_FLAG : value;
        value = (transformationFlag & UP_FLAG) == UP_FLAG ? value | UP_FLAG : value;
        value = (transformationFlag & ROTATE_FLAG) == ROTATE_FLAG ? value | ROTATE_FLAG : value;
        value = value == 0 ? DEFAULT_FLAG : value;
        return value;
    }

    @Override
    public ShadeOpacityStyle shadeOpacityStyle() {
        return shadeOpacityStyle;
    }

    @Override
    public ShadeRotationStyle shadeRotationStyle() {
        return shadeRotationStyle;
    }

    public SurfaceType support() {
        return support;
    }

    @Override
    public Optional<BigDecimal> surface() {
        // Absent only when the stored surface is null; empty temp data gives zero, which is
        // present.
        return Optional.fromNullable(surface);
    }

    @Override
    public <T extends BaseTarget> Map<Long, T> targets(final ModifiableType type) {
        switch (type) {
            case ACCESSORIES:
                return (Map<Long, T>) locations;
            case SHADES:
                return (Map<Long, T>) zones;
            default:
                return Collections.emptyMap();
        }
    }

    public static int dbSupportFlagFromBooleans(final boolean onHangingWalls,
                                                final boolean onFloor,
                                                final boolean onCeiling) {
        // Note the argument order: walls, floor, ceiling. For example, (true, true, false) gives
        // 0b0011, which supportFromDBFlag maps to floor_and_wall.
        int value = onFloor ? FLOOR_FLAG | 0 : 0;
        value = onHangingWalls ? value | WALL_FLAG : value;
        value = onCeiling ? value | CEILING_FLAG : value;
        return value;
    }

    public static int dbTransformationFlagFromBooleans(final boolean move,
                                                       final boolean up,
                                                       final boolean rotate) {
        // Example: (true, false, true) gives 0b0101, allowing move and rotate.
        int value = move ? MOVE_FLAG | 0 : 0;
        value = up ? value | UP_FLAG : value;
        value = rotate ? value | ROTATE_FLAG : value;
        return value;
    }

    @Override
    public String toString() {
        // Prints only the id, for example "Structure 42".
        return new StringBuilder("Structure ").append(id).toString();
    }

    public static class StructureTempData {
        public long id;
        public String name;
        public BigDecimal price;
        public int catalogId;
        public String reference;
        public BigDecimal surface;
        public ShadeOpacityStyle shadeOpacityStyle;
        public ShadeRotationStyle shadeRotationStyle;
        public boolean isRoom;
        public SurfaceType support;
        /**
         * Stored raw in transformationFlag and filtered only when read through
         * transformationFlag().
         */
        public int transformations;
        public boolean isShelf;
        public boolean needsShelf;

        public final void initAsEmpty() {
            // Defaults: id and catalog id -1, zero price and surface, deactivated shade styles,
            // floor support and all transformations allowed.
            id = -1L;
            name = "";
            reference = "";
            price = BigDecimal.ZERO;
            catalogId = -1;
            surface = BigDecimal.ZERO;
            shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
            shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
            isRoom = false;
            support = SurfaceType.floor;
            transformations = DEFAULT_FLAG;
            isShelf = false;
            needsShelf = false;
        }
    }
}
