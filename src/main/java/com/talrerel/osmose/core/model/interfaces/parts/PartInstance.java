/*
 * Places a part inside a configuration. A PartInstance pairs a PartLocation (tree level, parent id
 * and a list of PartTargets) with a PartCompatibility (container id and target id). Equality,
 * hashing and ordering use only the location and the compatibility, never the id. When no id is
 * supplied, the id is derived from the same hash, and it is recomputed when the level is
 * overridden. The factory methods derive all of these values from a Configuration, a parent
 * Modifiable and an AssemblyLocation or Zone. PartTarget splits a target string into a name and a
 * suffix, and joins them again for 3D use.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.Zone;

import static app.util.CommonUtils.compareNullSafe;
import static app.util.CommonUtils.compareStrings;
import static app.util.CommonUtils.equalsNullSafe;
import static app.util.CommonUtils.hashCombine;
import static app.util.CommonUtils.hashCombineLong;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A link between a {@link BasePart} and any {@code Furniture}.
 * <p>
 * The data represents the location business id and level of the part.
 */
public final class PartInstance implements Serializable, Comparable<PartInstance> {

  /**
   * Sentinel container id used by the oldAccessorySystem factories, which pair it with a target id
   * of -1.
   */
  public static final long FURNITURE_LINK_ID = -1L;

  /**
   * Not final because overrideLocationLevelWith recomputes it for instances whose id was derived
   * rather than supplied.
   */
  public long id;
  public final PartLocation location;
  public final PartCompatibility compatibility;
  /**
   * True when the caller supplied the id; such an id is kept as is when the level changes.
   */
  public final boolean isPredefinedId;

  public PartInstance(Optional<Long> id, PartLocation location, PartCompatibility compatibility) {
    this.location = location;
    this.compatibility = compatibility;
    this.isPredefinedId = id.isPresent();
    // longHash reads location and compatibility, so both must be assigned above. A derived id
    // depends only on those two values, so equal instances get equal ids.
    this.id = isPredefinedId ? id.get() : Math.abs(longHash());
  }

  public static PartInstance from(Optional<Long> id, PartLocation location, PartCompatibility compatibility) {
    return new PartInstance(id, location, compatibility);
  }

  public static PartInstance oldAccessorySystem(long id, PartLocation location) {
    return new PartInstance(Optional.of(id), location, new PartCompatibility(PartInstance.FURNITURE_LINK_ID, -1L));
  }

  /**
   * Unlike oldAccessorySystem, no id is given, so the id comes from the location hash and the
   * fixed (-1, -1) compatibility.
   */
  public  static PartInstance oldAccessorySystemPartial(PartLocation location) {
    return new PartInstance(Optional.absent(), location, new PartCompatibility(PartInstance.FURNITURE_LINK_ID, -1L));
  }

  public final PartCompatibility compatibility() {
    return compatibility;
  }

