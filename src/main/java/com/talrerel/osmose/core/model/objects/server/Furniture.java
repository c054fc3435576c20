/*
 * Represents one furniture catalog item and its runtime state. A mutable FurnitureTempData holder
 * is copied field by field into mostly final fields by the constructor. The constructor also
 * builds a collection stub, the parametric and volume-checker objects, and a default configuration
 * id rewritten to this item's internal reference. After construction, the mutable state is the
 * variant selection (available, current, default and pending), option item ids, the linked
 * Configuration and two lazily fetched configs. Price, ecotax, reference, name and url pass
 * through the OptionManager's selected option, and price, ecotax and reference also pass through
 * the linked configuration's ecolix component. copy() rebuilds a temp data from the fields, then
 * transfers the mutable state onto the new instance.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.util.AppUtils;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier;
import com.talrerel.osmose.core.model.interfaces.EcolixOptionnable;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.Priceable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableMultiple;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter;

import app.util.CommonUtils;
import app.util.Pair2;
import app.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most members are plain getters. The members that depend on linkedConfig return zero, null or
 * empty results while it is null, so an unlinked item (including a fresh copy) reports a price()
 * of zero.
 */
public class Furniture extends CategoryChild implements EcolixOptionnable, PhotoableMultiple, Optionable, Priceable, TargetOverrider {
    public final OptionManager                                            option;
    public final List<FurnitureDynamicField>                              dynamicFields;
    /**
     * Stays null until the first addOptionItemId call. copy() keeps the difference between null
     * and an empty set.
     */
    public       Set<Long>                                                optionItemIds;
    /**
     * Holds a variant id that should become current once a variant with that id arrives through
     * addVariant. It is cleared when that match happens.
     */
    public       Optional<Long>                                           pendingVariantId;
    /**
     * setCurrentVariant only accepts a variant already in availableVariants. addVariant and
     * resetDefaultVariant assign this field directly.
     */
    public       Optional<FurnitureVariant>                               currentVariant;
    /**
     * Set by addVariant to the most recently added variant whose isDefault() is true. A later
     * default variant replaces an earlier one.
     */
    public       Optional<FurnitureVariant>                               defaultVariant;
    public final List<FurnitureVariant>                                   availableVariants;
    public final Map<Long, EcolixOption>                                  ecolixOptions;
    /**
     * Keyed by the pair (modifiable type, id), so a second override for the same pair replaces the
     * first.
     */
    public final Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides;
    /**
     * Null while the item is unlinked. Change it through linkTo so the configuration's ecolix
     * component is told of additions and removals.
     */
    public       Configuration                                            linkedConfig;
    /**
     * Lazy cache filled by shadeConfig(). Null means it has not been resolved yet.
     */
    public       ShadeConfig                                              shadeConfig;
    /**
     * Lazy cache filled by accessoryConfig(). Null means it has not been fetched yet.
     */
    public       AccessoryConfig                                          accessoryConfig;
    public final List<Photo>                                              photos;
    public final String                                                   reference;
    public final String                                                   internalReference;
    public final Optional<String>                                         shortDescription;
    public final Optional<String>                                         description;
    public final String                                                   url;
    public final int                                                      commentsNumber;
    public final float                                                    popularity;
    public final Long                                                     structureId;
    public final Long                                                     predefinedProjectId;
    public final Optional<Long>                                           dressingId;
    public final Optional<Long>                                           defaultThemeId;
    public final Optional<Long>                                           defaultShadeCategoryId;
    public final Optional<Long>                                           assemblyId;
    public       Optional<FCollection>                                    collection;
    public final BigDecimal                                               price;
    public final BigDecimal                                               ecotax;
    public final Optional<String>                                         symbols;
    public final BigDecimal                                               x;
    public final BigDecimal                                               y;
    public final BigDecimal                                               z;
    public final BigDecimal                                               xOverall;
    public final BigDecimal                                               yOverall;
    public final BigDecimal                                               zOverall;
    public final BigDecimal                                               leftExcess;
    public final BigDecimal                                               frontExcess;
    public final BigDecimal                                               upExcess;
    public final BigDecimal                                               diameter;
    public final BigDecimal                                               volume;
    public final BigDecimal                                               weight;
    public final BigDecimal                                               maxLoad;
    public final Optional<String>                                         size;
    public final Optional<String>                                         materials;
    public final Optional<String>                                         color;
    public final Optional<String>                                         providerName;
    public final Optional<String>                                         family;
    public final Optional<String>                                         subfamily;

