/*
 * Writes the top-level project fields, then its configurations, then its environment. One
 * IdCounter is passed to both, so every configuration in the file gets a distinct number.
 */
package app.export.json

import app.configuration.DateFormats
import app.function.BiConsumer
import app.json.TalrerelJsonWriter
import com.talrerel.osmose.core.model.objects.runtime.Project

internal class ProjectWriter(val configurationIds: IdCounter) : BiConsumer<TalrerelJsonWriter, Project> {
    public override fun accept(talrerelJsonWriter: TalrerelJsonWriter, project: Project) {
        talrerelJsonWriter.writeLong("id", project.id())
        talrerelJsonWriter.writeString(
            "date",
            DateFormats.formatDbDate(project.lastUpdateDate)
        )
        // An empty name is left out of the output entirely rather than written as an empty string.
        if (!project.name().isEmpty()) {
            talrerelJsonWriter.writeString("name", project.name())
        }
        talrerelJsonWriter.writeArray(
            "configurations",
            project.configurations.values,
            ConfigurationWriter(configurationIds)
        )
        talrerelJsonWriter.writeObject(
            "environment",
            project.environment(),
            EnvironmentWriter(configurationIds)
        )
    }
}
