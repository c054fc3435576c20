/*
 * Writes the heading block of a dimensions check report: a title, the catalog's server measurement
 * system and the error threshold.
 */
package app.configuration.report

import com.talrerel.osmose.core.model.application.FileStream
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class DimensionsReportWriter(private val configuration: Configuration) : (FileStream) -> Unit {
    override fun invoke(fileStream: FileStream) {
        val issuesReport = StringBuilder()
            .append("####### Dimensions checker #######\n\n")
            .append("Server measurement system : ")
            .append(configuration.requireCatalog().measurementSystem().serverValue())
            .append("\n\n")

        // The error threshold
        val errorMax = 10.0f
        // Prints as "Error max : 10.0/100", since the float 10.0f is appended as text.
        issuesReport
            .append("Error max : ")
            .append(errorMax)
            .append("/100\n\n")

        // The whole block goes to the stream in one append.
        fileStream.append(issuesReport.toString())
    }
}
