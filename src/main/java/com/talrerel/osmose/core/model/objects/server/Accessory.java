package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.references.ReferencesMode;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.EcolixOptionnable;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.utils.StresslessTextsUtils;

import app.util.CommonUtils;
import app.util.Pair2;
import app.geometry.Color2;
import app.geometry.Placement;
import app.geometry.Vector32;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An accessory part, placed at the level of its location, with its own location and zone targets
 * and its male assembly locations.
 */
public class Accessory extends BasePart<Accessory>
		implements EcolixOptionnable, Modifiable, TargetOverrider
{
    /**
     * Location targets by id, used for the ACCESSORIES type; zones are used for the SHADES type.
     */
    public final Map<Long, BaseTarget> locations = new HashMap<>();
    public final Map<Long, BaseTarget> zones = new HashMap<>();

    /**
     * Target overrides by target type and target id
     */
    public final Map<Pair2<ModifiableType, Long>, BaseTargetOverride> targetOverrides = new HashMap<>();

    /**
     * The male assembly locations of this accessory.
     */
    public final List<AssemblyMaleLocation> maleLocations = new ArrayList<>();

    /**
     * Ecolix options by id
     */
    public final Map<Long, EcolixOption> ecolixOptions = new HashMap<>();

    /**
     * This field is final and updated in place by setTransformations, so a reference already
     * handed out stays current.
     */
    public final Placement transformations = new Placement(new Vector32(), new Color2());
    public final boolean isEcolixFurniture;
    public final boolean isModular;
    public final BigDecimal surface;
    public final ShadeOpacityStyle shadeOpacityStyle;
    public final ShadeRotationStyle shadeRotationStyle;
    public final VolumeCheckerData volumeCheckerData;
    public final BigDecimal x;
    public final BigDecimal y;
    public final BigDecimal z;
    public final boolean hasIncrementalAnchorId;

    public Accessory(AccessoryTempData tempData) {
        super(tempData);
        this.isEcolixFurniture = tempData.isEcolixFurniture;
        this.isModular = tempData.isModular;
        this.surface = tempData.surface;
        this.shadeOpacityStyle = tempData.shadeOpacityStyle;
        this.shadeRotationStyle = tempData.shadeRotationStyle;
        this.volumeCheckerData = new VolumeCheckerData(tempData.volumeCheckerTempData);
        this.hasIncrementalAnchorId = tempData.hasIncrementalAnchorId;
        this.x = tempData.x;
        this.y = tempData.y;
        this.z = tempData.z;
    }

    /**
     * @param locations The candidate locations
     * @return The candidate locations compatible with the male locations of this accessory.
     */
    public final List<AssemblyLocation> allCompatibleLocations(Collection<AssemblyLocation> locations) {
        // The result joins the matches of every male location. A location matched by several male
        // locations appears once per match.
        List<AssemblyLocation> compatibleLocations = Lists.newArrayListWithCapacity(2);
        for (AssemblyMaleLocation maleLocation : maleLocations) {
            compatibleLocations.addAll(maleLocation.allCompatibleLocations(locations));
        }
        return compatibleLocations;
    }

    /**
     * @return Locations or zones depending on the {@code type} option. May return an empty but non-null collection.
     */
    @Override
    public <T extends BaseTarget> Collection<T> allTargets(ModifiableType type) {
        // Returns live views of the maps' values. Any other type gives an immutable empty list.
        switch (type) {
            case SHADES:
                return (Collection<T>) zones.values();
            case ACCESSORIES:
                return (Collection<T>) locations.values();
            default:
                return Collections.emptyList();
        }
    }

    /**
     * @param allLocations      The candidate locations
     * @param avoid             The location passed on to the male locations' evaluation
     * @param returnIncomplete  If false, only a perfect match is returned.
     * @return The first of the best compatible locations, or null if there is none.
     */
    public final AssemblyLocation bestCompatibleLocation(Collection<AssemblyLocation> allLocations,
                                                    Optional<AssemblyLocation> avoid,
                                                    boolean returnIncomplete) {
        final List<AssemblyLocation> bestLocations = bestCompatibleLocations(allLocations, avoid, returnIncomplete);
        return bestLocations.isEmpty() ? null : bestLocations.get(0);
    }

    /**
     * Evaluates every male location against the candidate locations and keeps the locations with the
     * highest compatibility score; locations of male locations with the same score are merged.
     *
     * @param locations        The candidate locations
     * @param avoid            The location passed on to the male locations' evaluation
     * @param returnIncomplete If false, the result is emptied unless the best score is a perfect match (1).
     * @return The compatible locations with the best score.
     */
    public final List<AssemblyLocation> bestCompatibleLocations(Collection<AssemblyLocation> locations,
                                                           Optional<AssemblyLocation> avoid,
                                                           boolean returnIncomplete) {
        // For example, male locations scoring 0.5 with {A}, 0.8 with {B} and 0.8 with {C} give [B,
        // C] at strength 0.8. If returnIncomplete is false, that result is then cleared because
        // 0.8 is not 1.
        List<AssemblyLocation> compatibleLocations = new ArrayList<>();
        double compatibilityStrength = 0.0;
        for (AssemblyMaleLocation maleLocation : maleLocations) {
            Pair2<List<AssemblyLocation>, Double> maleLocationEvaluation = maleLocation.bestCompatibleLocations(locations, avoid);
            // The received list of locations is not empty.
            if (!maleLocationEvaluation.first.isEmpty()) {
                // The first non-empty result is always taken, whatever its score. After that, only
                // an equal or higher score changes the list.
                if (compatibleLocations.isEmpty() ||
                        maleLocationEvaluation.second >= compatibilityStrength) {
                    if (Double.compare(maleLocationEvaluation.second, compatibilityStrength) == 0) {
                        // The compatibility index is the same: we append the list of available locations.
                        compatibleLocations.addAll(maleLocationEvaluation.first);
                    } else {
                        // The previous compatibility index was worse than the new one.
                        compatibleLocations = maleLocationEvaluation.first;
                        compatibilityStrength = maleLocationEvaluation.second;
                    }
                }
            }
        }
        // The score must be exactly 1 to count as perfect.
        if (!returnIncomplete && Double.compare(compatibilityStrength, 1) != 0)
            // The best evaluation available is not perfect.
            compatibleLocations.clear();
        return compatibleLocations;
    }

    @Override
    public Optional<Long> containerId(ModifiableType type) {
        // An accessory that is not linked to a configuration has no container.
        if (configuration() == null)
            return Optional.absent();
        switch (type) {
            case SHADES:
                return configuration().furniture().getDressingId();
            case ACCESSORIES:
                return configuration().furniture().assemblyId();
            default:
                return Optional.absent();
        }
    }

    @Override
    public Map<Long, EcolixOption> ecolixOptions() {
        return ecolixOptions;
    }

    /**
     * @param configuration Holds shades already applied in this configuration
     * @return The zones of this accessory on which no shade of the configuration is applied.
     */
    public final Collection<Zone> emptyZones(Configuration configuration) {
        final Map<Long, Zone> emptyZones = new HashMap<>();
        // Zones are keyed by id so that the zones already covered by shades can be removed by
        // target id.
        for (BaseTarget zone : zones()) {
            emptyZones.put(zone.id(), (Zone) zone);
        }

        // A zone counts as occupied when a shade on this accessory's relationship targets that
        // zone's id.
        for (Shade shade : configuration.shadesOnParent(this.relationship().id())) {
            emptyZones.remove(shade.relationship().compatibility().targetId);
        }
        return emptyZones.values();
    }

    /**
     * @param type        The type of targets to return (a location or a zone)
     * @param shadeTypes  The allowed shade types for the returned targets.
     * @return The targets of the given type, filtered by {@code shadeTypes}.
     */
    @Override
    public <T extends BaseTarget> Collection<T> filteredTargets(ModifiableType type, String... shadeTypes) {
        switch (type) {
            case SHADES:
                return BaseTarget.targets((Map) zones, shadeTypes);
            case ACCESSORIES:
                return BaseTarget.targets((Map) locations, shadeTypes);
            default:
                return Collections.emptyList();
        }
    }

    @Override
    public Pair2<String, Long> getFileableInfoInternal() {
        return new Pair2<>("accessory", id());
    }

    public final List<AssemblyMaleLocation> getMaleLocations() {
        return maleLocations;
    }

    public boolean hasIncrementalAnchorId() {
        return hasIncrementalAnchorId;
    }

    public boolean hasShades() {
        return !overridableTargets(ModifiableType.SHADES).isEmpty();
    }

    @Override
    public long idAsParent() {
        return relationship().id();
    }

    @Override
    public boolean isCompatible() {
        return isEcolixFurniture();
    }

    public final boolean isEcolixFurniture() {
        return isEcolixFurniture;
    }

    /**
     * Accessories are visible only when they are displayed in the recap.
     */
    @Override
    public boolean isUserVisible() {
        // This global setting applies to every accessory, not to this instance alone.
        return ModelConfiguration.displayAccessoriesInRecap;
    }

    @Override
    public long level() {
        return relationship().location().level;
    }

    @Override
    public ModifiableType modifiableType() {
        return ModifiableType.ACCESSORIES;
    }

    @Override
    public String nameWithCategories() {
        return name();
    }

    @Override
    public void onConfigurationLinked(Configuration configuration) {
        super.onConfigurationLinked(configuration);
        // The ecolix data is told about the accessory after the base linking.
        // onConfigurationUnlinked mirrors this order.
        configuration.ecolix().notifyItemAdded(this);
    }

    @Override
    public void onConfigurationUnlinked(Configuration configuration) {
        super.onConfigurationUnlinked(configuration);
        configuration.ecolix().notifyItemRemoved(this);
    }

    @Override
    public <T extends BaseTarget> Collection<T> overridableTargets(ModifiableType type, String... shadeTypes) {
        switch (type) {
            case SHADES:
                return BaseTarget.overridableTargets((Map) zones, shadeTypes);
            case ACCESSORIES:
                return BaseTarget.overridableTargets((Map) locations, shadeTypes);
            default:
                return Collections.emptyList();
        }
    }

    @Override
    public Optional<AssemblyLocation> parentLocation() {
        return parentTarget();
    }

    @Override
    public ModelType partType() {
        return ModelType.accessory;
    }

    @Override
    public Optional<BigDecimal> rawEcotax() {
        final BigDecimal defaultEcotax = super.rawEcotax().orNull();
        // The base ecotax is used as given unless a configuration is linked, in which case ecolix
        // can adjust it.
        final BigDecimal result = (configuration() != null) ? configuration().ecolix().ecotaxOf(this, defaultEcotax) : defaultEcotax;
        return Optional.fromNullable(result);
    }

    @Override
    public Optional<BigDecimal> rawPrice(boolean forItemSheetOrReport) {
        BigDecimal defaultPrice = super.rawPrice(forItemSheetOrReport).orNull();
        // The same rule applies to price: ecolix can adjust it only when a configuration is
        // linked.
        BigDecimal newPrice = configuration() != null ? configuration().ecolix().priceOf(this, defaultPrice)
                : defaultPrice;
        return Optional.fromNullable(newPrice);
    }

    @Override
    public String reference() {
        // In STRESSLESS mode a non-null stressless reference takes precedence and skips the ecolix
        // adjustment. Otherwise the normal reference is used, and ecolix can adjust it.
        if (Model.referencesMode() == ReferencesMode.STRESSLESS) {
            String stresslessReference = StresslessTextsUtils.stresslessReference(this);
            if (stresslessReference != null)
                return stresslessReference;
        }

        final String normalRef = super.reference();
        return configuration() != null ? configuration().ecolix().referenceOf(this, normalRef) : normalRef;
    }

    public final void setTransformations(Placement transformations) {
        this.transformations.copyFrom(transformations);
    }

    @Override
    public ShadeOpacityStyle shadeOpacityStyle() {
        return shadeOpacityStyle;
    }

    @Override
    public ShadeRotationStyle shadeRotationStyle() {
        return shadeRotationStyle;
    }

    @Override
    public SortingOrder sortingOrder(ItemSorting itemSorting) {
        return itemSorting.accessories;
    }

    @Override
    public Optional<BigDecimal> surface() {
        return Optional.fromNullable(surface);
    }

    @Override
    public Map<Pair2<ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
        return targetOverrides;
    }

    @Override
    public <T extends BaseTarget> Map<Long, T> targets(ModifiableType type) {
        // Returns the internal maps themselves, so changes made by callers affect this accessory.
        // Any other type gives an immutable empty map.
        switch (type) {
            case SHADES:
                return (Map<Long, T>) zones;
            case ACCESSORIES:
                return (Map<Long, T>) locations;
            default:
                return Collections.emptyMap();
        }
    }

    public final Placement transformations() {
        return transformations;
    }

    public final VolumeCheckerData volumeCheckerData() {
        return volumeCheckerData;
    }

	public static class AccessoryTempData extends PartTempData {
		public boolean isEcolixFurniture;
		public boolean isModular;
		public BigDecimal surface;
		public ShadeOpacityStyle shadeOpacityStyle;
		public ShadeRotationStyle shadeRotationStyle;
		public final VolumeCheckerData.VolumeCheckerDataTempData volumeCheckerTempData = new VolumeCheckerData.VolumeCheckerDataTempData();
		public boolean hasIncrementalAnchorId;
		public BigDecimal x;
		public BigDecimal y;
		public BigDecimal z;

		@Override
		public final void initAsEmpty() {
			super.initAsEmpty();
			this.isEcolixFurniture = false;
			this.surface = BigDecimal.ZERO;
			this.shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
			this.shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
			this.hasIncrementalAnchorId = false;
			this.isModular = false;
			// These are the defaults for an empty accessory: nothing is enabled, the styles are
			// deactivated, and the surface and coordinates are zero.
			this.x = this.y = this.z = BigDecimal.ZERO;
		}
	}

    public BigDecimal x() {
        return x;
    }

    public BigDecimal y() {
        return y;
    }

    public BigDecimal z() {
        return z;
    }

    @Override
    public Collection<Zone> zones() {
        return allTargets(ModifiableType.SHADES);
    }

    public static class Comparator implements java.util.Comparator<Accessory> {

        @Override
        public int compare(Accessory part1, Accessory part2) {
            // Orders accessories only by the level of their location, so accessories on the same
            // level compare as equal.
            return CommonUtils.compareNullSafe(part1.relationship().location().level,
                    part2.relationship().location().level);
        }
    }

    @Override
    public final Accessory copy() {
        return copy(relationship());
    }

    @Override
    public Accessory copyWithoutRuntimeInfo(PartInstance relationship) {
        return copy(relationship);
    }

    /**
     * @return A new {@link Accessory} instance with the same fields, linked to {@code relationship}.
     */
    public final Accessory copy(PartInstance relationship) {
    	// Scalar fields are copied through the temp data and the constructor. The collections are
    	// copied afterwards.
    	final AccessoryTempData tempData = new AccessoryTempData();
    	this.fillTempData(tempData, relationship);
    	tempData.isEcolixFurniture = this.isEcolixFurniture;
    	tempData.isModular = this.isModular;
    	tempData.surface = this.surface;
    	tempData.shadeOpacityStyle = this.shadeOpacityStyle;
    	tempData.shadeRotationStyle = this.shadeRotationStyle;
    	tempData.volumeCheckerTempData.mergeWith(this.volumeCheckerData);
    	tempData.hasIncrementalAnchorId = this.hasIncrementalAnchorId;
    	tempData.x = this.x;
    	tempData.y = this.y;
    	tempData.z = this.z;

        final Accessory copy = new Accessory(tempData);

        copyExtraInfoIn(copy);
        // Copies the placement into the copy's own instance instead of sharing this one.
        copy.setTransformations(this.transformations);
        // putAll copies the map entries, but the target, location, option and override objects are
        // shared with the original.
        copy.locations.putAll(this.locations);
        copy.zones.putAll(this.zones);
        copy.maleLocations.addAll(this.maleLocations);
        copy.ecolixOptions.putAll(this.ecolixOptions);
        copy.targetOverrides.putAll(this.targetOverrides);
        return copy;
    }

    @Override
    public int compareRuntimeInfo(BasePart other) {
        // Runtime info never makes two accessories differ.
        return 0;
    }
}
