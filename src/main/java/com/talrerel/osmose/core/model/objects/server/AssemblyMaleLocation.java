/*
 * A male attachment point identified by id and carrying tags, used to choose which assembly
 * locations it can connect to. allCompatibleLocations keeps overridable locations that share at
 * least one exact tag, and bestCompatibleLocations narrows those to the ones whose tags are most
 * similar to an optional target location, returning the score as well. Equality, hashing and
 * ordering depend on id alone.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import app.util.CommonUtils;
import app.util.Pair2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AssemblyMaleLocation implements Comparable<AssemblyMaleLocation>, Serializable {

  public final long id;
  public final AssemblyTags tags;

  public AssemblyMaleLocation(final long id, final AssemblyTags tags) {
    this.id = id;
    this.tags = tags;
  }

  /**
   * Keeps the input iteration order; a male location with no tags is never compatible with
   * anything.
   */
  public final List<AssemblyLocation> allCompatibleLocations(final Collection<AssemblyLocation> assemblyLocations) {
    final List<AssemblyLocation> result = new ArrayList<>();
    for (final AssemblyLocation assemblyLocation : assemblyLocations) {
      if (assemblyLocation.overridable() && tags.isCompatibleWith(assemblyLocation.tags())) {
        result.add(assemblyLocation);
      }
    }
    return result;
  }

  /**
   * Example: similarities 0.4, 0.7, 0.7 in turn give the last two locations with score 0.7. With
   * no compatible locations the result is an empty list and 0.0.
   */
  public final Pair2<List<AssemblyLocation>, Double> bestCompatibleLocations(
      final Collection<AssemblyLocation> assemblyLocations,
      final Optional<AssemblyLocation> targetAssemblyLocation) {
    final List<AssemblyLocation> bestCompatibleLocations = new ArrayList<>();
    double maxSimilarity = 0.0;
    final List<AssemblyLocation> allCompatibleLocations = allCompatibleLocations(assemblyLocations);
    if (targetAssemblyLocation.isPresent()) {
      for (final AssemblyLocation assemblyLocation : allCompatibleLocations(assemblyLocations)) {
        double similarity = assemblyLocation.tags().similarityWith(targetAssemblyLocation.get().tags());
        /* Keep the most similar AssemblyLocations */
        if (bestCompatibleLocations.isEmpty() || similarity >= maxSimilarity) {
          // A strictly higher score resets the list; an equal score is appended as a tie. A first
          // score of exactly 0.0 keeps the initial maximum and needs no reset.
          if (Double.compare(similarity, maxSimilarity) != 0) {
            bestCompatibleLocations.clear();
            maxSimilarity = similarity;
          }
          bestCompatibleLocations.add(assemblyLocation);
        }
      }
    } else {
      /* Take all compatible locations as similarity is full */
      bestCompatibleLocations.addAll(allCompatibleLocations);
      // Without a target the score is 1.0 even when the compatible list is empty.
      maxSimilarity = 1.0;
    }
    return new Pair2<>(bestCompatibleLocations, maxSimilarity);
  }

  @Override
  public boolean equals(final Object o) {
    // Requires the exact class, so instances of any subclass never compare equal to this class.
    return o != null && o.getClass() == AssemblyMaleLocation.class && ((AssemblyMaleLocation) o).id == id;
  }

  @Override
  public int hashCode() {
    return CommonUtils.hashCombine(0, id);
  }

  @Override
  public String toString() {
    return id + " Tags : " + tags.toString();
  }

  @Override
  public int compareTo(final AssemblyMaleLocation assemblyMaleLocation) {
    return CommonUtils.compareNullSafe(id, assemblyMaleLocation.id);
  }
}
