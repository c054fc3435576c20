/*
 * Immutable pair of a preferred and a fallback language name, where an empty name is stored as
 * null so the has-checks report it as absent.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import java.io.Serializable;

public class TranslationChoice implements Serializable {

  public final String preferredLanguage;
  public final String fallbackLanguage;

  public TranslationChoice(String preferredLanguage, String fallbackLanguage) {
    // Empty strings become null, so TranslationChoice("", "en") has no preferred language and
    // hasPreferredLanguage returns false; null stays null.
    this.preferredLanguage = (preferredLanguage != null && preferredLanguage.isEmpty())
        ? null
        : preferredLanguage;
    this.fallbackLanguage = (fallbackLanguage != null && fallbackLanguage.isEmpty())
        ? null
        : fallbackLanguage;
  }

  /** Get the fallback language name. */
  public final String fallbackLanguage() {
    return fallbackLanguage;
  }

  public final boolean hasFallbackLanguage() {
    return fallbackLanguage != null;
  }

  public final boolean hasPreferredLanguage() {
    return preferredLanguage != null;
  }

  /** Get the preferred language name. */
  public final String preferredLanguage() {
    return preferredLanguage;
  }
}
