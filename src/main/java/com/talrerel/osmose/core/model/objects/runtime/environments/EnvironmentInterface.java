package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.google.common.base.Optional;

import java.io.Serializable;

/**
 * Holds a different type of environment (ServerCaptures, WhitePageCaptures, UserCaptures,
 * WhitePageDraft, Room ; see {@link EnvironmentType}).
 * Basically all the logic common to all environment types is here.
 *
 * @see EnvironmentType
 * @see Room
 * @see ServerCaptures
 * @see UserCaptures
 * @see WhitePageCaptures
 * @see WhitePageDraft
 */
public interface EnvironmentInterface<A extends EnvironmentInterface>
extends Comparable<A>, Serializable {

  /** Remove all data from the instance. */
  void clear();

  /** Copy this environment into the given one. */
  void copyIn(A target);

  /**
   * Get whether two environments are equal, considering their data.
   *
   * @param environmentInterface Another environment.
   * @return If the given environment has the same status and data.
   */
  boolean environmentEquals(A environmentInterface);

  /**
   * Get an hash code for this object, based on the data of this instance.
   *
   * @return An hash code for that instance.
   */
  int environmentHashCode();

  /**
   * Get whether this instance holds any data.
   *
   * @return If this environment is empty.
   */
  boolean isEmpty();

  /** @return The photo file path or url if present */
  Optional<String> mainPhoto();

  /**
   * Remove local and server references.
   * Usually goes with removeAllIds (for some instances of this class removeAllIds does nothing).
   */
  void prepareForCreation(boolean withExpectedInteractionsIds);

  /** Removes the ids of the referenced objects. */
  void removeAllIds();
}
