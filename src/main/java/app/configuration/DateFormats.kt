/*
 * Converts between Date values and strings. One fixed US-locale pattern handles database
 * timestamps in both directions, and default-locale long and short patterns handle display. Each
 * call builds a new SimpleDateFormat, so calls share no formatter instance.
 */
package app.configuration

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/*
 * Some `DateFormat` related helpers.
 */
object DateFormats {

    fun parseDbDate(dbDate: String): Date {
        // 2013-12-19 09:54:12
        val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return parser.parse(dbDate)
    }

    fun formatLongDate(date: Date?): String {
        // A null date yields an empty string.
        if (date == null) return ""
        val longFormatter = SimpleDateFormat("E dd MMM yyyy, HH:mm", Locale.getDefault())
        return longFormatter.format(date)
    }

    fun formatShortDate(date: Date?): String {
        if (date == null) return ""
        return SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(date)
    }

    fun formatDbDate(date: Date): String {
        // 2013-12-19 09:54:12
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return formatter.format(date)
    }
}
