package com.talrerel.osmose.core.model.objects.runtime;

import static app.util.CommonUtils.compareNullSafe;
import static app.util.CommonUtils.equalsNullSafe;
import static app.util.CommonUtils.hashCombine;

import app.geometry.Color2;
import app.geometry.Placement;
import app.geometry.Vector32;
import app.util.Pair2;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.references.ReferencesMode;
import com.talrerel.osmose.core.model.interfaces.Modelable;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.Priceable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.interfaces.parts.ConfigurationListener;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter;
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices;
import com.talrerel.osmose.core.model.objects.runtime.price.EcolixOptionnableManager;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride;
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride.OverrideType;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.FCollection;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.PredefinedProject;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Structure;
import com.talrerel.osmose.core.model.objects.server.Zone;
import com.talrerel.osmose.core.model.utils.StresslessTextsUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Configuration of a {@link Furniture}, {@link Accessory} and {@link Shade} (and/or {@link Structure}). */
public class Configuration
        implements Serializable,
                Comparable<Configuration>,
                Priceable {
    /** On-DB data. */
    public long id = -1;
    /** Not On-DB data only */
    public long instanceId = -1;
    /** Whether this configuration was created from a configuration ID. */
    public boolean wasCreatedFromConfigurationId;
    /** Creation date. */
    public Date creation_date = new Date();
    /** Furniture transformations. */
    public final Placement furnitureTransformations = new Placement(new Vector32(), new Color2());
    /** Related {@link Furniture}. */
    public Furniture furniture;
    /** Predefined project associated with this configuration. */
    public PredefinedProject predefinedProject;
    /** Furniture if from predefined project. */
    public Furniture predefinedProjectOrigin;
    /** Related {@link Structure}. */
    public Structure structure;
    /** Parametric information. */
    public Optional<ParametricInformation> parametricInformation =
            Optional.<ParametricInformation>absent();
    /** Linked {@link Accessory} by part instance's ID. */
    public final Map<PartInstance, Accessory> accessories = new ConcurrentHashMap<>();
    /** Linked {@link Accessory} by its instance ID. */
    public final Map<Long, Accessory> accessoriesByInstanceId = new ConcurrentHashMap<>();
    /** Access the accessories of a parent (structure or accessory) by its instance ID. */
    public final Map<Long, List<Accessory>> accessoriesByParentInstanceId = new ConcurrentHashMap<>();
    /** Linked {@link Shade} by part instance's ID. */
    public final Map<PartInstance, Shade> shades = new ConcurrentHashMap<>();
    /** Access the shades of a parent (structure or accessory) by its instance ID. */
    public final Map<Long, List<Shade>> shadesByParentInstanceId = new ConcurrentHashMap<>();
    /** States of parent instances (structure or accessories) by instance ID. */
    public final Map<Long, InstanceState> instanceStates = new ConcurrentHashMap<>();
    /** The associated theme of this configuration. */
    public final ThemeInstance themeInstance = new ThemeInstance(this);
    /** The associated assembly theme of this configuration. */
    public final AssemblyThemeInstance assemblyThemeInstance = new AssemblyThemeInstance(this);
    /** The manager of <strong>prices</strong> for this configuration. */
    public final ConfigurationPrices priceManager = new ConfigurationPrices(this);
    /** The manager of ecolix reference data for this configuration. */
    public final EcolixOptionnableManager ecolixOptionnableManager = new EcolixOptionnableManager();
    /** Listener used to notify changes about this configuration. */
    public transient ConfigurationListener configurationListener;
    /** The current set of {@link Optionable} attached to this config. */
    public final Set<Optionable> currentOptionables = new HashSet<>();
    /** Converter for this configuration. */
    public final ConfigurationConverter convert = new ConfigurationConverter(this);

    public Configuration() {}

    public Configuration(long id, Date creation_date) {
        this.id = id;
        this.creation_date = creation_date;
    }

    // ........................................................................................................ //
    // STATE TOOLS                                                                                              //
    // ........................................................................................................ //

    /** Clean-up all variable state for reuse. */
    public void clearAll() {
        // Each linked part is unlinked before being dropped, so it no longer refers back to this
        // configuration.
        if (furniture != null) {
            furniture.linkTo((Configuration) null);
            furniture = null;
        }
        if (predefinedProjectOrigin != null) {
            predefinedProjectOrigin.linkTo((Configuration) null);
            predefinedProjectOrigin = null;
        }
        if (structure != null) {
            structure.linkTo((Configuration) null);
            structure = null;
        }
        parametricInformation = Optional.absent();
        themeInstance.reset(true);
        assemblyThemeInstance.reset(true);
        ecolixOptionnableManager.clear();
        currentOptionables.clear();
        // clearConfig runs last; it resets the IDs and empties the part maps after the linked
        // parts have been released.
        clearConfig();
    }

    /** Clean-up dynamic configuration state and clean-up for reuse. */
    public void clearConfig() {
        id = -1;
        instanceId = -1;
        clearAccessories();
        clearShades();
        instanceStates.clear();
    }

    /** Add an accessory to the states maps. */
    private void addAccessory(Accessory accessory) {
        // The accessory is indexed three ways: by relationship, by its own instance ID, and in its
        // parent's child list. removeAccessory must undo all three.
        accessory.linkTo(this);
        accessories.put(accessory.relationship(), accessory);
        accessoriesByInstanceId.put(accessory.relationship().id(), accessory);
        List<Accessory> childAccessories = accessoriesByParentInstanceId.get(
                accessory.relationship().location().parentId);
        if (childAccessories == null) {
            // Small # assumption
            childAccessories = Lists.newArrayListWithCapacity(3);
            accessoriesByParentInstanceId.put(accessory.relationship().location().parentId, childAccessories);
        }
        childAccessories.add(accessory);
        currentOptionables.add(accessory);
        // The listener is notified only after every index is updated, so a callback sees a
        // consistent state.
        if (configurationListener != null) {
            configurationListener.onAccessoryAdded(this, accessory);
        }
    }

    /** Add a shade to the states maps. */
    private void addShade(Shade shade) {
        shade.linkTo(this);
        shades.put(shade.relationship(), shade);
        List<Shade> shadesChildren = shadesByParentInstanceId.get(shade.relationship().location().parentId);
        if (shadesChildren == null) {
            // Small # assumption
            shadesChildren = Lists.newArrayListWithCapacity(3);
            shadesByParentInstanceId.put(shade.relationship().location().parentId, shadesChildren);
        }
        shadesChildren.add(shade);
        // Shades, unlike accessories, are also reported to the price manager; removeShade and
        // clearShades send the matching removal notice.
        priceManager.configurables().notifyItemAdded(shade);
        currentOptionables.add(shade);
    }

    /** Clean-up all accessories. */
    private void clearAccessories() {
        // Accessories are removed from the optionable set one by one, because that set also holds
        // the furniture and shades.
        for (Accessory accessory : accessories.values()) {
            currentOptionables.remove(accessory);
        }
        accessories.clear();
        accessoriesByInstanceId.clear();
        accessoriesByParentInstanceId.clear();
    }

    /** Clean-up all shades. */
    private void clearShades() {
        // An empty shade map returns early and sends no price notifications.
        if (shades.isEmpty()) {
            return;
        }
        for (Shade shade : shades.values()) {
            priceManager.configurables().notifyItemRemoved(shade);
            currentOptionables.remove(shade);
        }
        shades.clear();
        shadesByParentInstanceId.clear();
    }

    /** Return {@code true} if the given modelable has an anchor model. */
    private boolean hasAnchor(Modelable tip) {
        for (Document document : tip.models()) {
            if (document.fileType().equals("anchor")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove an accessory from the state maps.
     *
     * @param replacement Is passed to the configuration listener.
     */
    private void removeAccessory(Accessory removedAccessory, Accessory replacement) {
        accessories.remove(removedAccessory.relationship());
        accessoriesByInstanceId.remove(removedAccessory.relationship().id());
        List<Accessory> childAccessories = accessoriesByParentInstanceId.get((removedAccessory.relationship()
                .location()
                .parentId));
        // A missing parent list is tolerated, so removing an accessory that was never indexed
        // under its parent does not fail.
        if (childAccessories != null) {
            childAccessories.remove(removedAccessory);
            // A parent whose last child is removed loses its entry, so a missing list and an empty
            // one mean the same thing to readers.
            if (childAccessories.isEmpty()) {
                accessoriesByParentInstanceId.remove(removedAccessory.relationship().location().parentId);
            }
        }
        currentOptionables.remove(removedAccessory);
        if (configurationListener != null) {
            configurationListener.onAccessoryRemoved(this, removedAccessory, replacement);
        }
    }

    // ........................................................................................................ //
    // STATE ACCESSORS                                                                                          //
    // ........................................................................................................ //

    /** Access the related {@link Furniture}. */
    public Furniture furniture() {
        return furniture;
    }

    /** Return {@code true} if this {@link Configuration} has a collection. */
    public boolean hasCollection() {
        return collection().isPresent();
    }

    /**
     * @param fromPredefinedProject if {@code true}, we'll return the original furniture from the predefined project if
     *            any.
     */
    public Furniture furniture(boolean fromPredefinedProject) {
        // The predefined project's origin is returned only when one is set; otherwise this falls
        // back to the regular furniture, which may itself be null.
        return fromPredefinedProject && predefinedProjectOrigin != null ? predefinedProjectOrigin : furniture;
    }

    /** Return {@code true} if we have a loaded {@link Furniture} attached. */
    public boolean hasFurniture() {
        return furniture != null;
    }

    /** Return {@code true} if we have a {@link ParametricInformation} attached. */
    public boolean hasParametricInformation() {
        return parametricInformation.isPresent();
    }

    /** @see #parametricInformation */
    public ParametricInformation parametricInformation() {
        return parametricInformation.get();
    }

    /** Access the related {@link Structure}. */
    public Structure structure() {
        return structure;
    }

    /** Return {@code true} if the in-app configurator is enabled for this configuration. */
    public boolean useInAppConfig() {
        // The in-app configurator is never used for modular furniture, whatever the global
        // setting.
        return !(furniture != null && furniture.isModular)
                && ModelConfiguration.enableConfiguratorInAppConfig;
    }

    /** Return {@code true} if a predefined project is attached and loaded. */
    public final boolean hasLoadedPredefinedProject() {
        return predefinedProject != null
                && predefinedProject.isProjectLoaded();
    }

    /** Set the predefined project of this config. */
    public void setPredefinedProject(PredefinedProject predefinedProject) {
        this.predefinedProject = predefinedProject;
    }

    public PredefinedProject predefinedProject() {
        return predefinedProject;
    }

    /** Return {@code true} if the structure is a room. */
    public boolean isRoom() {
        return structure != null && structure.isRoom();
    }

    /** Return {@code true} if the structure is parametric. */
    public boolean isParametric() {
        return structure != null && structure.isParametric();
    }

    /** Return {@code true} if we have an ecolix price linked to the current theme. */
    public boolean hasEcolixPrice() {
        // The ecolix lookup runs only after the theme is known to be present.
        return themeInstance.theme().isPresent()
                && ecolixOptionnableManager.linkedPrice(themeInstance.theme().get()) != null;
    }

    /** Return {@code true} if part-linked prices must be ignored for the given type. */
    public boolean ignorePartPrices(ModelType target) {
        switch (target) {
            case shade:
                // Part prices on shades are dropped when the theme is priced or an ecolix price
                // applies.
                return themeInstance.hasThemeWithPrice() || hasEcolixPrice();
            case accessory:
                return assemblyThemeInstance.hasThemeWithPrice();
            default:
                return false;
        }
    }

    /** @return true if we must only display ecolix prices for the part */
    public boolean ignoreThemePrices(ModelType target) {
        if (target == ModelType.shade) {
            return hasEcolixPrice();
        }
        return false;
    }

    // ------------------------------------------------------------------------
    // STATE ACCESSORS - ACCESSORIES
    // ------------------------------------------------------------------------

    /** Access the map of all displayed {@link Accessory}. */
    public Map<PartInstance, Accessory> accessories() {
        return accessories;
    }

    /** Access all accessory children of a given parent instance ID. */
    public List<Accessory> accessoriesOnParent(long parentInstanceId) {
        // A parent with no entry gets an empty list that cannot be modified. When an entry exists,
        // the live list is returned and later additions show up in it.
        List<Accessory> children = accessoriesByParentInstanceId.get(parentInstanceId);
        if (children == null) {
            return Collections.emptyList();
        } else {
            return children;
        }
    }

    /** Access all accessory children of a given parent instance on a list of target anchors. */
    public List<Accessory> accessoriesOnLocation(long parentInstanceId, List<PartInstance.PartTarget> targets) {
        Collection<Accessory> children = accessoriesByParentInstanceId.get(parentInstanceId);
        List<Accessory> relevants = new ArrayList<>();
        if (children == null) {
            return relevants;
        }

        for (Accessory accessory : children) {
            // Only the accessory's first target, taken as an anchor, is matched against the given
            // targets.
            if (targets.contains(accessory.relationship().location().firstTargetAsAnchor())) {
                relevants.add(accessory);
            }
        }
        return relevants;
    }

    /** Access an accessory placed on the parent and location. */
    public final Optional<Accessory> accessoryOnParentAndLocation(long parentInstanceId, long targetID) {
        for (Accessory accessory : accessoriesOnParent(parentInstanceId)) {
            // Returns the first match by compatibility target ID; order follows the parent's child
            // list.
            if (accessory.relationship().compatibility().targetId == targetID) {
                return Optional.of(accessory);
            }
        }
        return Optional.<Accessory>absent();
    }

    /** Access an accessory by its instance ID. */
    public Optional<Accessory> accessoryForInstanceId(long instanceId) {
        return Optional.fromNullable(accessoriesByInstanceId.get(instanceId));
    }

    // ------------------------------------------------------------------------
    // STATE ACCESSORS - SHADES
    // ------------------------------------------------------------------------

    /** Access the map of all displayed {@link Shade}. */
    public Map<PartInstance, Shade> shades() {
        return shades;
    }

    /** Access the shades children of a given parent instance ID. */
    public List<Shade> shadesOnParent(long parentInstanceId) {
        List<Shade> children = shadesByParentInstanceId.get(parentInstanceId);
        if (children == null) {
            return Collections.emptyList();
        } else {
            return children;
        }
    }

    /** Access a shade stored on the parent and location. */
    public final Optional<Shade> shadeOnParentAndZone(long parentInstanceId, long zoneId) {
        for (Shade shade : shadesOnParent(parentInstanceId)) {
            if (shade.relationship().compatibility().targetId == zoneId) {
                return Optional.of(shade);
            }
        }
        return Optional.<Shade>absent();
    }

    public Map<Long, List<Shade>> shadesByParentId() {
        return shadesByParentInstanceId;
    }

    // ------------------------------------------------------------------------
    // PRICES & ORDER
    // ------------------------------------------------------------------------

    /** @return the {@link ConfigurationPrices} attached to this config. */
    public final ConfigurationPrices prices() {
        return priceManager;
    }

    /** Return {@code true} if the price of this furniture should be displayed. See {@link #displayPrice(boolean)}. */
    public boolean displayPrice() {
        return displayPrice(false);
    }

    /**
     * Return {@code true} if the price should be displayed.
     *
     * @param interactiveCheck {@code true} if the check should take into account the
     *            {@link Furniture#displayPrice()}, otherwise the price must be positive.
     * @return {@code true} if the price should be displayed.
     */
    public boolean displayPrice(boolean interactiveCheck) {
        return interactiveCheck
                ? !(!hasFurniture() || !furniture().displayPrice())
                : price().compareTo(BigDecimal.ZERO) > 0;
    }

    // ------------------------------------------------------------------------
    // THEMES & COLLECTION
    // ------------------------------------------------------------------------

    /** Access the assembly theme manager of this configuration. */
    public final AssemblyThemeInstance assemblyThemeInstance() {
        return assemblyThemeInstance;
    }

    /** Access the central theme manager of this configuration. */
    public final ThemeInstance themeInstance() {
        return themeInstance;
    }

    /** Access the manager of all ecolix reference data in this config. */
    public final EcolixOptionnableManager ecolix() {
        return ecolixOptionnableManager;
    }

    /** @return the collection from the furniture or predefined project */
    public Optional<FCollection> collection() {
        // A predefined project's collection takes precedence over the furniture's own.
        if (predefinedProjectOrigin != null && predefinedProjectOrigin.hasCollection()) {
            return predefinedProjectOrigin.collection();
        } else if (furniture != null && furniture.hasCollection()) {
            return furniture.collection();
        }
        return Optional.<FCollection>absent();
    }

    // ------------------------------------------------------------------------
    // DELEGATED METHODS TO FURNITURE
    // ------------------------------------------------------------------------

    /** @see Furniture#mainPhoto() */
    public Optional<String> mainPhoto() {
        if (predefinedProjectOrigin != null) {
            Optional<String> photoUri = predefinedProjectOrigin.mainPhoto();
            if (photoUri.isPresent()) {
                return photoUri;
            }
        }
        return furniture != null ? furniture.mainPhoto() : Optional.<String>absent();
    }

    /** @see Furniture#schematicPhoto() */
    public Optional<String> schematicPhoto() {
        if (predefinedProjectOrigin != null) {
            Optional<String> photoUri = predefinedProjectOrigin.schematicPhoto();
            if (photoUri.isPresent()) {
                return photoUri;
            }
        }
        return furniture != null ? furniture.schematicPhoto() : Optional.<String>absent();
    }

    /** @see Furniture#catalog() */
    public Catalog catalog() {
        return furniture == null ? null : furniture.catalog();
    }

    /**
     * @return the {@link Catalog} from the furniture
     * @throws IllegalStateException if it is missing
     */
    public Catalog requireCatalog() {
        Catalog catalog = catalog();
        if (catalog == null) {
            throw new IllegalStateException("Catalog is null !");
        }
        return catalog;
    }

    /**
     * @return "" if we cannot resolve
     * @see Furniture#name()
     */
    public final String name() {
        // A non-empty predefined project name wins over the furniture name; with neither, the
        // result is "".
        String name = predefinedProjectOrigin != null ? predefinedProjectOrigin.name() : "";
        if (name.isEmpty() && furniture != null) {
            name = furniture.name();
        }
        return name;
    }

    /**
     * @return "" if the furniture is {@code null}
     * @see Furniture#reference()
     */
    public final String reference() {
        if (hasFurniture()) {
            // In STRESSLESS mode a non-null reference from StresslessTextsUtils replaces the
            // furniture reference.
            if (Model.referencesMode() == ReferencesMode.STRESSLESS) {
                String stresslessReference =
                        StresslessTextsUtils.stresslessReference(this);
                if (stresslessReference != null) {
                    return stresslessReference;
                }
            }
            return furniture.reference();
        }
        return "";
    }

    /** Access the creation {@link Date} of the config. */
    public Date getCreationDate() {
        return creation_date;
    }

    /** Access the DB stored ID of the config. */
    public long getId() {
        return id;
    }

    // ------------------------------------------------------------------------
    // USED ACTIONS
    // ------------------------------------------------------------------------

    /** @return true if we can display this in cart and order. */
    public boolean canBeDisplayed() {
        return hasFurniture() && furniture.isDisplayable();
    }

    // ------------------------------------------------------------------------
    // CONFIG VALIDATION & LOCKING
    // ------------------------------------------------------------------------

    /** Return the static transformations of the furniture. */
    public Placement transformations() {
        return furnitureTransformations;
    }

    /** Return {@code true} if this furniture has remaining configurable options. */
    public final boolean isConfigurable() {
        // Furniture must be set; a null furniture throws here.
        if (furniture.accessoryConfig().equals(AccessoryConfig.MULTIPLE_ACCESSORIES)) {
            return true;
        }
        boolean anchorsConfigurable = furniture.accessoryConfig().isConfigurable;
        boolean shadesConfigurable = furniture.shadeConfig().isConfigurable;
        // Capacity allows one extra slot for the structure alongside the accessories.
        List<Modifiable> modifiables = new ArrayList<>(accessories.size() + 1 /* Structure */);
        if (structure != null) {
            modifiables.add(structure);
        }
        modifiables.addAll(accessories.values());
        for (Modifiable modifiable : modifiables) {
            // Free accessory anchors make the config configurable on their own. Free shade zones
            // count only with the in-app configurator or an anchor model on that part.
            if (anchorsConfigurable
                    && !modifiable.overridableTargets(ModifiableType.ACCESSORIES).isEmpty()) {
                return true;
            } else if (shadesConfigurable
                    && !modifiable.overridableTargets(ModifiableType.SHADES).isEmpty()) {
                if (useInAppConfig() || hasAnchor(modifiable)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ........................................................................................................ //
    // EQUALS, HASHCODE, TO STRING, COMPARE                                                                     //
    // ........................................................................................................ //

    @Override
    public boolean equals(Object object) {
        // The exact-class check keeps subclasses from comparing equal to a Configuration, which
        // keeps equals symmetric.
        if (object == null
                || object.getClass() != Configuration.class) {
            return false;
        } else if (object == this) {
            return true;
        }
        Configuration other = (Configuration) object;
        // Equality needs the same DB ID, creation date and transformations plus the same
        // configurer settings. Two similar configurations saved separately are therefore not
        // equal.
        return equalsNullSafe(id, other.id)
                && equalsNullSafe(creation_date, other.creation_date)
                && equalsNullSafe(furnitureTransformations, other.furnitureTransformations)
                && isSimilarTo(other);
    }

    @Override
    public int hashCode() {
        // Hashes furniture, parametric info, parts and themes as well as the fields
        // compared directly, matching the fields equals reaches through isSimilarTo.
        int hashCode = 0;
        hashCode = hashCombine(hashCode, id);
        hashCode = hashCombine(hashCode, creation_date);
        hashCode = hashCombine(hashCode, furnitureTransformations);
        hashCode = hashCombine(hashCode, furniture);
        hashCode = hashCombine(hashCode, parametricInformation);
        hashCode = hashCombine(hashCode, accessories);
        hashCode = hashCombine(hashCode, shades);
        hashCode = hashCombine(hashCode, themeInstance.theme());
        hashCode = hashCombine(hashCode, assemblyThemeInstance.theme());
        return hashCode;
    }

    @Override
    public String toString() {
        if (hasFurniture()) {
            return furniture.toString();
        } else {
            return "No furniture " + super.toString();
        }
    }

    /** Will sort by creation date then by ID. */
    @Override
    public int compareTo(Configuration other) {
        if (other == this) {
            return 0;
        }
        // Orders by creation date first; only configurations created at the same instant fall back
        // to the ID.
        int userCompare = compareNullSafe(creation_date, other.creation_date);
        return userCompare == 0
                ? compareNullSafe(id, other.id)
                : userCompare;
    }

    /** Actual copy code. */
    public void copyIn(Configuration copy) {
        // The target is cleared first, which unlinks its previous furniture and structure and
        // empties its maps, so no old parts survive in the copy.
        copy.clearAll();
        copy.wasCreatedFromConfigurationId = wasCreatedFromConfigurationId;
        copy.setInstanceId(instanceId);
        copy.setId(id);
        copy.setCreationDate(creation_date);
        copy.setTransformations(furnitureTransformations);
        // Furniture, structure and every part are copied rather than shared, because linking them
        // to the copy would relink shared instances away from this configuration.
        copy.setFurniture(furniture == null ? null : furniture.copy());
        copy.predefinedProjectOrigin = predefinedProjectOrigin == null ? null : predefinedProjectOrigin.copy();
        copy.setStructure(structure == null ? null : structure.copy());
        copy.setParametricInformation(parametricInformation);
        // The maps are already empty after clearAll; adding through addAccessory and addShade
        // rebuilds the secondary indexes, the optionable set and the price notifications.
        copy.clearAccessories();
        for (Entry<PartInstance, Accessory> entry : accessories.entrySet()) {
            copy.addAccessory(entry.getValue().copy());
        }
        copy.clearShades();
        if (!shades.isEmpty()) {
            for (Entry<PartInstance, Shade> entry : shades.entrySet()) {
                copy.addShade(entry.getValue().copy());
            }
        }
        // Themes are copied after the parts are added, so the copied themes can refer to the
        // copy's own parts.
        themeInstance.copyIn(copy.themeInstance, copy);
        assemblyThemeInstance.copyIn(copy.assemblyThemeInstance, copy);
        // Instance states are copied rather than shared, so changing one on the copy leaves the
        // original unchanged.
        for (Entry<Long, InstanceState> entry : instanceStates.entrySet()) {
            InstanceState state = copy.instanceState(entry.getKey());
            state.setOpaque(entry.getValue().isOpaque());
            state.setRotated(entry.getValue().isRotated());
        }
    }

    /** @return a copy. */
    public final Configuration copy() {
        Configuration copy = new Configuration();
        copyIn(copy);
        return copy;
    }

    /** Compare configurer settings, not metadata. */
    public boolean isSimilarTo(Configuration other) {
        if (other == this) {
            return true;
        } else if (!equalsNullSafe(furniture, other.furniture)) {
            return false;
        } else if (!equalsNullSafe(parametricInformation, other.parametricInformation)) {
            return false;
        } else if (!equalsNullSafe(shades, other.shades)) {
            return false;
        } else if (!equalsNullSafe(accessories, other.accessories)) {
            return false;
        }

        // Only the instance states of parents that hold shades are compared; states of parents
        // without shades do not affect similarity.
        for (PartInstance shadeInstance : shades.keySet()) {
            long parentInstanceId = shadeInstance.location().parentId;
            if (!equalsNullSafe(
                    instanceStates.get(parentInstanceId),
                    other.instanceStates.get(parentInstanceId))) {
                return false;
            }
        }

        if (!equalsNullSafe(themeInstance.theme(), other.themeInstance.theme())) {
            return false;
        } else if (!equalsNullSafe(assemblyThemeInstance.theme(), other.assemblyThemeInstance.theme())) {
            return false;
        }
        return true;
    }

    // ........................................................................................................ //
    // DATA ACCESSORS                                                                                           //
    // ........................................................................................................ //

    /** Access the instance ID of this configuration. */
    public final long instanceId() {
        return instanceId;
    }

    /** Access the current state of dynamic placement options, creating it if missing. */
    public final InstanceState instanceState(long instanceId) {
        InstanceState instanceState = instanceStates.get(instanceId);
        if (instanceState == null) {
            instanceState = new InstanceState();
            instanceStates.put(instanceId, instanceState);
        }
        return instanceState;
    }

    /** Return all modifiable parts of this configuration. */
    public List<Modifiable> allModifiables() {
        List<Modifiable> modifiables = new ArrayList<>();
        if (structure != null) {
            modifiables.add(structure);
        }
        modifiables.addAll(accessories.values());
        return modifiables;
    }

    /** Return all zones parent IDs. */
    public final List<Pair2<Long, Zone>> zonesAndParentIds() {
        return targetsAndParentIds(ModifiableType.SHADES);
    }

    /** Return all locations parent IDs. */
    public final List<Pair2<Long, AssemblyLocation>> locationsAndParentIds() {
        return targetsAndParentIds(ModifiableType.ACCESSORIES);
    }

    /** Return all base target parent IDs. */
    private <T extends BaseTarget> List<Pair2<Long, T>> targetsAndParentIds(ModifiableType type) {
        List<Pair2<Long, T>> toReturn = new ArrayList<>();
        if (structure != null) {
            for (BaseTarget target : structure.allTargets(type)) {
                // Structure targets are tagged with parent ID -1, the same value
                // modifiableForInstanceId maps back to the structure.
                toReturn.add(new Pair2<>(-1L, (T) target));
            }
        }
        for (Accessory accessory : accessories.values()) {
            // An accessory's instance ID serves as the parent ID of the targets it carries.
            long parentID = accessory.relationship().id();
            for (BaseTarget target : accessory.allTargets(type)) {
                toReturn.add(new Pair2<>(parentID, (T) target));
            }
        }
        return toReturn;
    }

    /** Return the current set of {@link Optionable} attached to this config. */
    public final Set<Optionable> currentOptionables() {
        return currentOptionables;
    }

    /** Return the price as Big Decimal.
     * @see Priceable#price()
     */
    @Override
    public BigDecimal price() {
        return prices().total();
    }

    /** Return the ecotax as {@link BigDecimal}.
     * @see Priceable#ecotax()
     */
    @Override
    public BigDecimal ecotax() {
        return prices().totalEcotax();
    }

    /** Return the price as {@link String}.
     * @see Priceable#priceAsString()
     */
    @Override
    public String priceAsString() {
        return prices().totalAsString();
    }

    /** Return the ecotax as {@link String}.
     * @see Priceable#ecotaxAsString()
     */
    @Override
    public String ecotaxAsString() {
        return prices().totalEcotaxAsString();
    }

    /** Return the target of the given instance, or {@code null} if its parent is missing. */
    public <T extends BaseTarget> T targetForInstance(PartInstance instance, ModifiableType targetType) {
        // Returns null when no modifiable matches the parent ID.
        Modifiable modifiable = modifiableForInstanceId(instance.location().parentId, false);
        return modifiable != null ? (T) modifiable.targets(targetType).get(instance.compatibility().targetId) : null;
    }

    /**
     * Return the applicable value of a target given its type of information.
     *
     * @param target The target to compute the value for.
     * @param parent The parent modifiable, or null for structure-linked values.
     * @param type Type of rendered information.
     */
    public final Object targetValueInternal(BaseTarget target, Accessory parent, OverrideType type) {
        boolean isShade = target.isZone();
        Object toReturn;
        // Default value
        switch (type) {
            case NAME:
                toReturn = target.rawName();
                break;
            case ROTATION_INCREMENT:
                // Only zones carry a rotation increment, so a non-shade target defaults to null
                // here.
                toReturn = isShade ? ((Zone) target).rawRotationIncrement() : null;
                break;
            case GUIDANCE:
                toReturn = target.rawGuidance().orNull();
                break;
            case CONFIG_TARGETS:
                toReturn = target.rawConfigTargets();
                break;
            case CONFIG_TARGET:
                toReturn = target.rawConfigTarget();
                break;
            default:
                throw new IllegalArgumentException("Unsupported override type " + type);
        }
        // Inheritance overriding
        BaseTargetOverride inheritedOverride = targetOverride(furniture, target, isShade);
        Object inheritedValue = null;
        if (inheritedOverride != null) {
            switch (type) {
                case NAME:
                    inheritedValue = inheritedOverride.name;
                    break;
                case ROTATION_INCREMENT:
                    inheritedValue = inheritedOverride.rotationIncrement;
                    break;
                case GUIDANCE:
                    inheritedValue = inheritedOverride.guidance;
                    break;
                case CONFIG_TARGETS:
                    inheritedValue = inheritedOverride.rawConfigTargets;
                    break;
                case CONFIG_TARGET:
                    inheritedValue = inheritedOverride.rawConfigTarget;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported override type " + type);
            }
        }
        Object value;
        // The parent accessory's own override is consulted when the furniture supplies no value,
        // or when the furniture's override flag for this kind of target is false. When the flag is
        // true and the furniture has a value, the furniture value wins.
        boolean inheritanceOverriding = isShade ? !furniture.overrideZoneRenaming : !furniture.overrideLocationRenaming;
        if (parent != null && (inheritedValue == null || inheritanceOverriding)) {
            BaseTargetOverride override = targetOverride(parent, target, isShade);
            Object overrideValue = null;
            if (override != null) {
                switch (type) {
                    case NAME:
                        overrideValue = override.name;
                        break;
                    case ROTATION_INCREMENT:
                        overrideValue = override.rotationIncrement;
                        break;
                    case GUIDANCE:
                        overrideValue = override.guidance;
                        break;
                    case CONFIG_TARGETS:
                        overrideValue = override.rawConfigTargets;
                        break;
                    case CONFIG_TARGET:
                        overrideValue = override.rawConfigTarget;
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported override type " + type);
                }
            }
            // Priority is parent override, then furniture override, then the target's raw value.
            // For example, if the furniture names the zone "A" and the parent names it "B" with
            // the flag false, the result is "B".
            value = overrideValue == null ? inheritedValue : overrideValue;
        } else {
            value = inheritedValue;
        }
        // Fall back to the target's own value when nothing overrides it
        return value == null ? toReturn : value;
    }

    /** @return the relevant {@link BaseTargetOverride} instance for the given targets and overrider. */
    private BaseTargetOverride targetOverride(TargetOverrider parent, BaseTarget target, boolean isShade) {
        ModifiableType type = isShade ? ModifiableType.SHADES : ModifiableType.ACCESSORIES;
        Pair2<ModifiableType, Long> key = new Pair2<>(type, target.id());
        return parent.targetOverrides().get(key);
    }

    /** @return the {@link Modifiable} attached to this instance. */
    public Modifiable modifiableForInstanceId(long instanceId, boolean alwaysStructure) {
        // The ID -1 denotes the structure unless alwaysStructure is true. In that case -1 is
        // looked up as an accessory ID and yields null, because no accessory is stored under it.
        return !alwaysStructure
                        && instanceId == -1
                ? structure
                : (Modifiable) accessoryForInstanceId(instanceId).orNull();
    }

    public boolean isBasePartInConfiguration(FurniturePart part) {
        switch (part.partType()) {
            case accessory:
                for (Accessory accessory : accessories.values()) {
                    // Matches by base part ID, so any placed instance of that part counts.
                    if (accessory.id() == part.id()) {
                        return true;
                    }
                }
                return false;
            case shade:
                for (Shade shade : shades.values()) {
                    if (shade.id() == part.id()) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /** Return {@code true} if the instance of the base part is currently placed on the config. */
    public boolean isPartInstanceInConfiguration(BasePart<?> part) {
        switch (part.partType()) {
            case accessory:
                // Requires the stored instance to be equal to the part, not just to share its
                // relationship; unsupported part types throw.
                return part.equals(accessories.get(part.relationship()));
            case shade:
                return part.equals(shades.get(part.relationship()));
            default:
                throw new IllegalArgumentException("Unsupporte type : " + part.partType());
        }
    }

    public final boolean contains(FurniturePart instance) {
        switch (instance.partType()) {
            case accessory:
                return instance.equals(accessories.get(instance.relationship()));
            case shade:
                return instance.equals(shades.get(instance.relationship()));
            default:
                return false;
        }
    }

    // ........................................................................................................ //
    // MUTATORS                                                                                                 //
    // ........................................................................................................ //

    public void setId(long id) {
        this.id = id;
    }

    /** @see #instanceId */
    public final void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    /** Set the {@link Furniture}. */
    public void setFurniture(Furniture furniture) {
        // The old furniture is unlinked and removed from the optionables before the new one is
        // linked, so only the current furniture is tracked.
        if (this.furniture != null) {
            this.furniture.linkTo((Configuration) null);
            currentOptionables.remove(this.furniture);
        }
        this.furniture = furniture;
        if (this.furniture != null) {
            this.furniture.linkTo(this);
            currentOptionables.add(this.furniture);
        }
    }

    /** Set the {@link ParametricInformation}. */
    public void setParametricInformation(Optional<ParametricInformation> parametricInformation) {
        this.parametricInformation = parametricInformation;
    }

    /** Set the {@link Structure}. */
    public void setStructure(Structure structure) {
        if (this.structure != null) {
            this.structure.linkTo((Configuration) null);
        }
        this.structure = structure;
        if (this.structure != null) {
            this.structure.linkTo(this);
        }
    }

    /** Apply transformations. */
    public void setTransformations(Placement transformations) {
        // Values are copied into the final placement, so later changes to the argument do not
        // affect this configuration.
        this.furnitureTransformations.copyFrom(transformations);
    }

    /** Set the creation {@link Date}. */
    public void setCreationDate(Date creationDate) {
        this.creation_date = creationDate;
    }

    public final Float rotationOffset(Shade shade) {
        // Creates and stores an InstanceState for the parent if none exists yet, so this read can
        // add an entry to instanceStates.
        InstanceState instanceState = instanceState(shade.relationship().location().parentId);
        // A rotated parent forces a 90 degree offset and ignores the shade's own offset. A shade
        // with no offset gets 0.
        return instanceState.isRotated()
                ? 90f
                : (shade.rotationOffset == null ? 0f : shade.rotationOffset);
    }

    // ........................................................................................................ //
    // PART INSTANCE ADDITION REMOVAL                                                                           //
    // ........................................................................................................ //

    /** Store the given part, handling replacements and children computations. Return all relevant deletions. */
    public List<BasePart<?>> storeDisplayedPart(BasePart part) {
        switch (part.partType()) {
            case accessory:
                return storeDisplayedAccessory((Accessory) part);
            case shade:
                return storeDisplayedShade((Shade) part);
            default:
                throw new IllegalArgumentException("Unsupported part type " + part.partType());
        }
    }

    /** Store the given accessory, handling replacement and children computation. Return all relevant deletions. */
    public List<BasePart<?>> storeDisplayedAccessory(Accessory accessory) {
        List<BasePart<?>> deleted = new ArrayList<>();
        // Every accessory already on any of the new accessory's target anchors under the same
        // parent is removed with all its descendants before the new one is added. The new
        // accessory is passed as the replacement to the listener.
        for (Accessory existingAccessory :
                accessoriesOnLocation(
                        accessory.relationship().location().parentId,
                        accessory.relationship().location().targets)) {
            cleanAnchorConfiguration(existingAccessory.relationship().id(), deleted, accessory);
        }
        // Added only after the old occupants are gone, so the parent's child list never holds both
        // the old and the new accessory.
        addAccessory(accessory);
        return deleted;
    }

    /** Store the given shade, handling replacement. Return all relevant deletions. */
    public List<BasePart<?>> storeDisplayedShade(Shade shade) {
        List<BasePart<?>> deleted = new ArrayList<>();
        // Shades are keyed by their relationship, so a shade with an equal relationship is treated
        // as the one being replaced and reported as deleted.
        Shade existingShade = shades.get(shade.relationship());
        if (existingShade != null) {
            removeShade(existingShade);
            deleted.add(existingShade);
        }
        addShade(shade);
        return deleted;
    }

    /** Remove the given shade. */
    public final void removeShade(Shade shade) {
        shades.remove(shade.relationship());
        List<Shade> childShades = shadesByParentInstanceId.get(shade.relationship().location().parentId);
        if (childShades != null) {
            childShades.remove(shade);
            if (childShades.isEmpty()) {
                shadesByParentInstanceId.remove(shade.relationship().location().parentId);
            }
        }
        priceManager.configurables().notifyItemRemoved(shade);
        currentOptionables.remove(shade);
    }

    /** Remove the given part and everything anchored on it, clearing its assembly theme target. Return all deletions. */
    public List<BasePart<?>> cleanAnchorConfiguration(BasePart<?> part) {
        List<BasePart<?>> deleted = new ArrayList<>();
        // Passing no replacement tells the listener these removals are plain deletions.
        cleanAnchorConfiguration(part.relationship().id(), deleted, null);
        // The assembly theme target is cleared only for the given part, not for the descendants
        // removed with it.
        assemblyThemeInstance().clearTarget(ModifiableType.ACCESSORIES, part.relationship());
        return deleted;
    }

    /** Clean-up accessory configuration from anchors on a given accessory instance ID, recursively. */
    private void cleanAnchorConfiguration(long accessoryInstanceId, List<BasePart<?>> deleted, Accessory replacement) {
        // Unknown instance IDs are ignored, which also makes a repeated call for an already
        // removed accessory a no-op.
        Accessory accessory = accessoriesByInstanceId.get(accessoryInstanceId);
        if (accessory == null) {
            return;
        }

        {
            List<Shade> shadesToRemove = new ArrayList<>();
            for (Entry<PartInstance, Shade> entry : shades.entrySet()) {
                if (entry.getKey().location().parentId == accessory.relationship().id()) {
                    shadesToRemove.add(entry.getValue());
                }
            }
            for (Shade shade : shadesToRemove) {
                removeShade(shade);
                deleted.add(shade);
            }
        }
        // Children are cleared depth-first before the accessory itself, so every descendant and
        // its shades land in the deleted list ahead of their parent.
        List<Accessory> children = accessoriesByParentInstanceId.get(accessoryInstanceId);
        if (children != null) {
            // Iterates over a copy because the recursive call removes each child from this same
            // list through removeAccessory; iterating the live list would fail or skip entries.
            for (Accessory child : Lists.newArrayList(children)) {
                cleanAnchorConfiguration(child.relationship().id(), deleted, replacement);
            }
        }

        removeAccessory(accessory, replacement);
        deleted.add(accessory);
    }
}
