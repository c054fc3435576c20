/*
 * A settings row with a label and a text value, equal to another only when the base item, label
 * and value all match.
 */
package app.settings.item

class SettingsTextValue
        (position: Int,
         val label: String,
         val value: String
): SettingsItem(ItemType.TEXT_VALUE, position) {
    @Suppress("RedundantIf")
    override fun equals(other: Any?): Boolean {
        return when {
            !super.equals(other) -> false
            other !is SettingsTextValue -> false
            label != other.label -> false
            value != other.value -> false
            else -> true
        }
    }

    // Hash folds in the same fields as equals.
    override fun hashCode() =
        (31 * super.hashCode() +
            label.hashCode()) * 31 +
            value.hashCode()
}
