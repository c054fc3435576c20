package app.util

/**
 * The string without its accents ("é" becomes "e"), by the app's own table in [TextUtils2].
 */
fun String.removeAccents(): String = TextUtils2.removeAccents(this)
