package app.util

/**
 * The string without its accents ("é" becomes "e"), by the app's own table in [StringUtils].
 */
fun String.removeAccents(): String = StringUtils.removeAccents(this)
