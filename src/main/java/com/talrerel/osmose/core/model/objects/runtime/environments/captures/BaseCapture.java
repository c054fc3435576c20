/*
 * Models one photo capture: original and corrected photo paths, the camera pose at capture time, a
 * current pose that can be edited and reset, field of view, date, mask and lines. Subclasses fix
 * the type and 3D mode and implement copy(), which builds a new object and fills it through
 * copyIn. copyFiles then gives such a copy its own files. Static helpers derive file names from
 * the clock and from existing paths plus a suffix. The photo getters consult Model.files() and can
 * rewrite the stored corrected-photo path.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import app.util.AppUtils;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import app.util.CommonUtils;
import app.geometry.Element;
import app.geometry.Vector32;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseCapture implements Capture, Comparable<BaseCapture> {

	public static final String CORRECTED_SUFFIX = "_corrected";
	public static final String TEMP_SUFFIX = "_temp";

	public static enum CaptureType {
		USER, WHITEPAGE
	}

	/**
	 * The mask is kept both as an image file path and as a string. Its id starts at -1, the same
	 * value removeAllIds writes.
	 */
	public static class Mask implements Serializable {

		public long id = -1L;

		/**
		 * Path of the mask image
		 */
		public Optional<String> maskAsImage;

		/**
		 * The mask encoded as a string
		 */
		public Optional<String> maskAsString;

		{
			maskAsString = maskAsImage = Optional.absent();
		}

		public void cleanMask() {
			// The file is deleted before the path is dropped, because after the reset nothing
			// refers to it any more.
			Model.files().deleteIfExist(maskAsImage);
			maskAsString = maskAsImage = Optional.absent();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if ((obj == null) || (Mask.class != obj.getClass()))
				return false;
			Mask other = (Mask) obj;
			if (id != other.id)
				return false;
			if (!CommonUtils.equalsNullSafe(maskAsString, other.maskAsString)) {
				return false;
			}
			if (!CommonUtils.equalsNullSafe(maskAsImage, other.maskAsImage)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int hash = 0;
			hash = CommonUtils.hashCombine(hash, id);
			hash = CommonUtils.hashCombine(hash, maskAsString);
			hash = CommonUtils.hashCombine(hash, maskAsImage);
			return hash;
		}

		public long id() {
			return id;
		}

		public boolean isValid() {
			// The string check runs first, so an absent or empty string fails without the image
			// file being looked up.
			return maskAsString.isPresent() && !maskAsString.get().isEmpty() && Model.files().fileIfExist(maskAsImage).isPresent();
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setMask(Optional<String> maskAsImage, Optional<String> maskAsString) {
			this.maskAsImage = maskAsImage;
			this.maskAsString = maskAsString;
		}

	}

	/**
	 * Builds a file name from the current time
	 *
	 * @return the file name
	 */
	public static String captureFileName() {
		// Dividing by 10 makes the name change every 10 ms: 1234567 ms gives "123456.jpg". Two
		// calls within the same 10 ms return the same name.
		return Long.toString(System.currentTimeMillis() / 10) + ".jpg";
	}

	public static String correctedCapturePath(final String filePath) {
		return getFileName(filePath, CORRECTED_SUFFIX);
	}

	/**
	 * Creates an element for a new capture file name and copies its photo and
	 * camera data into the destination capture
	 */
	public static <T extends Element> T fillFromConverter(BaseCapture destination, Element.Factory<T> factory) {
		// The factory's element supplies the capture data. Its label becomes the original photo,
		// rotation the direction, position the position, offset the up vector and scale the fov.
		// The id is reset to -1 and the date is set to now.
		T baseElement = factory.create(captureFileName());
		destination.setId(-1L);
		destination.setOriginalPhoto(Optional.of(baseElement.label));
		final Date date = new Date();
		destination.setDate(Optional.<Date>of(date));
		destination.setOriginalCameraDirection(baseElement.rotation);
		destination.setOriginalCameraPosition(baseElement.position);
		destination.setOriginalCameraUp(baseElement.offset);
		destination.setFov(baseElement.scale);

		// The current pose receives the same Vector32 instances as the original pose, not copies,
		// so changing one of them in place changes both.
		destination.setCameraDirection(destination.getOriginalCameraDirection());
		destination.setCameraPosition(destination.getOriginalCameraPosition());
		destination.setCameraUp(destination.getOriginalCameraUp());
		return baseElement;
	}

   public static String getFileName(String filePath, String suffix) {
      // Determine the position of the file extension.
      int hasExtension = AppUtils.extensionDotIndex(filePath);
      String filePrefix = filePath;
      if (hasExtension != -1) {
         filePrefix = filePath.substring(0, hasExtension);
      }
      // When the dot index is -1, the whole path is kept as the prefix. The suffix always goes
      // before a dot and the extension. If the helpers return the last dot and the text after it,
      // "a.jpg" with "_corrected" becomes "a_corrected.jpg".
      return filePrefix + suffix + "." + AppUtils.extensionOf(filePath);
   }

	public static String temporaryCapturePath(final String filePath) {
		return getFileName(filePath, TEMP_SUFFIX);
	}

	public final CaptureType type;

	public final Mode3d associated3dMode;

	public long id;

	/**
	 * Path to the original capture photo.
	 */
	public Optional<String> originalCapturePhoto;

	/**
	 * Path to the capture photo, displayed in preference to
	 * {@link #originalCapturePhoto}.
	 */
	public Optional<String> capturePhoto;

	/**
	 * Path of a temporary photo to be deleted.
	 */
	public Optional<String> photoToDelete;

	/**
	 * Original camera position, direction and up vector of the capture.
	 */
	public Vector32 originalCameraPosition, originalCameraDirection, originalCameraUp;

	/**
	 * Field of view of the camera
	 */
	public float fov;

	public Optional<Date> captureDate;

	/**
	 * The camera position, direction and up vector currently used for the
	 * capture. Reset by {@link #resetToOriginalCamera()}.
	 */
	public Vector32 cameraPosition, cameraDirection, cameraUp;

	/**
	 * Mask applied to the capture
	 */
	public final Mask mask;

	/**
	 * Lines associated with this capture, as a string
	 */
	public Optional<String> linesAsString = Optional.absent();

	/**
	 * Creates a capture with the given id and date
	 */
	public BaseCapture(CaptureType type, Mode3d associated3dMode, long id, Optional<Date> captureDate) {
		// Each vector gets its own instance, so a new capture shares no pose objects until a
		// setter assigns one. The id and date come from the caller.
		this.photoToDelete = Optional.absent();
		this.originalCapturePhoto = Optional.absent();
		this.capturePhoto = Optional.absent();
		this.mask = new Mask();
		this.originalCameraPosition = new Vector32();
		this.originalCameraDirection = new Vector32();
		this.originalCameraUp = new Vector32();
		this.cameraPosition = new Vector32();
		this.cameraDirection = new Vector32();
		this.cameraUp = new Vector32();
		this.type = type;
		this.associated3dMode = associated3dMode;
		this.id = id;
		this.captureDate = captureDate;
	}

	public BaseCapture(CaptureType myType, Mode3d associated3dMode) {
		this(myType, associated3dMode, -1L, Optional.<Date>absent());
	}

   public final Mode3d associated3dMode() {
      return associated3dMode;
   }

   /**
    * Works on other, not this. Each file other points to is copied to a new file and other is
    * repointed to the copy. Once copyIn has given other this capture's paths, this step stops the
    * two captures from sharing files.
    */
   public void copyFiles (BaseCapture other) {
      if (other.getOriginalPhoto().isPresent()) {
         other.setOriginalPhoto(Optional.of(Model.files().copyFile(other.getOriginalPhoto().get(), Model.files().fileFor(DirectoryType.USER_CAPTURE, captureFileName()))));
      }
      if (other.mask().maskAsImage.isPresent()) {
         // The mask name adds "_mask" to a clock-based name, so it cannot match a photo name
         // produced within the same 10 ms.
         other.mask().maskAsImage = Optional.of(Model.files().copyFile(other.mask().maskAsImage.get(), Model.files().fileFor(DirectoryType.USER_CAPTURE, getFileName(captureFileName(), "_mask"))));
      }
      if (other.capturePhoto.isPresent()) {
         // The corrected copy is named from other's original photo with the corrected suffix, so
         // the original must be repointed first, as done above.
         other.setPhoto(Optional.fromNullable(Model.files().copyFile(other.capturePhoto.get(), correctedCapturePath(other.getOriginalPhoto().get()))));
      }
   }
	public void copyIn(BaseCapture other) {
		other.setId(id);
		other.setDate(captureDate);
		other.setOriginalPhoto(originalCapturePhoto);
		other.setPhoto(capturePhoto);
		other.setPhotoToDelete(photoToDelete);
		other.setFov(getFov());
		// Camera vectors are copied into new instances so the two captures can be edited
		// independently. The Optionals and the date are passed on as shared references.
		other.setOriginalCameraPosition(new Vector32(getOriginalCameraPosition()));
		other.setOriginalCameraDirection(new Vector32(getOriginalCameraDirection()));
		other.setOriginalCameraUp(new Vector32(getOriginalCameraUp()));
		other.setCameraPosition(new Vector32(getCameraPosition()));
		other.setCameraDirection(new Vector32(getCameraDirection()));
		other.setCameraUp(new Vector32(getCameraUp()));

		// mask is final, so its id and paths are written into other's own Mask instead of
		// replacing the object.
		other.mask().setId(mask.id);
		other.mask().setMask(mask.maskAsImage, mask.maskAsString);

		other.setLines(lines());
	}

	public final Optional<Date> date() {
		return captureDate;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The getClass check keeps a user capture from ever equaling a white-page capture holding
		// the same data. Id, mask and lines are not compared, and hashCode combines the same
		// fields, so equal captures hash alike.
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		BaseCapture other = (BaseCapture) obj;
		if (!CommonUtils.equalsNullSafe(originalCapturePhoto, other.originalCapturePhoto)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(captureDate, other.captureDate)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(originalCameraPosition, other.originalCameraPosition)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(originalCameraDirection, other.originalCameraDirection)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(originalCameraUp, other.originalCameraUp)) {
			return false;
		}
		// Float.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0.
		if (Float.compare(fov, other.fov) != 0)
			return false;
		if (!CommonUtils.equalsNullSafe(capturePhoto, other.capturePhoto)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(photoToDelete, other.photoToDelete)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(cameraPosition, other.cameraPosition)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(cameraDirection, other.cameraDirection)) {
			return false;
		}
		if (!CommonUtils.equalsNullSafe(cameraUp, other.cameraUp)) {
			return false;
		}

		return true;
	}

	public abstract BaseCapture copy();

	public final Vector32 getCameraDirection() {
		return cameraDirection;
	}

	public final Vector32 getCameraPosition() {
		return cameraPosition;
	}

	public final Vector32 getCameraUp() {
		return cameraUp;
	}

	public final float getFov() {
		return fov;
	}

	public final Vector32 getOriginalCameraDirection() {
		return originalCameraDirection;
	}

	public final Vector32 getOriginalCameraPosition() {
		return originalCameraPosition;
	}

	public final Vector32 getOriginalCameraUp() {
		return originalCameraUp;
	}

	public final Optional<String> getOriginalPhoto() {
		// Falls back to getPhoto when the original file is not found, so callers get the corrected
		// photo rather than nothing.
		final Optional<String> original = Model.files().fileIfExist(originalCapturePhoto);
		return !original.isPresent() ? getPhoto() : original;
	}

	public final Optional<String> getPhoto() {
		// Side effect: the field is overwritten with what fileIfExist returns. Reading the photo
		// can therefore change the stored path, and with it equals and hashCode, which matters for
		// captures kept in a HashSet.
		capturePhoto = Model.files().fileIfExist(capturePhoto);
		return capturePhoto;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		hash = CommonUtils.hashCombine(hash, originalCapturePhoto);
		hash = CommonUtils.hashCombine(hash, capturePhoto);
		hash = CommonUtils.hashCombine(hash, photoToDelete);
		hash = CommonUtils.hashCombine(hash, captureDate);
		hash = CommonUtils.hashCombine(hash, originalCameraPosition);
		hash = CommonUtils.hashCombine(hash, originalCameraDirection);
		hash = CommonUtils.hashCombine(hash, originalCameraUp);
		hash = CommonUtils.hashCombine(hash, fov);
		hash = CommonUtils.hashCombine(hash, cameraPosition);
		hash = CommonUtils.hashCombine(hash, cameraDirection);
		hash = CommonUtils.hashCombine(hash, cameraUp);
		return hash;
	}

	@Override
	public final long id() {
		return id;
	}

	public final Optional<String> lines() {
		return linesAsString;
	}

	public Mask mask() {
		return mask;
	}

	public final Optional<String> photoToDelete() {
		return photoToDelete;
	}

	@Override
	public final Optional<String> photoToDisplay() {
		final Optional<String> photo = getPhoto();
		// Prefers the corrected photo; otherwise getOriginalPhoto checks the original file and
		// then retries getPhoto.
		return !photo.isPresent() ? getOriginalPhoto() : photo;
	}

	public final void resetToOriginalCamera() {
		// Assigns the original vectors themselves, not copies, so later in-place edits to the
		// current pose also alter the original.
		setCameraPosition(getOriginalCameraPosition());
		setCameraDirection(getOriginalCameraDirection());
		setCameraUp(getOriginalCameraUp());
	}

	public final void setCameraDirection(Vector32 rot) {
		this.cameraDirection = rot;
	}

	public final void setCameraPosition(Vector32 pos) {
		this.cameraPosition = pos;
	}

	public final void setCameraUp(Vector32 offset) {
		this.cameraUp = offset;
	}

	public final void setDate(Optional<Date> captureDate) {
		this.captureDate = captureDate;
	}

	public final void setFov(float fov) {
		this.fov = fov;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final void setLines(Optional<String> linesAsString) {
		this.linesAsString = linesAsString;
	}

	public final void setOriginalCameraDirection(Vector32 rot) {
		this.originalCameraDirection = rot;
	}

	public final void setOriginalCameraPosition(Vector32 pos) {
		this.originalCameraPosition = pos;
	}

	public final void setOriginalCameraUp(Vector32 offset) {
		this.originalCameraUp = offset;
	}

	public final void setOriginalPhoto(Optional<String> originalCapturePhoto) {
		this.originalCapturePhoto = originalCapturePhoto;
	}

	public final void setPhoto(Optional<String> rightSide) {
		this.capturePhoto = rightSide;
	}

	public final void setPhotoToDelete(Optional<String> photoToDelete) {
		this.photoToDelete = photoToDelete;
	}

	public final CaptureType type() {
		return type;
	}

	@Override
	public int compareTo(BaseCapture other) {
		// Order by decreasing date, and then increasing id if both are
		// simultaneous.
		final int comparison = CommonUtils.compareOptionals(other.captureDate, captureDate);
		return comparison == 0 ? CommonUtils.compareNullSafe(id, other.id()) : comparison;
	}
}
