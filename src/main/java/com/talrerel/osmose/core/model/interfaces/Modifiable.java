package com.talrerel.osmose.core.model.interfaces;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * Represents something configurable with accessories and shades.
 */
public interface Modifiable extends Modelable {

    /**
     * Single-letter codes used as each ModifiableType simplifiedName; U is used by neither type.
     */
    String ACCESSORY_SIMPLIFIED_NAME = "A";
    String SHADE_SIMPLIFIED_NAME = "S";
    String UNKNOWN_SIMPLIFIED_NAME = "U";

    /** Returns the source Catalog. */
    Catalog catalog();

    /** Returns this object matching database id. */
    long idAsParent();

    /** Returns the reference, un-formatted. */
    String rawReference();

    /** Returns the surface. */
    Optional<BigDecimal> surface();

    /**
     * Returns the item id this object is packed in, if any.
     *
     * @param type Type to search
     * @return Optional container id
     */
    Optional<Long> containerId(ModifiableType type);

    /** Returns the shade opacity style. */
    ShadeOpacityStyle shadeOpacityStyle();

    /** Returns the shade rotation style. */
    ShadeRotationStyle shadeRotationStyle();

    /**
     * Returns the usage level of this object.
     * This value reflects how deep it is in the item hierarchy: {@code 0} is for item which can't have any
     * children.
     *
     * @return Usage level.
     */
    long level();

    /** Get the location pointed to this object. */
    Optional<AssemblyLocation> parentLocation();

    /**
     * Returns all targets of this object, of a given type filtered by names.
     *
     * @param type          Type to retrieve
     * @param namesToFilter Names to filter
     * @param <T>           Target type
     * @return List of found items
     */
    <T extends BaseTarget> Collection<T> filteredTargets(final ModifiableType type, String... namesToFilter);

    /** Returns all targets of this object, of a given type. */
    <T extends BaseTarget> Collection<T> allTargets(final ModifiableType type);

    /**
     * Returns a map of all targets of a given type.
     *
     * @param type Type to retrieve
     * @param <T>  Target type
     * @return Targets, referenced by their ids.
     */
    <T extends BaseTarget> Map<Long, T> targets(final ModifiableType type);

    /**
     * Returns modifiable targets filtered by names and updated with references.
     * If the modifiable isn't in a config, it returns the same targets as {@link Modifiable#targets(ModifiableType)},
     * with all their configs resolved with server defaults.
     * If it is in a config, it returns the same targets with:
     * <ul>
     * <li>If they have been overridden, their original targets is replaced by the new version of the «custom»
     * target.</li>
     * <li>If they haven't, the target is «cloned» from the server and updated with its config overrides.</li>
     * </ul>
     *
     * @param type          Type to retrieve
     * @param namesToFilter Names to filter
     * @param <T>           Target type
     * @return Overriden elements.
     */
    <T extends BaseTarget> Collection<T> overridableTargets(
            final ModifiableType type,
            final String... namesToFilter
    );

    /**
     * Type of a modifiable target.
     */
    enum ModifiableType {
        /**
         * Each constant carries its single-letter code from the constants declared above.
         */
        ACCESSORIES(ACCESSORY_SIMPLIFIED_NAME),
        SHADES(SHADE_SIMPLIFIED_NAME);

        public final String simplifiedName;

        ModifiableType(final String simplifiedName) {
            this.simplifiedName = simplifiedName;
        }
    }
}
