/*
 * Builds short display titles for categories and catalogs, and provides a clickable span base
 * class that paints its text in a fixed colour.
 */
package app.ui.util

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category

object TextUtils {

    fun categoryTitle(context: Context, category: Category): String {
        return shortenName(context, category.name, category.shortName)
    }

    fun catalogTitle(context: Context, catalog: Catalog): String {
        return shortenName(context, catalog.name, catalog.shortName)
    }

    /**
     * Rules in order: a non-empty shortName wins, an empty longName gives "", and a longName
     * within the resource maximum is returned as is. Longer names are cut at the first space when
     * it lies at index 1 to max, otherwise after max characters. With max 10, "Living room
     * furniture" becomes "Living", and "Bookshelves-and-cabinets" becomes "Bookshelve".
     */
    fun shortenName(context: Context, longName: String?, shortName: String?): String =
        when {
            !shortName.isNullOrEmpty() -> shortName!!

            longName.isNullOrEmpty() -> ""

            else -> {
                val maxLength = context.resources.getInteger(R.integer.short_name_max_length)
                when {
                    longName!!.length > maxLength -> {
                        val firstSpaceIndex = longName.indexOf(" ")
                        when {
                            // The lower bound 1 skips a leading space, which would otherwise
                            // produce an empty title.
                            1 <= firstSpaceIndex && firstSpaceIndex <= maxLength -> longName.substring(0, firstSpaceIndex)
                            else -> longName.substring(0, maxLength.coerceAtMost(longName.length))
                        }
                    }
                    else -> longName
                }
            }
        }

    abstract class ColorClickableSpan(
        val color: Int
    ) : ClickableSpan() {

        /**
         * The colour is set after super, which applies the link colour and underline, so this
         * colour replaces the link colour while the underline stays.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
        }
    }
}
