/*
 * Callback that receives a clicked home slide together with its position.
 */
package app.ui.callbacks

import com.talrerel.osmose.core.model.objects.server.HomeSlide

interface HomeSlideListener {
    fun onSlideClicked(slide: HomeSlide, position: Int)
}