    public final boolean                                                displayThemes;
    public final Optional<Integer>                                      parcelCount;
    public final ParametricConfiguration                                parametricConfiguration;
    public final VolumeCheckerWorkspace                                 volumeCheckerWorkspace;
    public final FurnitureClassifier                                    classifier;
    public final CollisionStatus                                        collisionStatus;
    /**
     * Raw flag copied from the temp data. displayPrice() computes the effective decision from
     * other inputs and does not read this flag.
     */
    public final boolean                                                originalDisplayPrice;
    public final boolean                                                isDisplayable;
    public final boolean                                                isRoom;
    public final boolean                                                overrideLocationRenaming;
    public final boolean                                                overrideZoneRenaming;
    /**
     * Either the temp data's id with its product reference replaced by internalReference, or null
     * when there was none or it could not be parsed.
     */
    public final String                                                 defaultConfigId;
    public final boolean                                                isModular;
    /**
     * Computed in the constructor rather than copied, so copy() re-derives it from
     * predefinedProjectId and isRoom.
     */
    public final boolean                                                canBeAddedToCart;

    public Furniture(final FurnitureTempData furnitureTempData) {
        // Common category-child data comes from the same holder, tagged as the FURNITURE child
        // type.
        super(ChildType.FURNITURE, furnitureTempData);
        option = new OptionManager(this);
        dynamicFields = new ArrayList<FurnitureDynamicField>();
        pendingVariantId = Optional.absent();
        currentVariant = Optional.absent();
        defaultVariant = Optional.absent();
        availableVariants = new ArrayList<FurnitureVariant>();
        ecolixOptions = new HashMap<Long, EcolixOption>();
        targetOverrides = new HashMap<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride>();
        photos = new ArrayList<Photo>();
        reference = furnitureTempData.reference;
        internalReference = furnitureTempData.internalReference;
        shortDescription = furnitureTempData.shortDescription;
        description = furnitureTempData.description;
        url = furnitureTempData.url;
        commentsNumber = furnitureTempData.commentsNumber;
        popularity = furnitureTempData.popularity;

        structureId = furnitureTempData.structureId;
        predefinedProjectId = furnitureTempData.predefinedProjectId;
        dressingId = furnitureTempData.dressingId;
        defaultThemeId = furnitureTempData.defaultThemeId;
        defaultShadeCategoryId = furnitureTempData.defaultShadeCategoryId;

        assemblyId = furnitureTempData.assemblyId;
        // Only the id is known here, so the FCollection is a stub built from a CollectionTempData
        // holding just that id. copy() passes an absent id and then attaches the original
        // collection object instead.
        if (furnitureTempData.collectionId.isPresent()) {
            FCollection.CollectionTempData collectionTempData = new FCollection.CollectionTempData();
            collectionTempData.id = furnitureTempData.collectionId.get();
            FCollection collection = new FCollection(collectionTempData);
            this.collection = Optional.of(collection);
        } else {
            collection = Optional.absent();
        }
        price = furnitureTempData.price;
        ecotax = furnitureTempData.ecotax;
        symbols = furnitureTempData.symbols;

        x = furnitureTempData.x;
        y = furnitureTempData.y;
        z = furnitureTempData.z;
        xOverall = furnitureTempData.xOverall;
        yOverall = furnitureTempData.yOverall;
        zOverall = furnitureTempData.zOverall;
        leftExcess = furnitureTempData.leftExcess;
        frontExcess = furnitureTempData.frontExcess;
        upExcess = furnitureTempData.upExcess;
        diameter = furnitureTempData.diameter;
        volume = furnitureTempData.volume;
        weight = furnitureTempData.weight;
        maxLoad = furnitureTempData.maxLoad;
        size = furnitureTempData.size;
        materials = furnitureTempData.materials;
        color = furnitureTempData.color;
        providerName = furnitureTempData.providerName;
        family = furnitureTempData.family;
        subfamily = furnitureTempData.subfamily;
        parcelCount = furnitureTempData.parcelCount;
        // The parametric configuration needs the catalog from the temp data in addition to its own
        // parametric data.
        parametricConfiguration = new ParametricConfiguration(furnitureTempData.parametricTempData, furnitureTempData.catalog);

        volumeCheckerWorkspace = new VolumeCheckerWorkspace(furnitureTempData.volumeCheckerTempData);
        classifier = furnitureTempData.classifier;

        // A flooring classifier forces NO_COLLISION whatever the temp data says. The temp data's
        // collisionStatus only applies to other classifiers. classifier must be non-null here.
        collisionStatus = classifier.isFlooring ? CollisionStatus.NO_COLLISION : furnitureTempData.collisionStatus;
        originalDisplayPrice = furnitureTempData.displayPrice;
        isRoom = furnitureTempData.isRoom;
        isDisplayable = furnitureTempData.isDisplayable;
        overrideLocationRenaming = furnitureTempData.overrideLocationRenaming;

        overrideZoneRenaming = furnitureTempData.overrideZoneRenaming;
        displayThemes = furnitureTempData.displayThemes;
        isModular = furnitureTempData.isModular;

        // The default configuration id may refer to another product reference: point it to this one
        String configId = furnitureTempData.defaultConfigId;
        // A null id stays null, and nothing is parsed.
        if (configId != null) {
            try {
                // Suppose readProductReference returns "R1" and internalReference is "R2". The
                // first "R1" in the id becomes "R2" and any later "R1" is left alone.
                // Pattern.quote and Matcher.quoteReplacement make both strings literal, so regex
                // metacharacters, '$' and backslashes inside references are not interpreted.
                String oldRef = ConfigurationConverter.readProductReference(configId);
                if (!oldRef.equals(internalReference)) {
                    configId = configId.replaceFirst(Pattern.quote(oldRef), Matcher.quoteReplacement(internalReference));
                }
            } catch (final Exception ignored) {
                configId = null;
            }
        }
        defaultConfigId = configId;
        // Only an item with no predefined project that is not a room can be added to the cart.
        canBeAddedToCart = predefinedProjectId == null && !isRoom;
    }

