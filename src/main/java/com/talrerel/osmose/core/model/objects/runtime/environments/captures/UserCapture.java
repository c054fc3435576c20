/*
 * Concrete user capture, always built with type USER and 3D mode FREEZE. copy creates a new
 * instance filled through BaseCapture.copyIn, while copyInWithNewFiles also duplicates the files
 * so the target owns its own.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import app.geometry.Element;

import java.util.Date;

/**
 * Capture taken by the user
 */
public class UserCapture extends BaseCapture {

	public UserCapture() {
		super(BaseCapture.CaptureType.USER, Mode3d.FREEZE);
	}

	public UserCapture(long id, Optional<Date> captureDate) {
		super(BaseCapture.CaptureType.USER, Mode3d.FREEZE, id, captureDate);
	}

   public void copyIn(UserCapture other) {
      super.copyIn(other);
   }

   public void copyInWithNewFiles(UserCapture other) {
      copyIn(other);
      super.copyFiles(other);
   }

   public static UserCapture from(Element.Factory factory) {
		UserCapture userCapture = new UserCapture();
		// The element the factory creates is discarded; only the values written into the capture
		// are kept.
		BaseCapture.fillFromConverter(userCapture, factory);
		return userCapture;
	}

	@Override
	public UserCapture copy() {
		UserCapture newCapture = new UserCapture();
		copyIn(newCapture);
		return newCapture;
	}
}
