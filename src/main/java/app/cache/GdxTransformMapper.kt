package app.cache

import app.geometry.Color2
import app.geometry.Placement
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

/** Transform mapping for GDX types and ours.  */
object GdxTransformMapper {
    fun toGdxVector3(vector: app.geometry.Vector32): Vector3 {
        return Vector3(vector.x, vector.y, vector.z)
    }

    /**
     * Translate a map of [Model3D.Pose] to an equivalent map of [Placement].
     *
     * @param gdxTransformations [Map] of transformations by key.
     *
     * @return A [Map] with the same keys, each value converted to a [Placement].
     */
    fun toTransformations(gdxTransformations: Map<Long, Model3D.Pose>): Map<Long, Placement> {
        // A linked map keeps the input's iteration order, and sizing it to the input avoids
        // rehashing.
        val placements: MutableMap<Long, Placement> = LinkedHashMap(gdxTransformations.size)
        for ((key, value) in gdxTransformations) {
            // The rotation quaternion (x, y, z, w) is carried in a Color2, in that same order of
            // components.
            placements.put(
                key, Placement(
                    app.geometry.Vector32(
                        value.position.x,
                        value.position.y,
                        value.position.z
                    ),
                    Color2(
                        value.rotation.x,
                        value.rotation.y,
                        value.rotation.z,
                        value.rotation.w
                    )
                )
            )
        }
        return placements
    }

    /**
     * Translate a [Placement] into a [Model3D.Pose] appropriate for GDX.
     *
     * @param t [Placement].
     *
     * @return [Model3D.Pose].
     */
    fun toModel3DTransform(t: Placement): Model3D.Pose {
        return Model3D.Pose(
            toGdxVector3(t.origin),
            toGdxQuaternion(t.tint)
        )
    }

    /**
     * The Color2 channels map in order to quaternion x, y, z and w, the reverse of the mapping in
     * toTransformations.
     */
    fun toGdxQuaternion(tint: Color2): Quaternion {
        return Quaternion(
            tint.red,
            tint.green,
            tint.blue,
            tint.alpha
        )
    }
}
