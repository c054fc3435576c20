/*
 * Turns a four-point path into new corners on the capture draft holder. Each y is flipped against
 * the white page image's height, and all the points are applied as one SetCornersAction.
 */
package app.catalog.categories

import app.ar.geometry.Point3
import app.ar.holder.MatHolder
import app.configurator.capture.CaptureDraftHolder
import com.badlogic.gdx.math.Vector2
import io.reactivex.functions.Consumer
import kotlin.math.min

class PathUpdateConsumer<T>(private val owner:Presenter):Consumer<T>{
    override fun accept(it: T) {
        val result = it as List<Vector2>
        with(owner.inputMultiplexer.captureDraftHolder){
            // Nothing changes unless a corner path exists and exactly four points arrive; only
            // then are the old corners reset.
            when(this.cornerPath==null|| result.size!=4){
                true->return
                false->resetCorners()
            }
            val points = ArrayList<Point3>()
            for(i in 0 until min(result.size,4)){
                val cgPoint = result[i]
                val pixelCoordinates = cgPoint.x
                val height = (whitePage!!.image as MatHolder).size.height
                // image rows run top-down, so the y axis is flipped
                val flippedY = height-cgPoint.y-1
                points.add(Point3(pixelCoordinates,flippedY,0f))
            }
            execute(CaptureDraftHolder.SetCornersAction(this,points.toTypedArray(),false))
        }
    }
}