    /**
     * When the catalog's description tabs include PRESENTATION, the album starts at index 1,
     * otherwise at 0. If the list is too short, -1 means there is no album. For example, with
     * PRESENTATION and 1 photo, pos is 1, and 1 < 1 is false, so the result is -1. With 3 photos
     * the album is indexes 1 and 2.
     */
    private int albumStart() {
        int pos = catalog().getFurnitureDescriptionTabs().contains(FurnitureDescTabs.ServerTabs.PRESENTATION) ? 1 : 0;
        return pos < photos.size() ? pos : -1;
    }

    /**
     * Returns absent when pos is past the end of photos. Otherwise it returns the path or URL that
     * Model.files() resolves for the photo's document.
     */
    private Optional<String> photoAt(final int pos) {
        return photos.size() > pos ? Optional.of(Model.files().filePathOrUrl(photos.get(pos).asDocument())) : Optional.<String>absent();
    }

    /**
     * Fetched from the controller with this item's id and assemblyId on first use, then cached. A
     * null answer is not cached, so the next call asks again. copy() hands the cached value to the
     * copy.
     */
    public AccessoryConfig accessoryConfig() {
        if (accessoryConfig == null) {
            accessoryConfig = Model.controller().accessoryConfigFor(id(), assemblyId);
        }
        return accessoryConfig;
    }

    /**
     * The set is created on first use. Adding an id that is already present changes nothing.
     */
    @Override public void addOptionItemId(final long optionItemId) {
        if (optionItemIds == null) {
            optionItemIds = new HashSet<Long>();
        }
        optionItemIds.add(optionItemId);
    }

    /**
     * Appends the variant and then re-sorts by FurnitureVariant's natural order, so list order
     * does not follow arrival order. A variant added twice appears twice.
     */
    public void addVariant(final FurnitureVariant furnitureVariant) {
        availableVariants.add(furnitureVariant);
        Collections.sort(availableVariants);
        // The pending check runs before the default check. A variant matching the pending id
        // therefore becomes current even if a default variant was made current earlier.
        if (pendingVariantId.isPresent() && furnitureVariant.id() == pendingVariantId.get()) {
            currentVariant = Optional.of(furnitureVariant);
            pendingVariantId = Optional.absent();
        }
        // A default variant always becomes defaultVariant. It becomes current only when nothing is
        // current yet, so an earlier pending match or explicit selection is kept.
        if (furnitureVariant.isDefault()) {
            defaultVariant = Optional.of(furnitureVariant);
            if (!currentVariant.isPresent()) {
                currentVariant = Optional.of(furnitureVariant);
            }
        }
    }

    /**
     * Returns a subList view over photos rather than a new list. Structural changes to photos
     * after this call invalidate the view. With PRESENTATION and 3 photos, it holds photos 1 and
     * 2.
     */
    public List<Photo> albumPhotos() {
        if (!hasAlbum()) {
            return Collections.emptyList();
        } else {
            return photos().subList(albumStart(), photos().size());
        }
    }

    public Optional<Long> assemblyId() {
        return assemblyId;
    }

    public List<FurnitureVariant> availableVariants() {
        return availableVariants;
    }

    /**
     * Furniture never supplies a category string.
     */
    @Override public Optional<String> categoriesAsString() {
        return Optional.absent();
    }

    public final Optional<FCollection> collection() {
        return collection;
    }

    public final CollisionStatus collisionStatus() {
        return collisionStatus;
    }

    public final Optional<String> colors() {
        return color;
    }

    /**
     * @return The configuration to which this item is linked.
     */
    public final Configuration configuration() {
        // May be null when the item is not linked.
        return linkedConfig;
    }

