/*
 * Holds one instance of each of the five environment kinds and a type that selects which of them
 * is active. Emptiness, main photo, id removal, hashing, equality and ordering look only at the
 * active holder, through currentEnvironment or a switch on the type. Data in an inactive holder is
 * ignored by these until setType selects it. clear and copyIn touch all five holders, and
 * prepareForCreation clears every inactive holder before preparing the active one. The holders are
 * created once and never replaced, so callers mutate them in place.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Capture;
import com.talrerel.osmose.core.model.objects.runtime.environments.drafts.WhitePageDraft;

import app.util.CommonUtils;

/**
 * Transverse environment holder, exposing the environment that matches its current
 * {@link EnvironmentType}.
 *
 * @see EnvironmentInterface
 */
public class EnvironmentManager implements EnvironmentInterface<EnvironmentManager> {

  public final Room room;
  public final ServerCaptures serverCaptures;
  public final UserCaptures userCaptures;
  public final WhitePageCaptures whitePageCaptures;
  public final WhitePageDraft whitePageDraft;
  /**
   * Starts as NONE and is reset to NONE by clear; the switches on it throw NullPointerException if
   * it is set to null.
   */
  public EnvironmentType environmentType;

  {
    // Runs before any constructor body, so every manager starts with type NONE and five empty,
    // non-null holders.
    environmentType = EnvironmentType.NONE;
    room = new Room();
    serverCaptures = new ServerCaptures();
    userCaptures = new UserCaptures();
    whitePageCaptures = new WhitePageCaptures();
    whitePageDraft = new WhitePageDraft();
  }

  /**
   * Maps the type to its holder; NONE gives absent, and any enum constant not listed throws
   * IllegalArgumentException.
   */
  private Optional<EnvironmentInterface> currentEnvironment() {
    switch (type()) {
      case ROOM_3D:
        return Optional.<EnvironmentInterface>of(room());
      case SERVER_CAPTURE:
        return Optional.<EnvironmentInterface>of(serverCaptures());
      case USER_CAPTURE:
        return Optional.<EnvironmentInterface>of(userCaptures());
      case WHITEPAGE_CAPTURE:
        return Optional.<EnvironmentInterface>of(whitePageCaptures());
      case WHITEPAGE_DRAFT:
        return Optional.<EnvironmentInterface>of(whitePageDraft());
      case NONE:
        return Optional.absent();
      default:
        throw new IllegalArgumentException(
          "Unsupported environment type : " + type()
        );
    }
  }

  @Override
  public void clear() {
    room.clear();
    serverCaptures.clear();
    userCaptures.clear();
    whitePageCaptures.clear();
    whitePageDraft.clear();
    // Resets the type after clearing the holders, so a cleared manager reports isEmpty true and no
    // main photo.
    environmentType = EnvironmentType.NONE;
  }

  /**
   * The currently active base capture.
   *
   * @return A base capture.
   */
  public final Optional<? extends BaseCapture> currentBaseCapture() {
    // Unlike currentCapture, SERVER_CAPTURE yields absent here, as do ROOM_3D, WHITEPAGE_DRAFT and
    // NONE; for user captures the first capture is returned.
    switch (type()) {
      case USER_CAPTURE:
        return userCaptures().first();
      case WHITEPAGE_CAPTURE:
        return whitePageCaptures().capture();
      default:
        // If no capture is enabled we return nothing.
        return Optional.absent();
    }
  }

  /**
   * The currently active capture.
   *
   * @return A capture.
   */
  public final Optional<? extends Capture> currentCapture() {
    // Covers the three capture types; ROOM_3D, WHITEPAGE_DRAFT and NONE give absent.
    switch (type()) {
      case SERVER_CAPTURE:
        return serverCaptures.capture();
      case USER_CAPTURE:
        return userCaptures.first();
      case WHITEPAGE_CAPTURE:
        return whitePageCaptures.capture();
      default:
        // If no capture is enabled we return nothing.
        return Optional.absent();
    }
  }

