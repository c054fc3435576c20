/*
 * Callback that receives a photo point of information, which may be null.
 */
package app.ui.widgets

import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

interface PhotoPointListener {

    fun onPhotoPoint(photoPoint: PhotoPointOfInformation?)
}
