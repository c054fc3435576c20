package app.core.lazy

/**
 * A list of values as the server sends it ("|" between the values, as StringUtils.parseSet reads
 * it) with each value trimmed and the blank ones dropped; null stays null.
 */
fun deepTrim(value: String?): String? =
    value?.split('|')?.map { it.trim() }?.filter { it.isNotEmpty() }?.joinToString("|")