  @Override
  public int environmentHashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, environmentType);
    // Combines the type with only the active holder's data, so managers that differ only in
    // inactive holders hash alike; NONE hashes the type alone.
    switch (environmentType) {
      case ROOM_3D:
        hash = CommonUtils.hashCombine(hash, room);
        break;
      case SERVER_CAPTURE:
        hash = CommonUtils.hashCombine(hash, serverCaptures.environmentHashCode());
        break;
      case USER_CAPTURE:
        hash = CommonUtils.hashCombine(hash, userCaptures.environmentHashCode());
        break;
      case WHITEPAGE_CAPTURE:
        hash = CommonUtils.hashCombine(hash, whitePageCaptures.environmentHashCode());
        break;
      case WHITEPAGE_DRAFT:
        hash = CommonUtils.hashCombine(hash, whitePageDraft.environmentHashCode());
        break;
      case NONE:
        break;
    }
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || EnvironmentManager.class != obj.getClass()) {
      return false;
    }
    EnvironmentManager environment = (EnvironmentManager) obj;
    return environmentEquals(environment);
  }

  @Override
  public int hashCode() {
    // Delegates to environmentHashCode, which reads the same type and active holder as
    // environmentEquals, keeping equals and hashCode consistent.
    return environmentHashCode();
  }

  @Override
  public boolean isEmpty() {
    final Optional<EnvironmentInterface> environment = this.currentEnvironment();
    // NONE counts as empty; otherwise the active holder decides.
    return !environment.isPresent() || environment.get().isEmpty();
  }

  @Override
  public final Optional<String> mainPhoto() {
    final Optional<EnvironmentInterface> environment = this.currentEnvironment();
    return environment.isPresent() ? environment.get().mainPhoto() : Optional.<String>absent();
  }

  @Override
  public void prepareForCreation(boolean withExpectedInteractionsIds) {
    // Clears each holder that is not the active one, so only the active environment keeps its
    // data; with NONE all five are cleared and nothing else happens.
    if (environmentType != EnvironmentType.ROOM_3D) {
      room.clear();
    }
    if (environmentType != EnvironmentType.SERVER_CAPTURE) {
      serverCaptures.clear();
    }
    if (environmentType != EnvironmentType.USER_CAPTURE) {
      userCaptures.clear();
    }
    if (environmentType != EnvironmentType.WHITEPAGE_CAPTURE) {
      whitePageCaptures.clear();
    }
    if (environmentType != EnvironmentType.WHITEPAGE_DRAFT) {
      whitePageDraft.clear();
    }
    // The active holder then drops its own references; for ROOM_3D that sets the configuration id
    // to -1, and for SERVER_CAPTURE it changes nothing.
    final Optional<EnvironmentInterface> environment = this.currentEnvironment();
    if (environment.isPresent()) {
      environment.get().prepareForCreation(withExpectedInteractionsIds);
    }
  }

  @Override
  public void removeAllIds() {
    // Only the active holder loses its ids; inactive holders keep theirs.
    final Optional<EnvironmentInterface> environment = this.currentEnvironment();
    if (environment.isPresent()) {
      environment.get().removeAllIds();
    }
  }

  /**
   * Get the {@link Room} instance of this manager.
   *
   * @return The room.
   */
  final public Room room() {
    return room;
  }

  /**
   * Get the {@link ServerCaptures} instance of this manager.
   *
   * @return The server captures.
   */
  final public ServerCaptures serverCaptures() {
    return serverCaptures;
  }

  /** Set the environment type (see {@link #type()}). */
  final public void setType(EnvironmentType environmentType) {
    // Touches no holder; data already in the newly selected holder becomes visible to the reads.
    this.environmentType = environmentType;
  }

  /**
   * Get the current {@link EnvironmentType} of this instance.
   *
   * @return An environment type.
   */
  final public EnvironmentType type() {
    return environmentType;
  }

  /**
   * Get the {@link UserCaptures} instance of this manager.
   *
   * @return The user captures.
   */
  final public UserCaptures userCaptures() {
    return userCaptures;
  }

  /**
   * Get the {@link WhitePageCaptures} instance of this manager.
   *
   * @return The white page captures.
   */
  final public WhitePageCaptures whitePageCaptures() {
    return whitePageCaptures;
  }

  /**
   * Get the {@link WhitePageDraft} instance of this manager.
   *
   * @return The white page draft.
   */
  final public WhitePageDraft whitePageDraft() {
    return whitePageDraft;
  }

  @Override
  public int compareTo(EnvironmentManager other) {
    // Different types order by the type alone; equal types compare only the active holder, and
    // NONE compares as equal.
    if (environmentType != other.environmentType) {
      return CommonUtils.compareNullSafe(environmentType, other.environmentType);
    } else {
      switch (environmentType) {
        case ROOM_3D:
          return CommonUtils.compareNullSafe(room, other.room);
        case SERVER_CAPTURE:
          return serverCaptures.compareTo(other.serverCaptures);
        case USER_CAPTURE:
          return userCaptures.compareTo(other.userCaptures);
        case WHITEPAGE_CAPTURE:
          return whitePageCaptures.compareTo(other.whitePageCaptures);
        case WHITEPAGE_DRAFT:
          return whitePageDraft.compareTo(other.whitePageDraft);
        case NONE:
          return 0;
        default:
          return 0;
      }
    }
  }

  @Override
  public void copyIn(EnvironmentManager dest) {
    // clear must come first because it resets the type to NONE; setType then restores it before
    // all five holders are copied, inactive ones included.
    dest.clear();
    dest.setType(environmentType);
    room.copyIn(dest.room);
    serverCaptures.copyIn(dest.serverCaptures);
    userCaptures.copyIn(dest.userCaptures);
    whitePageCaptures.copyIn(dest.whitePageCaptures);
    whitePageDraft.copyIn(dest.whitePageDraft);
  }

  @Override
  public boolean environmentEquals(EnvironmentManager environment) {
    // Like hashing, only the active holder is compared; for example, two USER_CAPTURE managers
    // with equal user captures but different rooms are equal.
    if (environmentType != environment.environmentType) {
      return false;
    } else {
      switch (environmentType) {
        case ROOM_3D:
          // Room and ServerCaptures use equals, which in both classes checks the exact class and
          // then delegates to their environmentEquals.
          if (!room.equals(environment.room)) {
            return false;
          }
          break;
        case SERVER_CAPTURE:
          if (!serverCaptures.equals(environment.serverCaptures)) {
            return false;
          }
          break;
        case USER_CAPTURE:
          if (!userCaptures.environmentEquals(environment.userCaptures)) {
            return false;
          }
          break;
        case WHITEPAGE_CAPTURE:
          if (!whitePageCaptures.environmentEquals(environment.whitePageCaptures)) {
            return false;
          }
          break;
        case WHITEPAGE_DRAFT:
          if (!whitePageDraft.environmentEquals(environment.whitePageDraft)) {
            return false;
          }
          break;
        case NONE:
          break;
      }
    }
    return true;
  }
}