  /**
   * Two instances with the same location and compatibility are equal even when they carry
   * different predefined ids.
   */
  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    }
    if(that == null) {
      return  false;
    }
    if (PartInstance.class != that.getClass()) {
      return false;
    }
    PartInstance that_ = (PartInstance) that;
    if (!equalsNullSafe(location, that_.location)) {
      return false;
    }
    if(!equalsNullSafe(compatibility, that_.compatibility)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The cast keeps the low 32 bits of the same long hash that derives the id, which keeps this
    // consistent with equals.
    return (int) (longHash());
  }

  private long longHash() {
    return hashCombineLong(hashCombineLong(0x0L, location), compatibility);
  }

  public final long id() {
    return id;
  }

  public final PartLocation location() {
    return location;
  }

  /**
   * This changes the shared PartLocation in place, so the hashCode changes too. Remove an instance
   * from any hash-based set or map before calling this, and re-insert it afterwards.
   */
  public final void overrideLocationLevelWith(long level) {
    location.level = level;
    if(!isPredefinedId) {
      this.id = Math.abs(longHash());
    }
  }

  @Override
  public String toString() {
    return new StringBuilder("Part instance : ")
            .append(id)
            .toString();
  }

  /**
   * The new part sits one level below its parent. The target is built with isRootLevel false, so
   * it is not split on the suffix. The furniture's assembly id must be present, because Guava's
   * Optional.get throws IllegalStateException when it is absent.
   */
  public static PartInstance from(Configuration configuration, Modifiable parentRelation, AssemblyLocation location) {
    return new PartInstance(
            Optional.absent(),
            new PartLocation(parentRelation.level() + 1, parentRelation.idAsParent(), PartTarget.fromAsList(false, location.internalId())),
            new PartCompatibility(configuration.furniture().assemblyId().get(), location.id())
    );
  }

  @Override
  public int compareTo(PartInstance that) {
    // Orders by location first and uses compatibility only to break ties; these are the same two
    // fields that equals uses.
    int compareResult = compareNullSafe(this.location, that.location);
    if (compareResult == 0) {
      compareResult = compareNullSafe(this.compatibility, that.compatibility);
    }
    return compareResult;
  }

  /**
   * Same as the overload above, except that the suffix is passed in explicitly instead of being
   * parsed from the internal id.
   */
  public static PartInstance from(Configuration configuration, Modifiable parentRelation, AssemblyLocation location, Optional<String> suffix) {
    return new PartInstance(
            Optional.absent(),
            new PartLocation(parentRelation.level() + 1, parentRelation.idAsParent(), PartTarget.fromAsList(location.internalId(), suffix)),
            new PartCompatibility(configuration.furniture().assemblyId().get(), location.id())
    );
  }

  /**
   * A zone part stays on its parent's level rather than going one deeper. It gets one unsuffixed
   * target per material id, and its compatibility uses the dressing id, which must be present.
   */
  public static PartInstance from(Configuration configuration, Modifiable parentRelation, Zone zone) {
    return new PartInstance(
            Optional.absent(),
            new PartLocation(parentRelation.level(), parentRelation.idAsParent(), PartTarget.from(zone.materialIds())),
            new PartCompatibility(configuration.furniture().getDressingId().get(), zone.id())
    );
  }

  public final static class PartLocation implements Serializable, Comparable<PartLocation> {

    /**
     * Mutable so that overrideLocationLevelWith can change it after construction.
     */
    public long level;
    public final long parentId;
    public final List<PartTarget> targets;
    /**
     * Both derived lists are filled once in the constructor. Later changes to targets are not
     * reflected in them.
     */
    public final List<String> targetsForCompatibility = new ArrayList<>();
    public final List<String> targetsFor3D = new ArrayList<>();

    public PartLocation(long level, long parentId, List<PartTarget> targets) {
      this.level = level;
      this.parentId = parentId;
      this.targets = targets;
      // For example, a target "door" with suffix "left" adds "door" to the compatibility list and
      // "door_left" to the 3D list.
      for (final PartTarget cursor : targets) {
        targetsForCompatibility.add(cursor.targetForCompatibility());
        targetsFor3D.add(cursor.targetFor3D());
      }
    }

    @Override
    public boolean equals(Object that) {
      if (this == that) {
        return true;
      }
      if (that == null) {
        return false;
      }
      if (PartLocation.class != that.getClass()) {
        return false;
      }
      PartLocation that_ = (PartLocation) that;
      if (this.parentId != that_.parentId) {
        return false;
      }
      if (!equalsNullSafe(this.level, that_.level)) {
        return false;
      }
      if (!equalsNullSafe(this.targets, that_.targets)) {
        return false;
      }
      return true;
    }

    /**
     * Never returns null: with no targets it returns a placeholder whose target and suffix are
     * both null.
     */
    public final PartTarget firstTargetAsAnchor() {
      if(targets.isEmpty()) {
        return new PartTarget(null, null);
      } else {
        return targets.get(0);
      }
    }

    @Override
    public int hashCode() {
      int result = hashCombine(hashCombine(Long.valueOf(parentId).hashCode(), targets), this.level);
      return result;
    }

    @Override
    public int compareTo(PartLocation that) {
      int compareResult = compareNullSafe(parentId, that.parentId);
      if (compareResult == 0) {
        final PartTarget first = targets.isEmpty() ? null : targets.get(0);
        final PartTarget next = that.targets.isEmpty() ? null : that.targets.get(0);
        compareResult = compareNullSafe(first, next);
      }
      if (compareResult == 0) {
        compareResult = compareNullSafe(this.level, that.level);
      }
      return compareResult;
    }
  }

  public final static class PartTarget implements Serializable, Comparable<PartTarget> {

    /**
     * Separator between the target name and its suffix, used both to split a target and to join it
     * back.
     */
    public static final String SUFFIX = "_";
    public final String target;
    public final String targetSuffix;

    /**
     * Private, so instances are created only through the static factories.
     */
    private PartTarget(String target, String targetSuffix) {
      this.target = target;
      this.targetSuffix = targetSuffix;
    }

    public static List<PartTarget> from(List<String> targets) {
      final List<PartTarget> result = Lists.newArrayListWithExpectedSize(targets.size());
      for (final String cursor : targets) {
        result.add(from(cursor, Optional.absent()));
      }
      return result;
    }

    public static List<PartTarget> from(boolean isRootLevel, List<String> targets) {
      final List<PartTarget> result = Lists.newArrayListWithExpectedSize(targets.size());
      for (final String cursor : targets) {
        result.add(from(isRootLevel, cursor));
      }
      return result;
    }

    /**
     * When {@code isRootLevel} is set, the target is split on {@link #SUFFIX} into target and suffix.
     */
    public static PartTarget from(boolean isRootLevel, String target) {
      if (isRootLevel) {
        final String[] parts = target.split(SUFFIX);
        return new PartTarget(parts[0], parts.length > 1 ? parts[1] : null);
      }
      return new PartTarget(target, null);
    }

    public static List<PartTarget> fromAsList(boolean isRootLevel, String target) {
      final List<PartTarget> result = Lists.newArrayListWithExpectedSize(1 /* for the first element */);
      result.add(from(isRootLevel, target));
      return result;
    }

    /**
     * When the target is absent, this returns Collections.emptyList(), which is immutable, so
     * callers cannot add to that result.
     */
    public static List<PartTarget> fromAsList(boolean isRootLevel, Optional<String> target) {
      if (target.isPresent()) {
        return fromAsList(isRootLevel, target.get());
      } else {
        return Collections.emptyList();
      }
    }

    public static List<PartTarget> fromAsList(String target, Optional<String> suffix) {
      final List<PartTarget> result = Lists.newArrayListWithExpectedSize(1 /* for the first element */);
      result.add(from(target, suffix));
      return result;
    }

    /**
     * Returns a mutable list that stays empty when the target is absent; a suffix on its own is
     * discarded.
     */
    public static List<PartTarget> fromAsList(Optional<String> target, Optional<String> targetSuffix) {
      final List<PartTarget> result = new ArrayList<>();
      final Optional<PartTarget> partTarget = from(target, targetSuffix);
      if (partTarget.isPresent()) {
        result.add(partTarget.get());
      }
      return result;
    }

    public static PartTarget from(String target, Optional<String> suffix) {
      return new PartTarget(target, suffix.orNull());
    }

    @Override
    public boolean equals(Object that) {
      if (this == that) {
        return true;
      }
      if (that == null) {
        return false;
      }
      if (PartTarget.class != that.getClass()) {
        return false;
      }
      PartTarget that_ = (PartTarget) that;
      if (!equalsNullSafe(this.target, that_.target)) {
        return false;
      }
      if (!equalsNullSafe(this.targetSuffix, that_.targetSuffix)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Hashes the target and then the suffix, matching the two fields that equals compares.
      int result = hashCombine(hashCombine(0x0, target), targetSuffix);
      return result;
    }

    public final Optional<String> suffix() {
      return Optional.fromNullable(targetSuffix);
    }

    /**
     * Reverses the root-level split: target "door" with suffix "left" becomes "door_left", and a
     * null suffix leaves just "door".
     */
    public final String targetFor3D() {
      String result;
      if (targetSuffix == null) {
        result = target;
      } else {
        result = target + SUFFIX + targetSuffix;
      }
      return result;
    }

    /**
     * Leaves out the suffix, so targets that differ only in their suffix share the same
     * compatibility key.
     */
    public final String targetForCompatibility() {
      return target;
    }

    @Override
    public int compareTo(PartTarget that) {
      int compareResult = compareStrings(this.target, that.target);
      if (compareResult == 0) {
        compareResult = compareStrings(this.targetSuffix, that.targetSuffix);
      }
      return compareResult;
    }

    /**
     * Returns a value only when the target is present. The suffix may be absent, in which case it
     * is stored as null.
     */
    public static Optional<PartTarget> from(Optional<String> target, Optional<String> targetSuffix) {
      if (target.isPresent()) {
        final PartTarget partTarget = new PartTarget(target.get(), targetSuffix.orNull());
        return Optional.of(partTarget);
      } else {
        return Optional.<PartTarget>absent();
      }
    }
  }

  public final static class PartCompatibility implements Serializable, Comparable<PartCompatibility> {
    /**
     * The furniture assembly id, the dressing id, or FURNITURE_LINK_ID, depending on the factory
     * that built the instance.
     */
    public final long containerId;
    /**
     * The AssemblyLocation or Zone id, or -1 for the old accessory system.
     */
    public final long targetId;

    public PartCompatibility(long containerId, long targetId) {
      this.containerId = containerId;
      this.targetId = targetId;
    }

    @Override
    public boolean equals(Object that) {
      if (this == that) {
        return true;
      }
      if (that == null) {
        return false;
      }
      if (PartCompatibility.class != that.getClass()) {
        return false;
      }
      PartCompatibility that_ = (PartCompatibility) that;
      if (this.containerId != that_.containerId) {
        return false;
      }
      if (this.targetId != that_.targetId) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = Long.valueOf(containerId).hashCode();
      // The cast keeps only the low 32 bits of targetId, so target ids that differ only in their
      // high bits share this term.
      result = 31 * result + (int) targetId;
      return result;
    }

    @Override
    public int compareTo(PartCompatibility that) {
      // The long fields are boxed to be passed to compareNullSafe, so nulls never actually occur
      // here.
      int compareResult = compareNullSafe(this.containerId, that.containerId);
      if (compareResult == 0) {
        compareResult = compareNullSafe(this.targetId, that.targetId);
      }
      return compareResult;
    }

  }
}