    /**
     * Copies all the Furniture properties into a new Furniture.
     * @return a Furniture object, with this object's properties.
     */
    public final Furniture copy() {
        // Only the fields declared here are filled explicitly. prepareForCopy runs first on the
        // same holder.
        FurnitureTempData tempData = new FurnitureTempData();
        prepareForCopy(tempData);
        tempData.reference = reference;
        tempData.internalReference = internalReference;
        tempData.shortDescription = shortDescription;
        tempData.description = description;
        tempData.url = url;
        tempData.commentsNumber = commentsNumber;
        tempData.popularity = popularity;
        tempData.structureId = structureId;

        tempData.predefinedProjectId = predefinedProjectId;
        tempData.dressingId = dressingId;
        tempData.defaultThemeId = defaultThemeId;
        tempData.defaultShadeCategoryId = defaultShadeCategoryId;
        tempData.assemblyId = assemblyId;
        // Left absent so the copy's constructor does not build a new id-only stub. The original
        // FCollection object is attached after construction, and the copy shares it.
        tempData.collectionId = Optional.absent();
        tempData.price = price;
        tempData.ecotax = ecotax;
        tempData.symbols = symbols;
        tempData.x = x;
        tempData.y = y;
        tempData.z = z;
        tempData.xOverall = xOverall;
        tempData.yOverall = yOverall;
        tempData.zOverall = zOverall;
        tempData.leftExcess = leftExcess;
        tempData.frontExcess = frontExcess;
        tempData.upExcess = upExcess;
        tempData.diameter = diameter;
        tempData.volume = volume;
        tempData.weight = weight;
        tempData.maxLoad = maxLoad;
        tempData.size = size;
        tempData.materials = materials;
        tempData.color = color;
        tempData.providerName = providerName;
        tempData.family = family;
        tempData.subfamily = subfamily;
        tempData.parcelCount = parcelCount;

        // mergeWith fills the fresh holder's nested temp data from the live parametric and
        // volume-checker objects. Those nested holders are final and already created by the
        // FurnitureTempData constructor.
        tempData.parametricTempData.mergeWith(parametricConfiguration);
        tempData.volumeCheckerTempData.mergeWith(volumeCheckerWorkspace);
        tempData.collisionStatus = collisionStatus;
        tempData.classifier = classifier;
        tempData.displayPrice = originalDisplayPrice;
        tempData.isDisplayable = isDisplayable;
        tempData.isRoom = isRoom;
        tempData.overrideLocationRenaming = overrideLocationRenaming;
        tempData.overrideZoneRenaming = overrideZoneRenaming;

        tempData.displayThemes = displayThemes;
        tempData.isModular = isModular;
        // The already rewritten id passes through the constructor's rewrite a second time.
        tempData.defaultConfigId = defaultConfigId;
        Furniture furnitureCopy = new Furniture(tempData);
        if (hasCollection()) {
            furnitureCopy.setCollection(collection);
        }
        // This copy is shallow. The copy gets its own lists, maps and set, but the dynamic fields,
        // variants, photos, ecolix options and target overrides inside them are the same objects.
        furnitureCopy.dynamicFields().addAll(dynamicFields());
        if (optionItemIds == null) {
            furnitureCopy.optionItemIds = null;
        } else {
            furnitureCopy.optionItemIds = new HashSet<Long>(optionItemIds);
        }
        // Variants must be in place before setCurrentVariant on the next steps, because that
        // setter rejects a variant missing from availableVariants with IllegalArgumentException.
        furnitureCopy.availableVariants().clear();
        furnitureCopy.availableVariants().addAll(availableVariants);
        furnitureCopy.setCurrentVariant(currentVariant);
        // Assigned directly, so no membership check applies to the default variant.
        furnitureCopy.defaultVariant = defaultVariant;
        furnitureCopy.setPendingVariantId(pendingVariantId);
        furnitureCopy.photos().clear();
        furnitureCopy.photos().addAll(photos());
        furnitureCopy.shadeConfig = shadeConfig;
        furnitureCopy.accessoryConfig = accessoryConfig;
        // The selected option state is copied into the copy's own OptionManager. linkedConfig is
        // not transferred, so the copy starts unlinked.
        option.copyIn(furnitureCopy.optionManager());
        furnitureCopy.ecolixOptions().putAll(ecolixOptions);
        furnitureCopy.targetOverrides().putAll(targetOverrides);

        return furnitureCopy;
    }

    public Optional<FurnitureVariant> currentVariant() {
        return currentVariant;
    }

    /**
     * @return The default shade category of this Furniture.
     */
    public Optional<Long> defaultShadeCategoryId() {
        return defaultShadeCategoryId;
    }

    /**
     * @return The default theme of this Furniture.
     */
    public Optional<Long> defaultThemeId() {
        return defaultThemeId;
    }

    public Optional<String> description() {
        return description;
    }

