package com.talrerel.osmose.core.model.interfaces;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Represents an object which can be an option.
 */
public interface Optionable {

    /** Returns the reference of this raw object. */
    String reference();

    /** Returns the {@link #internalReference()} of this itemized instance. */
    String internalReference();

    /** Returns the catalog. */
    Catalog catalog();

    /** Returns the set of option item ids that are activated on this instance. */
    Set<Long> optionItemIds();

    /** Adds an option item id to the set. */
    void addOptionItemId(long id);

    /** Returns the parent modifiable, if any. */
    Optional<? extends Modifiable> parentModifiable();

    /** Returns the optionable if any. */
    Optional<? extends Optionable> parentOptionable();

    /** Returns the model type of this optionable. */
    ModelType optionableType();

    /** Returns the shades found on this item only. */
    List<Shade> shadesOnItem();

    /**
     * Returns the zones for this object.
     * Any optionable without zone (like accessories) will return an empty collection.
     *
     * @return Zones this object overrides.
     */
    Collection<Zone> zones();

    /** Returns the internal list of optionables for this item. */
    Set<Optionable> optionablesInConfig();

    /** Returns the {@link OptionManager} of this object. */
    OptionManager optionManager();

    /** Returns all categories of this object, as a simplified string. */
    Optional<String> categoriesAsString();

    /**
     * Returns the furniture variant of this item if any.
     *
     * @return Linked furniture variant
     */
    Optional<FurnitureVariant> furnitureVariant();

    /** Returns the furniture of this item if any. */
    Furniture linkedFurniture();

    /** Returns the configuration if this object is linked to one. */
    Optional<ParametricInformation> parametricInformation();

    /** Returns the theme instance this object is linked to, if any. */
    Optional<ThemeInstance> themeInstance();

    /** Is this optionable part of a parametric configuration? */
    boolean isInConfiguration();
}
