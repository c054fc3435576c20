/*
 * Turns layout resources of the Context into engine values. axisPosition maps a value id to a
 * Model3D.AxisPosition, and axesPosition builds a Vector3 from three resources. Each call fills a
 * fresh TypedValue, so the class keeps no state besides the context.
 */
package sdk.helpers

import android.content.Context
import android.util.TypedValue
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import sdk.ResourceIds

/**
 * The application's resources, where the 3D models read their layout settings (marker center,
 * axis positions, axes position). The application's side registers one in
 * [app.analytics.ServiceLocator] when it is created.
 */
class ResourceProvider(val context: Context) {

    /** The axis position the resource [valueId] refers to. */
    fun axisPosition(valueId: Int): Model3D.AxisPosition {
        val value = TypedValue()
        // With resolveRefs true a reference is followed. The when below then compares
        // value.resourceId with the three position ids and throws, with that id in the message,
        // for anything else.
        context.resources.getValue(valueId, value, true)
        return when (value.resourceId) {
            ResourceIds.inn_furniture_position_front -> Model3D.AxisPosition.FRONT
            ResourceIds.inn_furniture_position_back -> Model3D.AxisPosition.BACK
            ResourceIds.inn_furniture_position_center -> Model3D.AxisPosition.CENTER
            else -> throw IllegalArgumentException("Could not find axis position for ${value.resourceId}")
        }
    }

    /** The position of the axes of the models. */
    fun axesPosition(): Vector3 = Vector3(
        floatOf(ResourceIds.inn_axes_position_x),
        floatOf(ResourceIds.inn_axes_position_y),
        floatOf(ResourceIds.inn_axes_position_z)
    )

    private fun floatOf(id: Int): Float {
        val value = TypedValue()
        context.resources.getValue(id, value, true)
        // The value's data bits are read as a float, so each axes resource has to be stored in
        // float format.
        return value.float
    }
}