    public int detailsCount() {
        // Counts each detail that is present, adding 1 each, then adds the number of dynamic
        // fields. For example, a non-empty reference(), x and y set, nothing else and 2 dynamic
        // fields gives 3 + 2 = 5. reference() is the option- and configuration-adjusted value.
        // url, descriptions, family and providerName are not counted.
        int result = 0;
        result += !reference().isEmpty()  ? 1 : 0;
        result += hasX() ? 1 : 0;
        result += hasY() ? 1 : 0;
        result += hasZ() ? 1 : 0;
        result += hasDiameter() ? 1 : 0;
        result += hasVolume() ? 1 : 0;
        result += hasWeight() ? 1 : 0;
        result += hasMaxLoad() ? 1 : 0;
        result += hasSymbols() ? 1 : 0;
        result += hasSize() ? 1 : 0;
        result += hasColors() ? 1 : 0;
        result += hasMaterials() ? 1 : 0;
        result += hasParcelCount() ? 1 : 0;
        return dynamicFields().size() + result;
    }

    public final String diameterAsString(final boolean shortTitle) {
        // Passes 2 as the last argument, where the x, y and z formatters pass 1.
        return catalog().measurementSystem().dimensionAsString(diameter, shortTitle, 2);
    }

    /**
     * Money values should ONLY be displayed if this method returns true.
     * @return False if :
     *     The item is a room
     *     or the corrected price display of the model is off for this item
     *     or the item has neither a price nor a linked configuration
     */
    public boolean displayPrice() {
        // Tests the raw price field rather than price(), which is zero when unlinked. An unlinked
        // item with a non-null base price can therefore still show prices, if it is not a room and
        // Model.correctedPriceDisplay allows it.
        return !isRoom() && Model.correctedPriceDisplay(this) && (price != null || configuration() != null);
    }

    public boolean displayPriceOriginalValue() {
        return originalDisplayPrice;
    }

    public final List<FurnitureDynamicField> dynamicFields() {
        return dynamicFields;
    }

    @Override public Map<Long, EcolixOption> ecolixOptions() {
        return ecolixOptions;
    }

    @Override public BigDecimal ecotax() {
        // Comes only from the linked configuration's furniture prices, and is zero when unlinked.
        // The ecotax field is read by rawEcotax, not here.
        return linkedConfig == null ? BigDecimal.ZERO : linkedConfig.prices().furniture().ecotax();
    }

    @Override public String ecotaxAsString() {
        // Returns null rather than an empty string when unlinked.
        return linkedConfig == null ? null : linkedConfig.prices().furniture().ecotaxAsString();
    }

    @Override public boolean equalsInternal(final CategoryChild categoryChild) {
        // The cast assumes the parent only calls this with another Furniture. Beyond the parent's
        // checks, equality depends only on the current variant Optional.
        final Furniture internal = (Furniture) categoryChild;
        return CommonUtils.equalsNullSafe(currentVariant, internal.currentVariant);
    }

    public final Optional<String> family() {
        return family;
    }

    /**
     * @return Currently selected variant, or empty if none is selected.
     */
    @Override public Optional<FurnitureVariant> furnitureVariant() {
        return currentVariant;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }

    public Optional<Long> getDressingId() {
        return dressingId;
    }

    @Override public Pair2<String, Long> getFileableInfo() {
        // Files for this item are looked up under the "furniture" kind and this item's id.
        return new Pair2<String, Long>("furniture", id());
    }

    public float getPopularity() {
        return popularity;
    }

    public String getXAsString(final boolean shortTitle) {
        return catalog().measurementSystem().dimensionAsString(x, shortTitle, 1);
    }

    public String getYAsString(final boolean shortTitle) {
        return catalog().measurementSystem().dimensionAsString(y, shortTitle, 1);
    }

    public String getZAsString(final boolean shortTitle) {
        return catalog().measurementSystem().dimensionAsString(z, shortTitle, 1);
    }

    public final boolean hasAlbum() {
        // True exactly when albumStart() finds a start index inside photos.
        return albumStart() >= 0;
    }

    public final boolean hasCollection() {
        return collection.isPresent();
    }

    public boolean hasColors() {
        return color.isPresent();
    }

    public final boolean hasDatasheet() {
        // Rooms never get a datasheet, even when the catalog enables datasheets.
        return catalog().datasheet() && !isRoom();
    }

    public boolean hasDiameter() {
        return diameter != null;
    }

    public boolean hasFamily() {
        return family.isPresent();
    }

    public boolean hasMaterials() {
        return materials().isPresent();
    }

    public boolean hasMaxLoad() {
        return maxLoad != null;
    }

    public boolean hasProviderName() {
        return providerName.isPresent();
    }

    public boolean hasMultipleVariants() {
        return availableVariants().size() > 1;
    }

    public boolean hasParcelCount() {
        return parcelCount.isPresent();
    }

    public boolean hasSize() {
        return size().isPresent();
    }

    public boolean hasSubfamily() {
        return subfamily.isPresent();
    }

    public boolean hasSymbols() {
        return symbols.isPresent();
    }

    public boolean hasUrl() {
        // Uses the option-adjusted url(). An absent url, or one AppUtils rejects as blank, counts
        // as missing.
        return url().isPresent() && AppUtils.isNonBlankUrl(url().get());
    }

    public boolean hasVolume() {
        return volume != null;
    }

