/*
 * Writes one configuration as a JSON object. It starts with a sequential export id, the creation
 * date and the transformations. Furniture and theme ids follow only when furniture exists, and
 * parametric dimensions only when they are present and enabled. Nested arrays of accessories and
 * shades come last. The id counter is shared with the other writers of the same export, so ids
 * stay unique across the file.
 */
package app.export.json

import app.configuration.DateFormats
import app.function.BiConsumer
import app.json.TalrerelJsonWriter
import com.talrerel.osmose.core.model.objects.runtime.Configuration

internal class ConfigurationWriter(val configurationIds: IdCounter) : BiConsumer<TalrerelJsonWriter, Configuration> {
    public override fun accept(talrerelJsonWriter: TalrerelJsonWriter, configuration: Configuration) {
        // Post-increment writes the current value before bumping it, so with a fresh counter the
        // first configuration gets 0 and the next gets 1.
        talrerelJsonWriter.writeLong("id", configurationIds.counter++)
        talrerelJsonWriter.writeString(
            "date",
            DateFormats.formatDbDate(configuration.creationDate)
        )
        talrerelJsonWriter.writeObject(
            "furniture_transformations",
            configuration.transformations(),
            TransformationsWriter()
        )
        if (configuration.hasFurniture()) {
            talrerelJsonWriter.writeLong("furniture_id", configuration.furniture().id())
            // A theme that was never loaded yields null through orNull and the safe call instead
            // of failing.
            talrerelJsonWriter.writeLong(
                "dressing_theme_id",
                configuration
                    .themeInstance().lastLoadedTheme().orNull()?.id()
            )
            talrerelJsonWriter.writeLong(
                "assembly_theme_id",
                configuration
                    .assemblyThemeInstance().lastLoadedTheme().orNull()?.id()
            )
        }

        // Both checks are needed, because having parametric information is not enough when the
        // configuration is not parametric.
        if (configuration.hasParametricInformation() && configuration.isParametric()) {
            val parametricInformation = configuration.parametricInformation()
            talrerelJsonWriter.writeString("param_type", parametricInformation.type.serverValue())
            talrerelJsonWriter.writeInteger("param_count", parametricInformation.doorPanelCount)
            talrerelJsonWriter.writeInteger(
                "param_door_width",
                parametricInformation.fixedIndividualDoorWidth
            )
            talrerelJsonWriter.writeFloat("param_depth", parametricInformation.depth)
            talrerelJsonWriter.writeFloat("param_height", parametricInformation.height)
            talrerelJsonWriter.writeFloat("param_width", parametricInformation.width)
        }

        talrerelJsonWriter.writeArray("accessories", configuration.accessories().values, AccessoryWriter())
        talrerelJsonWriter.writeArray("shades", configuration.shades().values, ShadeWriter())
    }
}
