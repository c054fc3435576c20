package com.talrerel.osmose.core.model.objects.runtime;

import app.util.AppUtils;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.interfaces.Taggable;
import com.talrerel.osmose.core.model.interfaces.parts.ConfigurationListener;
import com.talrerel.osmose.core.model.interfaces.parts.ProjectListener;
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import app.util.CommonUtils;
import app.util.Pair2;
import app.geometry.Placement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A collection of {@link Configuration}s, with its environment, tags and photo.
 */
public class Project
    implements Comparable<Project>, Taggable<LocalTag>, ConfigurationListener {

  public transient ProjectListener projectListener;

  public static final int PROJECT_NAME_MAX_LENGTH = 50;

  public long id = -1;

  public String name = "";
  public Date last_update = new Date();

  public final Set<Long> incomingInstanceIds =
      Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
  public final Map<Long, Configuration> configurations =
      new ConcurrentHashMap<>();

  public final EnvironmentManager environment = new EnvironmentManager();

  public Optional<String> photo = Optional.absent();
  public boolean isUserSaved, isUserModified;

  public final Collection<LocalTag> tags = new HashSet<>();

  /**
   * An identifier is taken if it is reserved for an incoming configuration, used by a stored
   * configuration, or matched by the room.
   */
  private boolean isIdentifierAvailable(final long identifier) {
    return !incomingInstanceIds.contains(identifier) &&
           !configurations.containsKey(identifier) &&
           !environment.room().matches(identifier);
  }

  /**
   * Linear scan from 1 upward, so it returns the smallest free identifier and reuses gaps left by
   * removals; with ids 1, 2 and 4 in use it returns 3.
   */
  private long nextAvailableIdentifier() {
    long newId = 1;
    while (!isIdentifierAvailable(newId)) {
      newId++;
    }
    return newId;
  }

  /** @param configuration Configuration to add
   * @return Configuration instance ID */
  public long addConfiguration(final Configuration configuration) {
    // The caller's object is never stored; the project keeps and renumbers its own copy.
    final Configuration configurationCopy = configuration.copy();
    boolean needNewId = configurationCopy.instanceId() < 0;
    // An identifier reserved by prepareConfigurationsToAdd is claimed here and released from the
    // reservation set; any other collision gets a fresh identifier instead.
    if (!needNewId && !isIdentifierAvailable(configurationCopy.instanceId())) {
      if (incomingInstanceIds.contains(configurationCopy.instanceId()))
        incomingInstanceIds.remove(configurationCopy.instanceId());
      else needNewId = true;
    }

    if (needNewId) configurationCopy.setInstanceId(nextAvailableIdentifier());

    // A room configuration is not kept in the configurations map and gets no listener; it also
    // switches the environment to the 3D room type.
    if (configurationCopy.isRoom()) {
      environment.setType(EnvironmentType.ROOM_3D);
      environment.room().setConfiguration(configurationCopy);
    } else {
      // Listener is set on the stored copy so accessory events from it reach projectListener.
      configurations.put(configurationCopy.instanceId(), configurationCopy);
      configurationCopy.configurationListener = this;
    }
    return configurationCopy.instanceId();
  }

  /** Add each configuration in the given {@link Collection} to the project. */
  public List<Long> addConfigurations(final Collection<Configuration> confs) {
    // Returned identifiers follow the iteration order of the given collection, one per
    // configuration.
    final List<Long> nextIds = new ArrayList<>();
    for (final Configuration configuration : confs)
      nextIds.add(addConfiguration(configuration));
    return nextIds;
  }

  /** Add the given {@link LocalTag} to this project.
   * @param tag {@link LocalTag} to add
   * @param category {@link com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory} to use */
  public boolean addTagOfCategory(
      final LocalTag tag, final LocalTag.ProjectTagCategory category) {
    // A tag whose category differs from the requested one is a caller error, not a silent
    // rejection.
    if (!tag.category().equals(category.dbValue))
      throw new IllegalArgumentException(
          "The given tag must be of the given category ! tag category : " +
          tag.category() + " category : " + category.dbValue);
    // Empty names are refused without being stored; duplicates are detected by name within the
    // category only.
    if (tag.name().isEmpty()) return false;

    boolean isAlreadyUsed = false;
    final List<LocalTag> projectTags = tagsOfCategory(category);
    for (final LocalTag t : projectTags) {
      if (t.name().equals(tag.name())) {
        isAlreadyUsed = true;
        break;
      }
    }
    if (!isAlreadyUsed) tags.add(tag);
    return !isAlreadyUsed;
  }

  /**
   * The room configuration is appended last, and only while the room is visible.
   */
  public List<Configuration> allConfigurations() {
    final List<Configuration> result = Lists.newArrayList(basicConfigurations());
    if (environment.room().isVisible())
      result.add(environment.room().configuration());
    return result;
  }

  /**
   * Gets all configurations, the room one excluded.
   */
  public Collection<Configuration> basicConfigurations() {
    return configurations.values();
  }

  /** @param keepIdentity indicate only some fields reinit : don't change ID, name, tags, photo */
  public void clear(final boolean keepIdentity) {
    // Even with keepIdentity, configurations, environment and reserved identifiers are always
    // wiped.
    if (!keepIdentity) {
      id = -1;
      name = "";
      tags.clear();
      photo = Optional.absent();
    }
    clearConfigurations();
    environment().clear();
    incomingInstanceIds.clear();
  }

  /** Remove all configurations */
  public void clearConfigurations() {
    // Listeners are detached first so removed configurations no longer report to this project.
    for (Configuration c : configurations.values())
      c.configurationListener = null;
    configurations.clear();
  }

  /** @return Copy of this Project */
  public final Project copy() {
    final Project cp = new Project();
    copyIn(cp);
    return cp;
  }

  public boolean displayPrice() { return displayPrice(null); }

  /** @param aProject Project to replace with this Project (copy) */
  public final void copyIn(final Project aProject) {
    // The target is fully cleared, including its identity, before anything is copied into it.
    aProject.clear(false);

    aProject.setId(id());
    aProject.isUserSaved = isUserSaved;
    aProject.isUserModified = isUserModified;

    aProject.setName(name());

    environment().copyIn(aProject.environment());

    aProject.clearConfigurations();
    Configuration configurationCopy;
    // Keys are copied as they stand, so the copy keeps the same instance identifiers rather than
    // renumbering; each copy reports to the target project.
    for (final Map.Entry<Long, Configuration> entry :
         configurations.entrySet()) {
      configurationCopy = entry.getValue().copy();
      aProject.configurations.put(entry.getKey(), configurationCopy);
      configurationCopy.configurationListener = aProject;
    }

    aProject.setPhoto(photo());

    // Tags are added by reference, so both projects share the same tag objects.
    aProject.tags.addAll(tags());
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || Project.class != o.getClass()) return false;
    final Project project = (Project)o;

    // Equality ignores last_update, the user flags and reserved identifiers; hashCode uses the
    // same fields.
    if (id() != project.id()) return false;
    if (!environment().equals(project.environment())) return false;
    if (!CommonUtils.equalsNullSafe(name(), project.name())) return false;
    if (!CommonUtils.equalsNullSafe(tags(), project.tags())) return false;
    if (!CommonUtils.equalsNullSafe(photo(), project.photo())) return false;
    return configurations.equals(project.configurations);
  }

  /**
   * Find first tag of the given category if any.
   */
  public Optional<LocalTag> firstTagOfCategory(
      LocalTag.ProjectTagCategory category) {
    for (LocalTag tag : tags())
      if (CommonUtils.equalsNullSafe(tag.category(), category.dbValue))
        return Optional.of(tag);
    return Optional.absent();
  }

  /**
   * @param configurationInstanceId ID of the configuration to find
   * @param allowRoom Whether configurations in room can be found or not
   */
  public Optional<Configuration> getConfiguration(
      final long configurationInstanceId, final boolean allowRoom) {
    // The room is consulted only when not found among basic configurations and the environment is
    // a 3D room.
    Optional<Configuration> c =
        Optional.fromNullable(configurations.get(configurationInstanceId));
    // Check room
    if (!c.isPresent() && allowRoom &&
        environment.type() == EnvironmentType.ROOM_3D)
      c = environment.room().configurationIfMatch(configurationInstanceId);
    return c;
  }

  /**
   * Get a configuration from its server identifier.
   */
  public Optional<Configuration> getConfigurationByDBId(final long dbId) {
    // Matches on the server database id, not the instance id; the first match in map order wins.
    for (Configuration configuration : configurations.values())
      if (configuration.getId() == dbId) return Optional.of(configuration);
    return Optional.absent();
  }

  /**
   * Last modified.
   */
  public Date getLastUpdateDate() {
    return last_update;
  }

  /**
   * Total ecotax for this Project, which is the sum of each
   * {@link Configuration#ecotax()} in project.
   *
   * @return Total ecotax
   */
  public BigDecimal getTotalEcotax() {
    BigDecimal totalEcotax = BigDecimal.ZERO;
    for (final Configuration configuration : configurations.values())
      totalEcotax = totalEcotax.add(configuration.ecotax());
    return totalEcotax;
  }

  /** @return Total price of this Project. Sum of each {@link Configuration#price()} in this project. */
  public BigDecimal getTotalPrice() { return getTotalPrice(null); }

  /**
   * @return Total price string of this Project, including the currency symbol.
   */
  public String getTotalPriceAsStringWithMoneySymbol() {
    return getTotalPriceAsStringWithMoneySymbol(null);
  }

  /** @return Whether or not any of this Project's furniture has multiple variants */
  public final boolean hasConfigurationWithVariants() {
    for (final Configuration configuration : basicConfigurations())
      if (configuration.hasFurniture() &&
          configuration.furniture().hasMultipleVariants())
        return true;
    return false;
  }

  /**
   * True when the room holds a configuration that is currently hidden.
   */
  public final boolean hasHiddenRoomConfiguration() {
    return !environment().room().isVisible() &&
           !environment().room().isEmpty();
  }

  @Override
  public int hashCode() {
    int result = 0;
    result = CommonUtils.hashCombine(result, id);
    result = CommonUtils.hashCombine(result, environment.hashCode());
    result = CommonUtils.hashCombine(result, name);
    result = CommonUtils.hashCombine(result, tags);
    result = CommonUtils.hashCombine(result, photo);
    result = CommonUtils.hashCombine(result, configurations);
    return result;
  }

  public void hideRoomConfiguration() {
    // An instance id of -1 is what marks the room configuration as hidden here.
    environment.room().configuration().setInstanceId(-1);
  }

  /** @return Server Database ID */
  public long id() { return id; }

  /** @return Whether or not this Project is saved, ie as its a matching row in the database */
  public final boolean isSaved() { return id > 0; }

  /** @return Whether or not this Project is saved and has been saved by the user */
  public final boolean isSavedForUser() { return isUserSaved && isSaved(); }

  /** @return Whether or not this Project has changed since it was last saved, ie as whether or not its dirty */
  public final boolean isUserModified() { return isUserModified; }

  /**
   * Most recently created configuration.
   */
  public final Optional<Configuration> lastConfiguration() {
    // Only the strictly later creation date replaces the current pick, so ties keep whichever came
    // first in map iteration.
    Optional<Configuration> lastConfiguration = Optional.absent();
    for (Configuration configuration : configurations.values())
      if (lastConfiguration.isPresent()) {
        if (configuration.getCreationDate().after(
                lastConfiguration.get().getCreationDate()))
          lastConfiguration = Optional.of(configuration);
      } else {
        lastConfiguration = Optional.of(configuration);
      }
    return lastConfiguration;
  }

  /** Best photo to display for this Project. If the Project has a
   * {@link #photo()} set whose file exists, it returns that. Otherwise, it'll return
   * the main photo of {@link #environment()}; if there is no environment photo,
   * the first found in configurations.
   *
   * @return Best photo URI to display for project
   */
  public final Optional<String> mainPhoto() {
    Optional<String> photoUri = Optional.absent();

    // A stored photo path whose file no longer exists is skipped, falling through to the
    // environment photo.
    if (Model.files().fileIfExist(photo).isPresent())
      photoUri = Optional.of(AppUtils.fileUri(photo.get()));

    if (!photoUri.isPresent()) photoUri = environment.mainPhoto();

    // Falls back to the first configuration photo found in map iteration order.
    if (!photoUri.isPresent())
      for (final Configuration configuration : configurations.values()) {
        photoUri = configuration.mainPhoto();
        if (photoUri.isPresent()) break;
      }

    return photoUri;
  }

  /** Moves an accessory to a new Placement
   * @param confId ID of {@link Configuration} in the {@link Project} that contains the {@link Accessory} to be moved
   * @param accId Instance ID of the {@link Accessory}
   * @param trs New {@link Placement} */
  public Optional<Pair2<Configuration, Pair2<Accessory, Boolean>>>
  moveAccessory(final long confId, final long accId,
                final Placement trs) {
    Optional<Configuration> configuration =
        Optional.fromNullable(configurations.get(confId));
    // Check configuration transformations first
    boolean configMoved = false;
    Optional<Accessory> result = Optional.absent();
    // The accessory is looked up only when the target placement differs from the configuration's
    // own placement; otherwise the result is absent.
    if (configuration.isPresent() &&
        !configuration.get().transformations().equals(trs)) {
      result = configuration.get().accessoryForInstanceId(accId);
      if (result.isPresent() &&
          !result.get().transformations().equals(trs)) {
        result.get().setTransformations(trs);
        configMoved = true;
      }
    }

    // The Boolean reports whether the accessory's placement actually changed.
    return result.isPresent()
               ? Optional.of(new Pair2<>(configuration.get(),
                                         new Pair2<>(result.get(), configMoved)))
               : Optional.<Pair2<Configuration, Pair2<Accessory, Boolean>>>absent();
  }

  /** Moves a {@link Configuration} to a new {@link Placement}.
   * @param confId ID of {@link Configuration} to be moved
   * @param trs {@link Placement} to move the {@link Configuration} to
   * @return {@link Configuration} and whether it was moved, if found */
  public Optional<Pair2<Configuration, Boolean>>
  moveConfiguration(final long confId, final Placement trs) {
    final Optional<Configuration> configuration =
        Optional.fromNullable(configurations.get(confId));
    boolean configMoved = false;
    if (configuration.isPresent() &&
        !configuration.get().transformations().equals(trs)) {
      configuration.get().setTransformations(trs);
      configMoved = true;
    }
    // Present whenever the configuration exists, even when it was already at the given placement
    // and nothing moved.
    return configuration.isPresent()
               ? Optional.of(new Pair2<>(configuration.get(), configMoved))
               : Optional.<Pair2<Configuration, Boolean>>absent();
  }

  /** @return User name for this Project */
  public String name() { return name; }

  /** @return The environment of this Project */
  public EnvironmentManager environment() { return environment; }

  @Override
  public void onAccessoryAdded(final Configuration configuration,
                               final Accessory accessory) {
    if (projectListener != null)
      projectListener.onAccessoryAdded(configuration, accessory);
  }

  @Override
  public void
  onAccessoryRemoved(final Configuration configuration,
                     final Accessory accessory,
                     final Accessory instance) {
    if (projectListener != null)
      projectListener.onAccessoryRemoved(configuration, accessory, instance);
  }

  /** Get project screenshot if camera shot has been taken.
   * @return Optional path to screenshot in data directory */
  public Optional<String> photo() {
    return photo;
  }

  /** @param configurations Configurations to set instance ID, preventing any new one using those (avoid doublons) */
  public void prepareConfigurationsToAdd(
      final Collection<Configuration> configurations) {
    // Each reserved identifier is added before the next lookup, so consecutive calls in the loop
    // get distinct values.
    for (Configuration configuration : configurations) {
      final long identifier = nextAvailableIdentifier();
      incomingInstanceIds.add(identifier);
      configuration.setInstanceId(identifier);
    }
  }

  /** Prepare this Project to be created */
  public final void prepareForCreation(final boolean synchroneHD,
                                    final boolean copyPhoto,
                                    final boolean clearPhoto) {
    // Clears server ids so the project and its parts are inserted as new rows.
    removeAllIds();

    if (clearPhoto) photo = Optional.absent();

    // The photo is duplicated to a new file so the new project does not share the source file; a
    // failed copy leaves the photo absent.
    if (copyPhoto && photo.isPresent()) {
      // Copy the photo to a new file
      final String photoCopyPath = Model.files().fileFor(
          DirectoryType.PROJECT_SCREENSHOT, CommonUtils.newJpegFileName());
      photo = Optional.fromNullable(
          Model.files().copyFile(photo.get(), photoCopyPath));
    }
    environment().prepareForCreation(synchroneHD);
  }

  public final void removeAllIds() {
    id = -1;
    isUserModified = false;

    // Environment
    environment.removeAllIds();
    // Configurations
    for (Configuration configuration : basicConfigurations())
      configuration.setId(-1);
    // Tags
    for (LocalTag t : tags())
      t.setId(-1);
  }

  /** Remove Configuration from this Project
   * @param configurationInstanceId {@link Configuration#instanceId()} */
  public void removeConfiguration(final long configurationInstanceId) {
    final Configuration removed =
        configurations.remove(configurationInstanceId);
    if (removed != null) {
      removed.configurationListener = null;
      if (projectListener != null)
        projectListener.onConfigurationRemoved(removed);
    }
    // The room is also checked, so the same identifier can remove a room configuration.
    if (environment.room().matches(configurationInstanceId))
      environment.room().clear();
  }

  /** Remove current {@link LocalTag} of given {@link com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory}
   * and add given {@link LocalTag}.
   * @param tag {@link LocalTag} to associate to this project
   * @param category {@link com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory} to use */
  public void replaceUniqueTagOfCategory(
      final Optional<LocalTag> tag,
      final LocalTag.ProjectTagCategory category) {
    if (tag.isPresent() && !tag.get().category().equals(category.dbValue))
      throw new IllegalArgumentException(
          "The given tag must be of the given category ! tag category : " +
          tag.get().category() + " category : " + category.dbValue);

    // All existing tags of the category are removed, so at most the given tag remains; an absent
    // tag just clears the category.
    final List<LocalTag> tags = tagsOfCategory(category);
    this.tags.removeAll(tags);
    if (tag.isPresent()) this.tags.add(tag.get());
  }

  /**
   * Room configuration, if any.
   */
  public final Optional<Configuration>
  roomConfiguration(final boolean includeHidden) {
    // Non-room environments never report a room configuration.
    if (environment.type() == EnvironmentType.ROOM_3D) {
      if (environment.room().isEmpty())
        return Optional.absent();
      else if (!includeHidden && !environment.room().isVisible())
        return Optional.absent();
      else
        return Optional.of(environment.room().configuration());
    } else {
      return Optional.absent();
    }
  }

  public void setId(final long id) { this.id = id; }

  /** @param lastUpdate Modified date */
  public void setLastUpdateDate(final Date lastUpdate) {
    last_update = lastUpdate;
  }

  /** Mark project as dirty */
  public void setModified() { isUserModified = true; }

  /** @param name Name the user gave the Project */
  public void setName(final String name) {
    // Names longer than 50 characters are cut to the first 50; null becomes an empty string.
    if (name != null && name.length() > Project.PROJECT_NAME_MAX_LENGTH)
      this.name = name.substring(0, Project.PROJECT_NAME_MAX_LENGTH);
    else
      this.name = name == null ? "" : name;
  }

  /** @param path Path to photo on disk */
  public void setPhoto(Optional<String> path) {
    photo = path;
  }

  /** Mark project as saved by the user and no longer modified. */
  public final void setSavedForUser() {
    isUserSaved = true;
    isUserModified = false;
  }

  /** @return {@link com.talrerel.osmose.core.model.interfaces.Taggable.TaggableType#PROJECT} */
  @Override
  public TaggableType taggableType() {
    return TaggableType.PROJECT;
  }

  @Override
  public long taggableId() {
    return id;
  }

  /** Tags for this Project */
  @Override
  public Collection<LocalTag> tags() { return tags; }

  /** Returns all tags registered for this Project and of the given {@link com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory}.
   * @param category {@link com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory} specified */
  public List<LocalTag> tagsOfCategory(
      final LocalTag.ProjectTagCategory category) {
    final List<LocalTag> results = new ArrayList<>();

    for (final LocalTag tag : tags())
      if (CommonUtils.equalsNullSafe(tag.category(), category.dbValue))
        results.add(tag);

    return results;
  }

  @Override
  public int compareTo(final Project p2) {
    int result = 0;
    boolean lastUpdateCompared = false;
    boolean nameCompared = false;

    // The primary key depends on the global sort setting; DATE puts newer projects first, while
    // the default case puts older first.
    switch (ItemSorting.projectSorting()) {
      case DATE:
        result = CommonUtils.compareNullSafe(p2.getLastUpdateDate(),
                                             getLastUpdateDate());
        lastUpdateCompared = true;
        nameCompared = false;
        break;
      case NAME:
        result = CommonUtils.compareStrings(name(), p2.name());
        lastUpdateCompared = false;
        nameCompared = true;
        break;
      case NAME_INVERSED:
        result = CommonUtils.compareStrings(p2.name(), name());
        lastUpdateCompared = false;
        nameCompared = true;
        break;
      case PRICE:
        result = CommonUtils.compareNullSafe(getTotalPrice(), p2.getTotalPrice());
        lastUpdateCompared = false;
        nameCompared = false;
        break;
      case PRICE_INVERSED:
        result = CommonUtils.compareNullSafe(p2.getTotalPrice(), getTotalPrice());
        lastUpdateCompared = false;
        nameCompared = false;
        break;
      default:
        result = CommonUtils.compareNullSafe(getLastUpdateDate(), p2.getLastUpdateDate());
        lastUpdateCompared = true;
        nameCompared = false;
    }

    // Ties break on date (newest first), then name, then environment, then id, so distinct
    // projects rarely compare equal.
    if (result == 0 && !lastUpdateCompared)
      result = CommonUtils.compareNullSafe(p2.getLastUpdateDate(),
                                           getLastUpdateDate());

    if (result == 0 && !nameCompared)
      result = CommonUtils.compareStrings(name(), p2.name());

    if (result == 0) result = CommonUtils.compareNullSafe(environment(), p2.environment());

    return result == 0 ? CommonUtils.compareNullSafe(id(), p2.id()) : result;
  }

  /**
   * @param confIds if not null, only configuration IDs in this list will be taken
   * @return if total price is > 0
   */
  public boolean displayPrice(final List<Long> confIds) {
    return getTotalPrice(confIds).compareTo(BigDecimal.ZERO) > 0;
  }

  /**
   * @param confIds if not null, only configuration IDs in this list will be taken
   * @return Total price of this Project. Sum of each.{@link Configuration#price()} in this project.
   */
  public BigDecimal getTotalPrice(final List<Long> confIds) {
    BigDecimal totalPrice = BigDecimal.ZERO;
    for (final Configuration configuration : configurations.values()) {
      // A null list means all configurations count; an empty list gives zero.
      final boolean canUse =  confIds == null
          || confIds.contains(configuration.instanceId());
      if(canUse) {
        totalPrice = totalPrice.add(configuration.price());
      }
    }
    return totalPrice;
  }

  /**
   * @param confIds if not null, only configuration IDs in this list will be taken
   * @return Total price string of this Project, including the currency symbol.
   */
  public String getTotalPriceAsStringWithMoneySymbol(final List<Long> confIds) {
    Catalog mainCatalog = null;
    // The currency comes from the first configuration with a catalog, else from the main catalog.
    for (Configuration configuration : configurations.values()) {
      mainCatalog = configuration.catalog();
      if (mainCatalog != null) break;
    }
    final Catalog catalog =
        mainCatalog != null ? mainCatalog : Model.controller().mainCatalog();
    return PriceUtils.priceAsString(catalog, getTotalPrice(confIds));
  }
}