    public boolean hasWeight() {
        return weight != null;
    }

    public boolean hasX() {
        return x != null;
    }

    public boolean hasY() {
        return y != null;
    }

    public boolean hasZ() {
        return z != null;
    }

    @Override public String internalReference() {
        return internalReference;
    }

    public boolean isDisplayable() {
        return isDisplayable;
    }

    @Override public boolean isInConfiguration() {
        // Being linked is not enough. The configuration's main furniture must equal this item, so
        // an item linked as a secondary element returns false.
        return linkedConfig != null && CommonUtils.equalsNullSafe(this, linkedConfig.furniture());
    }

    public final boolean isLongPressConfigurationEnabled() {
        // Long-press entry is on for every item when the global flag is set, and for modular items
        // otherwise.
        return ModelConfiguration.configuratorEnterWithLongPress || isModular;
    }

    public boolean isRoom() {
        return isRoom;
    }

    /**
     * The old configuration is notified of the removal before the new one is notified of the
     * addition. Passing null only unlinks. Relinking to the same configuration sends a removal
     * followed by an addition.
     */
    public void linkTo(Configuration config) {
        if (linkedConfig != null) {
            linkedConfig.ecolix().notifyItemRemoved(this);
        }
        linkedConfig = config;
        if (linkedConfig != null) {
            linkedConfig.ecolix().notifyItemAdded(this);
        }
    }

    @Override public Optional<String> mainPhoto() {
        // The main photo is always index 0, whether or not the album starts at 1.
        return photoAt(0);
    }

    public final Optional<String> materials() {
        return materials;
    }

    public final String maxLoadAsString(final boolean withUnit) {
        // When withUnit is false, null is passed as the unit text. The value is formatted with 2
        // as the last argument.
        return StringUtils.formatDecimal(maxLoad, withUnit ? Model.instance().text(catalog().measurementSystem().weightString()) : null, 2);
    }

    public final String maxLoadShortTitleAsString() {
        return Model.instance().text(catalog().measurementSystem().maxLoadString());
    }

    @Override public String name() {
        // The selected option may replace the base name inherited from the parent with its own.
        return option.selected().name(name);
    }

    @Override public Set<Long> optionItemIds() {
        return optionItemIds;
    }

    @Override public OptionManager optionManager() {
        return option;
    }

    @Override public ModelType optionableType() {
        return ModelType.furniture;
    }

    @Override public Set<Optionable> optionablesInConfig() {
        // An unlinked item has no optionables in a configuration.
        return linkedConfig != null ? linkedConfig.currentOptionables() : Collections.<Optionable>emptySet();
    }

    public final ParametricConfiguration parametricConfiguration() {
        return parametricConfiguration;
    }

    @Override public Optional<ParametricInformation> parametricInformation() {
        // Absent both when unlinked and when the linked configuration has no parametric
        // information.
        return linkedConfig == null ? Optional.<ParametricInformation>absent()
                                    : linkedConfig.hasParametricInformation() ? Optional.of(linkedConfig.parametricInformation())
                                                                              : Optional.<ParametricInformation>absent();
    }

    public final int parcelCount() {
        // Guava's Optional.get throws IllegalStateException when absent, so check hasParcelCount
        // first.
        return parcelCount.get();
    }

    @Override public Optional<? extends Modifiable> parentModifiable() {
        return Optional.absent();
    }

    @Override public Optional<? extends Optionable> parentOptionable() {
        return Optional.absent();
    }

    @Override public List<Photo> photos() {
        return photos;
    }

    @Override public BigDecimal price() {
        // Zero when unlinked, whatever the price field holds. rawPrice and sortingPrice are the
        // ones that read the field.
        return linkedConfig == null ? BigDecimal.ZERO : linkedConfig.prices().furniture().price();
    }

    @Override public String priceAsString() {
        return linkedConfig == null ? null : linkedConfig.prices().furniture().priceAsString();
    }

    public final Optional<String> providerName() {
        return providerName;
    }

    /**
     * Returns the ecotax for this furniture.
     *
     * @param elseBasePrice If true, the ecotax is resolved through the selected option.
     *                      <br>If false, the ecotax is the one
     *                      effectively held by the object.
     * @return ecotax, passed through the linked configuration if any, as an optional
     */
    public Optional<BigDecimal> rawEcotax(final boolean elseBasePrice) {
        // When elseBasePrice is true, the selected option derives the ecotax from the base value,
        // otherwise the field is used as is. A linked configuration then adjusts the result. A
        // null outcome, such as an unlinked item with a null ecotax, becomes absent.
        BigDecimal forcedPrice = elseBasePrice ? option.selected().ecotax(ecotax) : ecotax;
        return Optional.fromNullable(configuration() != null ? configuration().ecolix().ecotaxOf(this, forcedPrice) : forcedPrice);
    }

