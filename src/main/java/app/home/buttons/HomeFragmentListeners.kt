package app.home.buttons

import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation

/**
 * Listeners of the loading of the furniture of one photo point of the home screen.
 */
class HomeFragmentListeners(
    val owner: HomeFragment,
    val furniture: PhotoPointOfInformation
)
