package app.configuration.report

import com.google.android.gms.internal.measurement.zzdc
import com.talrerel.osmose.core.model.application.FileStream

/**
 * Writes a CSV header.
 */
internal object CsvHeaderWriter : (FileStream) -> Unit {
    override fun invoke(fileStream: FileStream) {
        // Column order must match the order of values in ConfigurationCsvMapper.
        val header = arrayOf("furniture_id", "configuration_reference", "configuration_id")
        fileStream.append(zzdc.a(listOf(*header)))
    }
}
