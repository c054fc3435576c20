/*
 * Holds a shared, mutable marker centre, position and per-axis positions as static fields, each
 * null until some caller assigns it.
 */
package app.cache

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

object ViewAxes {

    @JvmField
    var markerCenter: Model3D.MarkerCenter? = null
    @JvmField
    var position: Vector3? = null
    @JvmField
    var axisXPosition: Model3D.AxisPosition? = null
    @JvmField
    var axisYPosition: Model3D.AxisPosition? = null
    @JvmField
    var axisZPosition: Model3D.AxisPosition? = null
}
