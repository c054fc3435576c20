package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A line in the {@link TranslationPossibilities} that represents a language with its ids that may
 * be used to translate a project.
 *
 * <p>The fallback language id can be null.
 *
 * <p>We do not have any equality tests for this so far.
 */
public class TranslationAvailableLanguage implements Serializable {
  public final Long mainLanguageId;
  public final Long fallbackLanguageId;
  /** Language code of this line, {@code null} when none was given. */
  public final String mainLanguage;

  /**
   * Constructor.
   *
   * @param mainLanguage Language code. Case insensitive. When null or empty, the main language id
   *     is dropped too.
   * @param mainLanguageId Can be {@code null}.
   * @param fallbackLanguageId Language id corresponding to the fallback translation.
   */
  public TranslationAvailableLanguage(
      final String mainLanguage, final Long mainLanguageId, final Long fallbackLanguageId) {
    // A null or empty code leaves this line unmatchable, and its main id is dropped with it; the
    // fallback id is kept regardless.
    final boolean mainLanguageIsValid = (mainLanguage != null && !mainLanguage.isEmpty());
    this.mainLanguage = mainLanguageIsValid ? mainLanguage : null;
    this.mainLanguageId = mainLanguageIsValid ? mainLanguageId : null;
    this.fallbackLanguageId = fallbackLanguageId;
  }

  /**
   * Test for equality on locale value. Case insensitive.
   *
   * @param languageCode The language code to test.
   * @return Whether the provided language code matches this line language code.
   */
  public final boolean matches(final String languageCode) {
    // Null never matches, even against a null argument.
    return mainLanguage != null && mainLanguage.equalsIgnoreCase(languageCode);
  }
}
