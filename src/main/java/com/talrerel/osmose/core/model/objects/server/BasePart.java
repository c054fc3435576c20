package com.talrerel.osmose.core.model.objects.server;

import app.util.CommonUtils;
import app.util.Pair2;
import app.util.StringUtils;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.Priceable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base part holder.
 *
 * @param <PART> part type
 */
public abstract class BasePart<PART extends BasePart>
    implements Serializable, FurniturePart, Optionable, Priceable, ItemSorting.Sortable {
  /**
   * Part id.
   */
  public final long id;
  /**
   * Part name.
   */
  public final String name;
  /**
   * Part position.
   */
  public final long position;
  /**
   * Part description.
   */
  public final String description;
  /**
   * Part categories, separated by semicolons.
   */
  public final Optional<String> categoriesAsString;
  /**
   * Part categories.
   */
  public final List<String> categories;
  /**
   * Part price.
   */
  public final Optional<BigDecimal> price;
  /**
   * Part ecotax.
   */
  public final Optional<BigDecimal> ecotax;
  /**
   * Catalog id.
   */
  public final long catalogId;
  /**
   * Part reference.
   */
  public final String reference;
  /**
   * Part internal reference.
   */
  public final String internalReference;
  /**
   * Raw config choice.
   */
  public final String rawConfigChoice;
  /**
   * Config choices parsed from the raw config choice.
   */
  public final Set<String> configChoices;
  /**
   * Part family.
   */
  public final Optional<String> family;
  /**
   * Instance of the part;
   * encapsulates id, location and compatibility.
   */
  public final PartInstance relationship;
  /**
   * Part classifier.
   */
  public final String classifier;
  /**
   * Configuration linked to the part.
   */
  public Configuration linkedConfig;
  /**
   * Sorting order.
   */
  public SortingOrder cachedSorting;
  /**
   * List of models attached to this part;
   * see also the filtered {@link #models(String)}.
   */
  public final List<Document> models = new ArrayList<>();
  /**
   * Part photo.
   */
  public Optional<Photo> photo = Optional.absent();
  /**
   * Options manager.
   */
  public final OptionManager option = new OptionManager(this);
  /**
   * Ids of option items attached to this part.
   */
  public Set<Long> optionItemIds;
  /**
   * File information (name/file id).
   */
  public Pair2<String, Long> fileableInfo;

  public BasePart(PartTempData tempData) {
    id = tempData.id;
    name = tempData.name;
    position = tempData.position;
    description = tempData.description;
    categoriesAsString = tempData.categoriesAsString;
    // Stored sorted, so two category strings listing the same names in another order give equal
    // lists here.
    categories = categoriesAsList(categoriesAsString.orNull());
    price = tempData.price;
    ecotax = tempData.ecotax;
    catalogId = tempData.catalogId;
    reference = tempData.reference;
    internalReference = tempData.internalReference;
    rawConfigChoice = tempData.configChoice;
    configChoices = StringUtils.parseSet(rawConfigChoice);
    family = tempData.family;
    relationship = tempData.relationship;
    // Called from the base constructor before the subclass fields are assigned, so an override
    // that reads its own fields sees their defaults; getFileableInfo recomputes it only while it
    // is still null.
    fileableInfo = getFileableInfoInternal();
    classifier = tempData.classifier;
  }

  /**
   * Convert categories String to List&lt;String&gt;.
   *
   * @param categoriesAsString categories / ";" separated
   * @return List of categories
   */
  public static List<String> categoriesAsList(String categoriesAsString) {
    // A null string yields an empty list. Each piece is trimmed but empty pieces are kept, so
    // "a;;b" gives three entries, one of them empty.
    final List<String> result = new ArrayList<>();
    if (categoriesAsString != null) {
      for (final String category : categoriesAsString.split(";")) {
        result.add(category.trim());
      }
    }
    Collections.sort(result);
    return result;
  }

  /**
   * Compute sorting order according to configuration catalog sorting.
   *
   * @param itemSorting sorting coming from Catalog
   * @return resulting sorting order
   */
  public abstract SortingOrder sortingOrder(ItemSorting itemSorting);

  @Override
  public String sortingFamily() {
    // A part with no family sorts under the empty string, so it comes before every named family.
    return family.or("");
  }

  @Override
  public String sortingName() {
    return name();
  }

  @Override
  public long sortingPosition() {
    return position;
  }

  @Override
  public BigDecimal sortingPrice() {
    // A part that is not linked to a configuration sorts by price as zero.
    final Configuration configuration = configuration();
    return configuration == null
        ? BigDecimal.ZERO
        : configuration.prices().parts().price(this);
  }

  /**
   * Return the underlying part type, via modifiable type.
   *
   * @return part type, underlying or not
   */
  public abstract Modifiable.ModifiableType modifiableType();

  /**
   * @see #hashCode
   */
  public int hashCodeInternal() {
    // Subclasses can override this to add to the hash; the default of 0 leaves the hash to depend
    // on id and relationship only.
    return 0;
  }

  public abstract Pair2<String, Long> getFileableInfoInternal();

  /**
   * Call when is linked with a configuration.
   *
   * @param configuration configuration linked
   */
  public void onConfigurationLinked(Configuration configuration) {
  }

  /**
   * Call when is unlinked from a configuration.
   *
   * @param configuration configuration to unlink
   */
  public void onConfigurationUnlinked(Configuration configuration) {
  }

  /**
   * Returns a copy of this part.
   *
   * @return a copy of this part
   */
  public abstract PART copy();

  /**
   * Returns a copy of this part without runtime information.
   *
   * @param defaultInstance relationship of the copy
   * @return a copy of this part without runtime information
   */
  public abstract PART copyWithoutRuntimeInfo(
      PartInstance defaultInstance);

  /**
   * Copies models, photo, option item ids and options of this part into another part.
   *
   * @param other other part
   */
  public void copyExtraInfoIn(BasePart<?> other) {
    // The target's model list is cleared and refilled, not shared, so later edits to one list do
    // not show in the other.
    other.models.clear();
    other.models.addAll(models);
    other.photo = photo;
    if (optionItemIds == null) {
      other.optionItemIds = null;
    } else {
      // The ids are copied into a new set so the two parts never share one; null stays null rather
      // than becoming an empty set.
      other.optionItemIds = new HashSet<>(optionItemIds);
    }
    this.option.copyIn(other.option);
  }

  /**
   * Fill given info into temporary container.
   *
   * @param tempData temporary holder
   */
  public final void fillTempData(PartTempData tempData) {
    fillTempData(tempData, relationship);
  }

  /**
   * Fill given info into temporary container;
   * the relationship is replaced by the one provided.
   *
   * @param tempData     temporary holder
   * @param relationship relationship to include
   */
  public final void fillTempData(
      PartTempData tempData, PartInstance relationship) {
    // Position is written here too, so a part rebuilt from this data keeps this part's position.
    tempData.id = id;
    tempData.name = name;
    tempData.position = position;
    tempData.description = description;
    tempData.categoriesAsString = categoriesAsString;
    tempData.price = price;
    tempData.ecotax = ecotax;
    tempData.catalogId = catalogId;
    tempData.reference = reference;
    tempData.internalReference = internalReference;
    tempData.configChoice = rawConfigChoice;
    tempData.family = family;
    tempData.relationship = relationship;
    tempData.classifier = classifier;
  }

  private Long parentIdWithConfig() {
    // Without a configuration there is no context in which to resolve a parent, so every parent
    // lookup then yields absent.
    if (configuration() == null) {
      return null;
    }
    return relationship.location().parentId;
  }

  private SortingOrder sortingOrderInternal() {
    // Computed lazily from the linked catalog and kept until linkTo clears it; with no link the
    // result falls back to name ascending and nothing is cached.
    if (cachedSorting == null && linkedConfig != null) {
      cachedSorting = sortingOrder(linkedConfig.requireCatalog().sorting());
    }
    return cachedSorting != null ? cachedSorting : SortingOrder.NAME_ASC;
  }

  @Override
  public void addOptionItemId(long optionItemId) {
    // The set is created on first use; until then optionItemIds() returns null, not an empty set.
    if (optionItemIds == null) {
      optionItemIds = new HashSet<>();
    }
    optionItemIds.add(optionItemId);
  }

  @Override
  public Catalog catalog() {
    return linkedConfig == null ? null : linkedConfig.catalog();
  }

  @Override
  public long catalogId() {
    return catalogId;
  }

  @Override
  public final List<String> categories() {
    return categories;
  }

  @Override
  public Optional<String> categoriesAsString() {
    return categoriesAsString;
  }

  @Override
  public Configuration configuration() {
    return linkedConfig;
  }

  @Override
  public String description() {
    return description;
  }

  @Override
  public BigDecimal ecotax() {
    return linkedConfig == null
        ? BigDecimal.ZERO
        : linkedConfig.prices().parts().ecotax(this);
  }

  @Override
  public String ecotaxAsString() {
    return linkedConfig == null
        ? null
        : linkedConfig.prices().parts().ecotaxAsString(this);
  }

  @Override
  public boolean equals(Object o) {
    // The instanceof test comes first, so a null argument gives false.
    if (!(o instanceof BasePart)) {
      return false;
    }
    if (o == this) {
      return true;
    }
    final BasePart other = (BasePart) o;
    if (other.id != id) {
      return false;
    }
    if (!CommonUtils.equalsNullSafe(other.relationship, relationship)) {
      return false;
    }
    // Same id and relationship are not enough: the subclass must also report equal runtime info.
    // This keeps equals consistent with compareTo returning 0.
    return compareRuntimeInfo(other) == 0;
  }

  @Override
  public final Optional<String> family() {
    return family;
  }

  @Override
  public Optional<FurnitureVariant> furnitureVariant() {
    return linkedConfig == null
        ? Optional.absent()
        : linkedConfig.furniture().currentVariant();
  }

  @Override
  public final Pair2<String, Long> getFileableInfo() {
    if (fileableInfo == null) {
      fileableInfo = getFileableInfoInternal();
    }
    return fileableInfo;
  }

  @Override
  public boolean hasPrice() {
    if (price.isPresent() || option.hasCandidates()) {
      // With no base price, a price coming from options counts only when it is nonzero. With a
      // base price present the result is always true, even for zero.
      return price.isPresent() || price().compareTo(BigDecimal.ZERO) != 0;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Built from id, relationship and hashCodeInternal; the runtime info that equals also checks
    // is left out unless a subclass adds it through hashCodeInternal.
    return CommonUtils.hashCombine(
        CommonUtils.hashCombine(
            CommonUtils.hashCombine(0, id),
            relationship
        ), hashCodeInternal()
    );
  }

  @Override
  public long id() {
    return id;
  }

  @Override
  public String internalReference() {
    return internalReference;
  }

  /**
   * Returns whether the part is integrated in a configuration or not.
   *
   * @return true if in a configuration, else false
   */
  @Override
  public boolean isInConfiguration() {
    // Being linked is not enough; the configuration must also contain this part.
    return linkedConfig != null && linkedConfig.contains(this);
  }

  /**
   * Returns whether the part can be removed or not.
   *
   * @param islandMode whether to take the use of the 3D toolbar into account
   * @return true if removable, else false
   */
  public boolean isRemovable(boolean islandMode) {
    // Only accessories can ever be removed. They also need a configuration and a parent target
    // that allows removal.
    if (partType() != ModelType.accessory) {
      return false;
    }
    final Configuration config = configuration();
    final BaseTarget remover = parentTarget().orNull();
    if (config == null || remover == null || !remover.isRemovable()) {
      return false;
    }
    // In island mode removal is refused while the 3D toolbar is in use for this configuration.
    return !islandMode || !Model.controller().isUsing3DToolbar(config);
  }

  /**
   * Links the part to the given configuration.
   *
   * @param configuration configuration to target
   */
  @Override
  public void linkTo(Configuration configuration) {
    // The old configuration is told about the unlink before the field changes, and the new one
    // about the link only after, so each callback sees the state it expects.
    if (linkedConfig != null) {
      onConfigurationUnlinked(linkedConfig);
    }
    linkedConfig = configuration;
    // The cached sorting came from the previous catalog and must be recomputed.
    this.cachedSorting = null;
    if (linkedConfig != null) {
      onConfigurationLinked(configuration);
    }
  }

  @Override
  public Furniture linkedFurniture() {
    return linkedConfig == null ? null : linkedConfig.furniture();
  }

  @Override
  public List<Document> models() {
    return models;
  }

  @Override
  public List<Document> models(String filter) {
    return Document.documentsFor(models, filter);
  }

  /**
   * Returns the name of this part, as given by the selected option.
   *
   * @return the name
   */
  @Override
  public String name() {
    // The selected option may replace the stored name; the name field itself stays as built.
    return option.selected().name(name);
  }

  @Override
  public Set<Long> optionItemIds() {
    return optionItemIds;
  }

  @Override
  public OptionManager optionManager() {
    return option;
  }

  @Override
  public ModelType optionableType() {
    return partType();
  }

  @Override
  public Set<Optionable> optionablesInConfig() {
    return linkedConfig != null
        ? linkedConfig.currentOptionables()
        : Collections.emptySet();
  }

  @Override
  public Optional<ParametricInformation> parametricInformation() {
    return linkedConfig == null
        ? Optional.absent()
        : linkedConfig.hasParametricInformation()
          ? Optional.of(linkedConfig.parametricInformation())
          : Optional.absent();
  }

  @Override
  public Optional<? extends Modifiable> parentModifiable() {
    final Long parentId = parentIdWithConfig();
    return parentId == null
        ? Optional.absent()
        : Optional.fromNullable(configuration().modifiableForInstanceId(parentId, false));
  }

  @Override
  public Optional<? extends Optionable> parentOptionable() {
    final Long parentId = parentIdWithConfig();
    return parentId == null
        ? Optional.absent()
        : parentId == -1L
          ? Optional.of((Optionable) configuration().furniture())
          : configuration().accessoryForInstanceId(parentId);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <TARGET extends BaseTarget> Optional<TARGET> parentTarget() {
    final Optional<? extends Modifiable> parent = parentModifiable();
    if (!parent.isPresent()) {
      return Optional.absent();
    }
    // The cast is unchecked; a target of the wrong subtype fails at the caller's use site, not
    // here.
    return Optional.fromNullable(
        (TARGET) parent.get().targets(modifiableType()).get(
            relationship.compatibility().targetId
        )
    );
  }

  @Override
  public Optional<Photo> photo() {
    return photo;
  }

  @Override
  public BigDecimal price() {
    return linkedConfig == null
        ? BigDecimal.ZERO
        : linkedConfig.prices().parts().price(this);
  }

  @Override
  public String priceAsString() {
    return linkedConfig == null
        ? null
        : linkedConfig.prices().parts().priceAsString(this);
  }

  @Override
  public final String priceAsStringForList() {
    return linkedConfig == null
        ? null
        : linkedConfig.prices().parts().priceAsStringForList(this);
  }

  /**
   * Returns the price to display in a list.
   *
   * @return price to display in a list
   */
  @Override
  public final BigDecimal priceForList() {
    return linkedConfig == null
        ? BigDecimal.ZERO
        : linkedConfig.prices().parts().priceForList(this);
  }

  @Override
  public BigDecimal priceForPreparation() {
    // Unlike the other price methods this has no guard and fails when no configuration is linked.
    return linkedConfig.prices().parts().priceForPreparation(this);
  }

  @Override
  public Optional<BigDecimal> rawEcotax() {
    return Optional.fromNullable(optionManager().selected().ecotax(ecotax.orNull()));
  }

  @Override
  public Optional<BigDecimal> rawPrice(boolean considerOption) {
    // Without options the stored base price is returned as is.
    return considerOption
        ? Optional.fromNullable(option.selected().price(price.orNull()))
        : price;
  }

  @Override
  public String rawReference() {
    return reference;
  }

  @Override
  public String reference() {
    return option.selected().reference(reference);
  }

  @Override
  public PartInstance relationship() {
    return relationship;
  }

  @Override
  public void setPhoto(Optional<Photo> photo) {
    this.photo = photo;
  }

  /**
   * Returns the list of shades related to a part:
   * if the part is an accessory, returns the list of shades linked to this accessory;
   * otherwise (a shade), returns the part as a unique element list.
   *
   * @return list of shades
   */
  @Override
  public List<Shade> shadesOnItem() {
    if (linkedConfig == null) {
      return Collections.emptyList();
    }
    final List<Shade> result =
        partType().equals(ModelType.accessory)
            ? linkedConfig.shadesByParentId().get(relationship.id())
            : Lists.newArrayList((Shade) this);
    // An accessory with no shades registered under its instance id yields an empty list, never
    // null.
    return result == null ? Collections.emptyList() : result;
  }

  @Override
  public Optional<String> subtitle() {
    if (!partType().equals(ModelType.shade)) {
      return Optional.absent();
    }
    // The family setting takes precedence over the reference setting when both are on.
    if (ModelConfiguration.displayShadeFamilyInChoosers) {
      return family();
    }
    if (ModelConfiguration.displayShadeReferenceInChoosers) {
      final String shadeReference = this.reference();
      return shadeReference.isEmpty()
          ? Optional.absent()
          : Optional.of(shadeReference);
    }
    return Optional.absent();
  }

  @Override
  public Optional<ThemeInstance> themeInstance() {
    return linkedConfig == null
        ? Optional.absent()
        : Optional.of(linkedConfig.themeInstance());
  }

  @Override
  public String toString() {
    return id() + "_" + name() + "_" + rawReference();
  }

  public abstract int compareRuntimeInfo(BasePart other);

  @Override
  public int compareTo(FurniturePart o) {
    // Types are not matching
    if (o.getClass() != getClass()) {
      // Parts of different classes always compare as -1 in both directions, so this ordering is
      // not symmetric across classes.
      return -1;
    }
    // Same instance
    if (o == this) {
      return 0;
    }
    final BasePart other = (BasePart) o;

    // Equal ids fall through to relationship and runtime info. Different ids are ordered first by
    // the catalog sorting, and by id only when that sorting ties.
    int result = CommonUtils.compareNullSafe(id, other.id);
    if (result == 0) {
      result = CommonUtils.compareNullSafe(relationship, other.relationship);
      if (result == 0) {
        result = compareRuntimeInfo(other);
      }
      return result;
    }
    // Sorting order only applies when a configuration is linked
    if (configuration() != null) {
      final int sortingResult = ItemSorting.compare(this, other, sortingOrderInternal());
      if (sortingResult != 0) {
        return sortingResult;
      }
    }
    return result;
  }

  /**
   * Temporary container to rebuild new parts.
   */
  public static class PartTempData {

    public long id;
    public String name;
    public String description;
    public long position;
    public Optional<String> categoriesAsString;
    public Optional<String> family;
    public Optional<BigDecimal> price;
    public String internalReference;
    public Optional<BigDecimal> ecotax;
    public String reference;
    public long catalogId;
    public String configChoice;
    public PartInstance relationship;
    public String classifier;

    /**
     * Initializes this container as an empty part instance.
     */
    public void initAsEmpty() {
      // Ids of -1 mark the absence of a real part, catalog or compatibility entry.
      this.id = -1L;
      this.name = "";
      this.description = "";
      this.position = 0L;
      this.categoriesAsString = Optional.absent();
      this.price = Optional.absent();
      this.ecotax = Optional.absent();
      this.catalogId = -1L;
      this.reference = "";
      this.internalReference = "";
      this.configChoice = null;
      this.family = Optional.absent();
      this.relationship = PartInstance.from(
          Optional.absent(),
          new PartInstance.PartLocation(
              0L, -1L, Collections.emptyList()
          ),
          new PartInstance.PartCompatibility(-1L, -1L)
      );
      this.classifier = null;
    }
  }
}
