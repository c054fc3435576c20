/*
 * Writes the first CSV line, holding the three column names that ConfigurationCsvMapper fills in
 * the same order.
 */
package app.configuration.report

import app.util.AppUtils
import com.talrerel.osmose.core.model.application.FileStream

/**
 * Writes a CSV header.
 */
internal object CsvHeaderWriter : (FileStream) -> Unit {
    override fun invoke(fileStream: FileStream) {
        val header = arrayOf("furniture_id", "configuration_reference", "configuration_id")
        fileStream.append(AppUtils.toCsvLine(listOf(*header)))
    }
}
