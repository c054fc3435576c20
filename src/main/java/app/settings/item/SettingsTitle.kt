/*
 * A settings title row holding only a label, compared by base item and label.
 */
package app.settings.item

class SettingsTitle
        (position: Int,
         val label: String
) : SettingsItem(ItemType.TITLE, position) {

    @Suppress("RedundantIf")
    override fun equals(other: Any?) =
        when {
            !super.equals(other) -> false
            other !is SettingsTitle -> false
            label != other.label -> false
            else -> true
        }

    // Hash matches equals: base hash times 31 plus the label hash.
    override fun hashCode() =
        31 * super.hashCode() +
        label.hashCode()
}
