package app.util

import java.text.Normalizer

/**
 * The string without its diacritics ("é" becomes "e").
 */
fun String.removeAccents(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