    /**
     * Returns the price for this furniture.
     *
     * @param elseBasePrice If true, the price is resolved through the selected option.
     *                      <br>If false, the price for this furniture will be the one
     *                      effectively held by the object.
     * @return price, passed through the linked configuration if any, as an optional
     */
    public Optional<BigDecimal> rawPrice(final boolean elseBasePrice) {
        // This follows the same two steps as rawEcotax, but for price. If unlinked, elseBasePrice
        // is false and price is null, the result is absent.
        BigDecimal forcedPrice = elseBasePrice ? option.selected().price(price) : price;
        return Optional.fromNullable(configuration() != null ? configuration().ecolix().priceOf(this, forcedPrice) : forcedPrice);
    }

    public String rawReference() {
        return reference;
    }

    @Override public String reference() {
        // The selected option may substitute its own reference before the linked configuration's
        // ecolix component adjusts it. rawReference skips both steps.
        String ref = option.selected().reference(reference);
        return configuration() != null ? configuration().ecolix().referenceOf(this, ref) : ref;
    }

    public final void resetDefaultVariant() {
        // Assigned directly without the membership check. An absent default clears the current
        // variant.
        currentVariant = defaultVariant;
    }

    @Override public Optional<String> schematicPhoto() {
        // Prefers the second photo and falls back to the main photo. Both are absent when photos
        // is empty. mainPhoto() is evaluated even when the second photo exists.
        return photoAt(1).or(mainPhoto());
    }

    public final void setCollection(final Optional<FCollection> collection) {
        this.collection = collection;
    }

    public void setCurrentVariant(final Optional<FurnitureVariant> currentVariant) {
        // An absent value is always accepted. A present one must equal an element of
        // availableVariants.
        if (currentVariant.isPresent() && !availableVariants().contains(currentVariant.get())) {
            throw new IllegalArgumentException("To set a variant to a furniture, is must be contained in the available variants");
        }
        this.currentVariant = currentVariant;
    }

    public void setPendingVariantId(final Optional<Long> pendingVariantId) {
        this.pendingVariantId = pendingVariantId;
    }

    public ShadeConfig shadeConfig() {
        if (shadeConfig == null) {
            // Without a dressing id the result is NO_CONFIG and nothing is fetched. Otherwise the
            // controller is asked once and the answer cached, unless it returns null.
            shadeConfig = dressingId.isPresent() ? Model.controller().shadeConfigFor(dressingId.get()) : ShadeConfig.NO_CONFIG;
        }
        return shadeConfig;
    }

    @Override public List<Shade> shadesOnItem() {
        // Reads the linked configuration's shades stored under key -1L. Both an unlinked item and
        // a missing entry give an empty list rather than null.
        final List<Shade> shades = linkedConfig == null ? null : linkedConfig.shadesByParentId().get(-1L);
        return shades == null ? Collections.<Shade>emptyList() : shades;
    }

    public Optional<String> shortDescription() {
        return shortDescription;
    }

    public final Optional<String> size() {
        return size;
    }

    @Override public SortingOrder sortingOrder(final ItemSorting itemSorting) {
        // Furniture ordering comes from the furnitures setting of the given ItemSorting.
        return itemSorting.furnitures;
    }

    @Override public BigDecimal sortingPrice() {
        // Uses the raw price field, which may be null, and ignores the option and the linked
        // configuration.
        return price;
    }

    public final Optional<String> subfamily() {
        return subfamily;
    }

    public Optional<String> symbols() {
        return symbols;
    }

    /**
     * Each char becomes its own entry, so "AB" yields ["A", "B"]. Absent symbols give an empty
     * list.
     */
    public List<String> symbolsAsList() {
        List<String> symbolsList = new ArrayList<String>();

        if (hasSymbols()) {
            for (int i = 0; i < symbols.get().length(); i++) {
                symbolsList.add(String.valueOf(symbols.get().charAt(i)));
            }
        }

        return symbolsList;
    }

