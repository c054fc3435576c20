/*
 * Writes a placement as float arrays, where position holds the origin's x, y and z in that order.
 */
package app.export.json

import app.function.BiConsumer
import app.geometry.Placement
import app.json.TalrerelJsonWriter

internal class TransformationsWriter : BiConsumer<TalrerelJsonWriter, Placement> {
    public override fun accept(talrerelJsonWriter: TalrerelJsonWriter, transformations: Placement) {
        talrerelJsonWriter.writeFloatArray(
            "position", listOf(
                transformations.origin.x,
                transformations.origin.y,
                transformations.origin.z
            )
        )
        talrerelJsonWriter.writeFloatArray(
            "rotation",
            listOf(
                transformations.tint.red, transformations.tint.green,
                transformations.tint.blue, transformations.tint.alpha
            )
        )
    }
}
