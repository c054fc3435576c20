/*
 * Extends BaseCapture with the detected page text, gravity and gyroscope vectors, and the camera
 * resolution, focal length and sensor size. from fills these fields from a layer and copyIn
 * carries them over. They take no part in the inherited equals and hashCode, so two captures that
 * differ only here compare equal.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import app.geometry.FloatPoint;
import app.geometry.IntPoint;
import app.geometry.Layer;
import app.geometry.Vector32;

import java.util.Date;

/**
 * Capture taken with a white page as reference
 */
public class WhitePageCapture extends BaseCapture {

	public String detectedPage;

	/**
	 * @see Layer#startPosition
	 */
	public Optional<Vector32> gravity;

	/**
	 * @see Layer#endPosition
	 */
	public Optional<Vector32> gyroscope;

	/**
	 * The maximum camera resolution.
	 *
	 * @see Layer#pivot
	 */
	public final IntPoint maxCameraResolution = new IntPoint(0, 0);

	/**
	 * The focal length.
	 *
	 * @see Layer#origin
	 */
	public final FloatPoint focalLength = new FloatPoint();

	/**
	 * The sensor size.
	 *
	 * @see Layer#anchor
	 */
	public final FloatPoint sensorSize = new FloatPoint();

	public WhitePageCapture() {
		super(BaseCapture.CaptureType.WHITEPAGE, Mode3d.FREEZE_WHITE_PAGE);
	}

	public WhitePageCapture(long id, Optional<Date> captureDate) {
		super(BaseCapture.CaptureType.WHITEPAGE, Mode3d.FREEZE_WHITE_PAGE, id, captureDate);
	}

	/**
	 * The element fields fill the camera pose, then the layer's origin, anchor, pivot, title and
	 * start and end positions fill the white page data.
	 */
	public static WhitePageCapture from(Layer.LayerFactory<Layer> factory) {
		WhitePageCapture whitePageCapture = new WhitePageCapture();
		// The layer returned here is the object that already filled the base photo, date and pose,
		// so all the capture's data comes from one factory call.
		Layer layer = BaseCapture.fillFromConverter(whitePageCapture, factory);
		whitePageCapture.setCameraInfo(layer.origin, layer.anchor, layer.pivot);
		whitePageCapture.setDetectedPage(layer.title);
		whitePageCapture.setGravity(layer.startPosition);
		whitePageCapture.setGyroscope(layer.endPosition);
		return whitePageCapture;
	}

   public void copyIn(WhitePageCapture other) {
      super.copyIn(other);
      other.setDetectedPage(detectedPage);
      // Camera info is copied by value into the target's own final points, while gravity and
      // gyroscope hand over the same Optional references.
      other.setCameraInfo(maxCameraResolution, focalLength, sensorSize);
      other.setGravity(gravity);
      other.setGyroscope(gyroscope);
   }

   public void copyInWithNewFiles(WhitePageCapture other) {
      copyIn(other);
      // After copyIn has given other this capture's paths, copyFiles duplicates those files so
      // other no longer shares them.
      super.copyFiles(other);
   }

   public final String detectedPage() {
		return detectedPage;
	}

	public final FloatPoint focalLength() {
		return focalLength;
	}

	public final Optional<Vector32> gravity() {
		return gravity;
	}

	public final Optional<Vector32> gyroscope() {
		return gyroscope;
	}

	public final IntPoint maxCameraResolution() {
		return maxCameraResolution;
	}

	public final FloatPoint sensorSize() {
		return sensorSize;
	}

	public final void setCameraInfo(IntPoint maxCameraResolution, FloatPoint focalLength, FloatPoint sensorSize) {
		// The final point objects are kept and filled through copyFrom, never replaced, so the
		// caller's objects are not stored here.
		this.maxCameraResolution.copyFrom(maxCameraResolution);
		this.focalLength.copyFrom(focalLength);
		this.sensorSize.copyFrom(sensorSize);
	}

	public final void setDetectedPage(String detectedPage) {
		this.detectedPage = detectedPage;
	}

	public final void setGravity(Optional<Vector32> gravity) {
		this.gravity = gravity;
	}

	public final void setGyroscope(Optional<Vector32> gyroscope) {
		this.gyroscope = gyroscope;
	}

	@Override
	public WhitePageCapture copy() {
		WhitePageCapture newCapture = new WhitePageCapture();
		copyIn(newCapture);
		return newCapture;
	}
}
