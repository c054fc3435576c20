package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.google.common.base.Optional;

/**
 * A photo of a room used as the background of the 3D scene, from the server or taken by the user.
 */
public interface Capture {
	/** Returns the capture id. */
	long id();

	/** Returns the path of the photo to display, if any. */
	Optional<String> photoToDisplay();
}
