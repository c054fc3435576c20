/*
 * Writes the project's environment: its type, then one type-specific field, which is either the
 * server capture id or the room written as a full configuration.
 */
package app.export.json

import app.function.BiConsumer
import app.json.TalrerelJsonWriter
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager

internal class EnvironmentWriter(val configurationIds: IdCounter) :
        BiConsumer<TalrerelJsonWriter, EnvironmentManager> {
    public override fun accept(talrerelJsonWriter: TalrerelJsonWriter, environment: EnvironmentManager) {
        talrerelJsonWriter.writeString("environment_type", environment.type().dbValue())
        when (environment.type()) {
            // NONE writes only the type, and any type not listed here stops the export with an
            // IllegalArgumentException.
            EnvironmentType.NONE -> {}
            EnvironmentType.SERVER_CAPTURE -> talrerelJsonWriter.writeLong(
                "server_capture",
                environment.serverCaptures().capture().get().id()
            )

            // Passing the shared counter gives the room's configuration the next id after the
            // project's configurations, for example 2 after ids 0 and 1.
            EnvironmentType.ROOM_3D -> talrerelJsonWriter.writeObject(
                "room",
                environment.room().configuration(),
                ConfigurationWriter(configurationIds)
            )

            else -> throw IllegalArgumentException("Unsupported environment type : " + environment.type())
        }
    }
}
