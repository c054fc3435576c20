/*
 * Wraps at most one white-page capture behind the same environment contract as the user capture
 * set. A capture with no displayable photo is treated as absent by isEmpty, capture() and
 * mainPhoto. merge copies incoming data into the held capture only when the ids match.
 * prepareForCreation swaps in a fresh capture with duplicated files.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import app.util.AppUtils;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;

import app.util.CommonUtils;

public class WhitePageCaptures implements EnvironmentInterface<WhitePageCaptures> {

	public Optional<WhitePageCapture> capture = Optional.absent();

	public Optional<WhitePageCapture> capture() {
		// Returns absent even when a capture is held, if that capture has no photo to display.
		if (isEmpty())
			return Optional.absent();
		return capture;
	}

	@Override
	public void clear() {
		capture = Optional.absent();
	}

	@Override
	public int environmentHashCode() {
		return CommonUtils.hashCombine(0, capture);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (WhitePageCaptures.class != obj.getClass()))
			return false;
		WhitePageCaptures other = (WhitePageCaptures) obj;
		return environmentEquals(other);
	}

	@Override
	public int hashCode() {
		return environmentHashCode();
	}

	@Override
	public boolean isEmpty() {
		return !capture.isPresent() || !capture.get().photoToDisplay().isPresent();
	}

	@Override
	public Optional<String> mainPhoto() {
		if (isEmpty()) {
			return Optional.absent();
		}
		final Optional<String> photoToDisplay = capture.get().photoToDisplay();
		return photoToDisplay.isPresent() ? Optional.of(AppUtils.fileUri(photoToDisplay.get())) : Optional.<String>absent();
	}

	public void merge(Optional<WhitePageCapture> wpCapture) {
		// Nothing happens if either side is absent or the ids differ. The held capture object is
		// updated in place, not replaced.
		if (wpCapture.isPresent() && capture.isPresent()) {
			if (wpCapture.get().id() == capture.get().id()) {
				wpCapture.get().copyIn(capture.get());
			}
		}
	}

   @Override
   public void prepareForCreation(boolean pushNewFiles) {
      // Ids are cleared first, so the fresh copy built below also receives id -1 through copyIn.
      removeAllIds();
      if (pushNewFiles) {
         Optional<WhitePageCapture> wpCapture = Optional.absent();
         if (capture.isPresent()) {
            wpCapture = Optional.of(new WhitePageCapture());
            capture.get().copyInWithNewFiles(wpCapture.get());
         }
         capture = wpCapture;
      }
   }

	@Override
	public void removeAllIds() {
		if (capture.isPresent()) {
			capture.get().setId(-1L);
		}
	}

	@Override
	public int compareTo(WhitePageCaptures captures) {
		return CommonUtils.compareOptionals(capture, captures.capture);
	}

	@Override
	public void copyIn(WhitePageCaptures whitePageCaptures) {
		whitePageCaptures.clear();
		if (capture.isPresent()) {
			whitePageCaptures.capture = Optional.of(capture.get().copy());
		} else {
			whitePageCaptures.capture = Optional.absent();
		}
	}

	@Override
	public boolean environmentEquals(WhitePageCaptures other) {
		return CommonUtils.equalsNullSafe(capture, other.capture);
	}

	public void set(WhitePageCapture whitePageCapture) {
		// A null argument is rejected with a NullPointerException, so capture never wraps null.
		if (whitePageCapture == null) {
			throw new NullPointerException();
		}
		capture = Optional.of(whitePageCapture);
	}
}