    @Override public Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
        return targetOverrides;
    }

    @Override public Optional<ThemeInstance> themeInstance() {
        // The linked configuration's theme instance must be non-null, since Guava's Optional.of
        // rejects null.
        return linkedConfig == null ? Optional.<ThemeInstance>absent() : Optional.of(linkedConfig.themeInstance());
    }

    @Override public final String toString() {
        // Joins the id, the parent's text and the internal reference with underscores.
        return id() + "_" + super.toString() + "_" + internalReference;
    }

    public Optional<String> url() {
        // The selected option may replace the url. A null result becomes absent.
        return Optional.fromNullable(option.selected().url(url));
    }

    public final String volumeAsString(final boolean shortTitle) {
        // The unit text is added only when shortTitle is true.
        return StringUtils.formatDecimal(volume, shortTitle ? Model.instance().text(Strings.FURNITURE_VOLUME_UNIT) : null, 2);
    }

    public final VolumeCheckerWorkspace volumeCheckerWorkspace() {
        return volumeCheckerWorkspace;
    }

    public final String weightAsStringWithUnit() {
        return StringUtils.formatDecimal(weight, Model.instance().text(catalog().measurementSystem().weightString()), 2);
    }

    @Override public Collection<Zone> zones() {
        // Lists the targets of type SHADES across the linked configuration's structure. Empty when
        // unlinked.
        return linkedConfig == null ? Collections.<Zone>emptyList()
                                    : linkedConfig.structure().allTargets(Modifiable.ModifiableType.SHADES);
    }

    @Override public boolean isCompatible() {
        return true;
    }

    @Override public Furniture linkedFurniture() {
        return this;
    }

    /**
     * Mutable holder filled before constructing a Furniture, either field by field or through
     * initAsEmpty. Unset fields keep Java defaults (null, 0, false). The Furniture constructor
     * calls collectionId.isPresent(), reads classifier.isFlooring and passes the catalog on, so
     * collectionId and classifier must be set first.
     */
    public static class FurnitureTempData extends CategoryChildTempData {
        public           String                                                          reference;
        public           String                                                          internalReference;
        public           Optional<String>                                                shortDescription;
        public           Optional<String>                                                description;
        public           String                                                          url;
        public           int                                                             commentsNumber;
        public           float                                                           popularity;
        public           Long                                                            structureId;
        public           Long                                                            predefinedProjectId;
        public           Optional<Long>                                                  dressingId;
        public           Optional<Long>                                                  defaultThemeId;
        public           Optional<Long>                                                  defaultShadeCategoryId;
        public           Optional<Long>                                                  assemblyId;
        public           Optional<Long>                                                  collectionId;
        public           BigDecimal                                                      price;
        public           BigDecimal                                                      ecotax;
        public Optional<String> symbols;
        public BigDecimal x;
        public BigDecimal y;
        public BigDecimal z;
        public BigDecimal xOverall;
        public BigDecimal yOverall;
        public BigDecimal zOverall;
        public BigDecimal leftExcess;
        public BigDecimal frontExcess;
        public BigDecimal upExcess;
        public BigDecimal diameter;
        public           BigDecimal                                                      volume;
        public BigDecimal weight;
        public BigDecimal maxLoad;
        public Optional<String> size;
        public Optional<String> materials;
        public           Optional<String>                                                color;
        public           Optional<String>                                                providerName;
        public Optional<String> family;
        public Optional<String> subfamily;
        public           boolean                                                         displayThemes;
        public           Optional<Integer>                                               parcelCount;
        public final     ParametricConfiguration.ParametricTempData parametricTempData;
        public final     VolumeCheckerWorkspace.VolumeCheckerWorkspaceTempData           volumeCheckerTempData;
        public           FurnitureClassifier                                             classifier;
        public           CollisionStatus                                                 collisionStatus;
        public           boolean                                                         displayPrice;
        public           boolean                                                         isDisplayable;
        public           boolean                                                         isRoom;
        public           boolean                                                         overrideLocationRenaming;
        public           boolean                                                         overrideZoneRenaming;
        public           String                                                          defaultConfigId;
        public           boolean                                                         isModular;

        /**
         * The two nested holders are created once here and are final. copy() fills them through
         * mergeWith instead of replacing them.
         */
        public FurnitureTempData() {
            super();
            parametricTempData = new ParametricConfiguration.ParametricTempData();
            volumeCheckerTempData = new VolumeCheckerWorkspace.VolumeCheckerWorkspaceTempData();
        }

        @Override
        public final void initAsEmpty() {
            super.initAsEmpty();
            reference = "";
            internalReference = "";
            shortDescription = Optional.absent();
            description = Optional.absent();
            url = null;
            commentsNumber = 0;
            popularity = 0.0f;
            structureId = null;

            predefinedProjectId = null;
            dressingId = Optional.absent();
            assemblyId = Optional.absent();
            collectionId = Optional.absent();
            defaultThemeId = Optional.absent();
            defaultShadeCategoryId = Optional.absent();
            price = null;
            ecotax = null;
            symbols = Optional.absent();

            x = null;
            y = null;
            z = null;
            xOverall = null;
            yOverall = null;
            zOverall = null;
            leftExcess = null;
            frontExcess = null;
            upExcess = null;
            diameter = null;
            volume = null;
            weight = null;
            maxLoad = null;
            size = Optional.absent();
            materials = Optional.absent();
            color = Optional.absent();
            providerName = Optional.absent();
            family = Optional.absent();
            subfamily = Optional.absent();
            parcelCount = Optional.absent();
            displayPrice = false;
            isDisplayable = false;
            isRoom = false;
            collisionStatus = CollisionStatus.NO_COLLISION;
            overrideLocationRenaming = false;
            overrideZoneRenaming = false;
            classifier = FurnitureClassifier.DEFAULT;
            displayThemes = false;
            isModular = false;
            defaultConfigId = null;
        }
    }
}
