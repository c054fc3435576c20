/*
 * Writes one shade: the shared part fields under shade_id and zone_id, its zone material ids as
 * one string, then the opacity, rotation flag and rotation offset.
 */
package app.export.json

import app.json.TalrerelJsonWriter
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Zone

internal class ShadeWriter : PartWriter<Shade>() {
    override fun accept(talrerelJsonWriter: TalrerelJsonWriter, part: Shade) {
        super.writePartFields(talrerelJsonWriter, part)
        // The material ids come from the location's 3D targets and are joined into one string by
        // Zone.materialIdsToString.
        talrerelJsonWriter.writeString(
            "material_ids",
            Zone.materialIdsToString(part.relationship().location().targetsFor3D)
        )

        // The instance state is looked up by the location's parent id, which is the same value
        // writePartFields writes as parent_id.
        val instanceState: InstanceState = part.configuration().instanceState(
            part.relationship().location()
                .parentId
        )
        talrerelJsonWriter.writeBoolean("opaque", instanceState.isOpaque())
        talrerelJsonWriter.writeBoolean("rotated", instanceState.isRotated())
        val configuration = part.configuration()
        talrerelJsonWriter.writeFloat("rotation_offset", configuration?.rotationOffset(part))
    }

    override fun getIdKey(): String {
        return "shade_id"
    }

    override fun getTargetIdKey(): String {
        return "zone_id"
    }
}
