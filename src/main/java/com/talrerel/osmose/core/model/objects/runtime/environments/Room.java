package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Photo;

import app.util.CommonUtils;

import java.util.List;

/**
 * Holds the room of a project of type {@link EnvironmentType#ROOM_3D}.
 *
 * @see Configuration
 */
public class Room implements EnvironmentInterface<Room> {

  /**
   * Always present and never replaced. setConfiguration copies into it instead of swapping the
   * reference.
   */
  public final Configuration configuration;

  {
    configuration = new Configuration();
  }

  @Override
  public void clear() {
    configuration.clearAll();
  }

  /** @return The {@link Configuration} instance of the room. */
  public Configuration configuration() {
    return configuration;
  }

  /**
   * Get the configuration if it matches the given id.
   *
   * @param configurationId A configuration id.
   * @return The configuration, or nothing.
   */
  public Optional<Configuration> configurationIfMatch(long configurationId) {
    return matches(configurationId) ? Optional.of(configuration) : Optional.<Configuration>absent();
  }

  @Override
  public int environmentHashCode() {
    int hash = 0;
    // An empty room always hashes to 0, whatever the configuration holds.
    if (isEmpty()) {
      return hash;
    }
    hash = CommonUtils.hashCombine(hash, this.configuration);
    // Combining the configuration twice changes the hash value but adds no new field.
    hash = CommonUtils.hashCombine(hash, this.configuration);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || Room.class != obj.getClass()) {
      return false;
    }
    Room that = (Room) obj;
    return environmentEquals(that);
  }

  @Override
  public int hashCode() {
    return environmentHashCode();
  }

  @Override
  public boolean isEmpty() {
    return !configuration.canBeDisplayed();
  }

  /** @return If the configuration should be visible. */
  public boolean isVisible() {
    // Needs a displayable configuration with a positive instance id.
    return !isEmpty() && configuration.instanceId() > 0;
  }

  @Override
  public Optional<String> mainPhoto() {
    // The first furniture photo is used. With no photos the result is absent.
    if (!configuration.canBeDisplayed()) {
      return Optional.absent();
    }
    final List<Photo> photos = configuration.furniture().photos();
    return !photos.isEmpty()
        ? Optional.of(Model.files().filePathOrUrl(photos.get(0).asDocument()))
        : Optional.<String>absent();
  }

  /**
   * Check on ids whether this room configuration matches the given id.
   *
   * @param configurationId A configuration id.
   * @return Whether the configuration matches.
   */
  public boolean matches(long configurationId) {
    // A hidden room matches no id, not even its own instance id.
    return this.isVisible() && configuration.instanceId() == configurationId;
  }

  @Override
  public void prepareForCreation(boolean withExpectedInteractionsIds) {
    removeAllIds();
  }

  @Override
  public void removeAllIds() {
    // -1 stands for no id in this class.
    configuration.setId(-1L);
  }

  /**
   * Set the configuration instance wrapped by the room.
   *
   * @param configuration A configuration.
   */
  public void setConfiguration(Configuration configuration) {
    // Copies the given configuration's data into the existing one, so later changes to the
    // argument are not reflected here.
    configuration.copyIn(this.configuration);
  }

  @Override
  public int compareTo(Room other) {
    return CommonUtils.compareNullSafe(this.configuration, other.configuration);
  }

  @Override
  public void copyIn(Room target) {
    this.configuration.copyIn(target.configuration);
  }

  @Override
  public boolean environmentEquals(Room other) {
    if (!CommonUtils.equalsNullSafe(this.configuration, other.configuration)) {
      return false;
    }
    return true;
  }
}
