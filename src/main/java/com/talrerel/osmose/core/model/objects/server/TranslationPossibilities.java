package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice;

import common.text.build.concat.Strings2;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/** The translations available for a project, and the corresponding ids to save. */
public class TranslationPossibilities implements Serializable {
  public final String defaultLanguage;
  public final List<TranslationAvailableLanguage> availableLanguages;

  /**
   * Constructor.
   *
   * @param defaultLanguage Default language code, that may or may not be in the
   *     {@code availableLanguages}. An empty value is stored as {@code null}.
   * @param availableLanguages This corresponds to each row of the language translation list (
   *     {@link TranslationAvailableLanguage} object).
   */
  public TranslationPossibilities(
      final String defaultLanguage,
      final List<TranslationAvailableLanguage> availableLanguages) {
    // Empty and null defaults are treated alike, so the equality check below only compares real
    // codes.
    this.defaultLanguage = defaultLanguage != null && defaultLanguage.isEmpty() ? null : defaultLanguage;
    this.availableLanguages = availableLanguages;
  }

  /**
   * Find the best possible translation.
   *
   * @param languageCode The language that seems adequate with the current translation.
   * @param tryFallbackLanguageCodes Whether a derived language code may be tried when nothing
   *     matches.
   * @return The language ids to use to get the best possible translation. Both can be {@code
   *     null}.
   */
  private TranslationChoice chooseTranslationInternal(
      final String languageCode, final boolean tryFallbackLanguageCodes) {
    String languageId = null;
    String fallbackLanguageId = null;

    // The first matching line wins; later lines with the same code are ignored.
    for (final TranslationAvailableLanguage aLanguage : availableLanguages) {
      if (aLanguage.matches(languageCode)) {
        // Ids are returned as strings, and a matched line with null ids still yields null, which
        // also allows the fallback retry below.
        languageId = aLanguage.mainLanguageId == null ? null : String.valueOf(aLanguage.mainLanguageId);
        fallbackLanguageId =
            aLanguage.fallbackLanguageId == null ? null : String.valueOf(aLanguage.fallbackLanguageId);
        break;
      }
    }
    // No retry when the requested code already is the default language; the result then keeps both
    // ids null so the caller can use the default.
    if (languageId == null
        && (defaultLanguage == null || !defaultLanguage.equalsIgnoreCase(languageCode))
        && tryFallbackLanguageCodes) {
      // Only a code with exactly one dash is retried, so "fr-ca" becomes "fr-fr" while "fr" or
      // "zh-hant-tw" stop here; a null code would throw here.
      final String[] parts = languageCode.split("-");
      if (parts.length == 2) {
        final String languageKey = parts[0];
        final String fallbackLanguageCode;
        // English is the exception: any "en-xx" retries as "en-us" instead of "en-en".
        if (languageKey.equals("en")) {
          fallbackLanguageCode = "en-us";
        } else {
          fallbackLanguageCode = Strings2.join(languageKey, "-", languageKey);
        }
        // The retry passes false, so recursion stops after one level even if "en-us" or "fr-fr"
        // also fails to match.
        return chooseTranslationInternal(fallbackLanguageCode, false);
      }
    }

    return new TranslationChoice(languageId, fallbackLanguageId);
  }

  public final TranslationChoice chooseTranslation(final String languageCode) {
    return chooseTranslationInternal(languageCode, true);
  }
}
