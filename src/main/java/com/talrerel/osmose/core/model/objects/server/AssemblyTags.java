/*
 * A list of tag strings with a semicolon-separated text form, used to decide whether two assembly
 * points fit. isCompatibleWith needs one exact shared tag, while similarityWith gives a graded
 * score for ranking.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Joiner;

import app.util.CommonUtils;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssemblyTags implements Comparable<AssemblyTags>, Serializable {

  public static final String TAGS_SEPARATOR = ";";
  public final List<String> tags;

  public AssemblyTags(final List<String> tags) {
    this.tags = tags;
  }

  /**
   * String.split drops trailing empty pieces, so "a;b;" gives [a, b], while "a;;b" keeps an empty
   * middle tag. Null or empty input gives an empty list.
   */
  public static AssemblyTags tagsFromString(final String string) {
    final List<String> tags = new ArrayList<>();
    if (string != null && !string.isEmpty()) {
      Collections.addAll(tags, string.split(TAGS_SEPARATOR));
    }
    return new AssemblyTags(tags);
  }

  /**
   * Reverses tagsFromString for tags without ";", e.g. [a, b] becomes "a;b"; null or empty gives
   * "".
   */
  public static String tagsToString(final List<String> tags) {
    if (tags == null || tags.isEmpty()) {
      return "";
    }
    return Joiner.on(TAGS_SEPARATOR).join(tags);
  }

  @Override
  public boolean equals(final Object o) {
    // List equality, so the same tags in a different order are not equal.
    return o != null && o.getClass() == AssemblyTags.class && ((AssemblyTags) o).tags.equals(tags);
  }

  @Override
  public int hashCode() {
    return CommonUtils.hashCombine(0, tags);
  }

  /**
   * Returns false when either side is empty.
   */
  public final boolean isCompatibleWith(final AssemblyTags otherTags) {
    for (final String tag : tags) {
      if (otherTags.tags.contains(tag)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns 1.0 on any exact shared tag. Otherwise returns the best pairwise
   * StringUtils.similarity, or 0.0 when either side is empty.
   */
  public final double similarityWith(final AssemblyTags otherTags) {
    double maxSimilarity = 0.0;
    for (final String tag : tags) {
      if (otherTags.tags.contains(tag)) {
        return 1.0;
      }
      for (final String otherTag : otherTags.tags) {
        maxSimilarity = Math.max(maxSimilarity, StringUtils.similarity(tag, otherTag));
      }
    }
    return maxSimilarity;
  }

  @Override
  public String toString() {
    return tags.toString();
  }

  @Override
  public int compareTo(final AssemblyTags assemblyTags) {
    // Orders by tag count only, so two different lists of the same size compare as 0.
    return CommonUtils.compareNullSafe(tags.size(), assemblyTags.tags.size());
  }
}
