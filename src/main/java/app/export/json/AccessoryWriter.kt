/*
 * Serializes one accessory as JSON fields. It first writes the shared part fields from PartWriter
 * under the keys accessory_id and location_id, then its location anchor, level and
 * transformations.
 */
package app.export.json

import app.json.TalrerelJsonWriter
import com.talrerel.osmose.core.model.objects.server.Accessory

internal class AccessoryWriter : PartWriter<Accessory>() {
    public override fun accept(talrerelJsonWriter: TalrerelJsonWriter, part: Accessory) {
        writePartFields(talrerelJsonWriter, part)
        // The anchor id and its optional suffix both come from the first target of the location,
        // and orNull turns an absent suffix into null.
        talrerelJsonWriter.writeString(
            "location_internal_id",
            part.relationship().location().firstTargetAsAnchor().targetForCompatibility()
        )
        talrerelJsonWriter.writeString(
            "location_internal_id_suffix",
            part.relationship().location().firstTargetAsAnchor().suffix().orNull()
        )
        talrerelJsonWriter.writeLong("level", part.relationship().location().level)
        talrerelJsonWriter.writeObject(
            "accessory_transformation",
            part.transformations(),
            TransformationsWriter()
        )
    }

    override fun getIdKey(): String {
        return "accessory_id"
    }

    override fun getTargetIdKey(): String {
        return "location_id"
    }
}
