/*
 * Receives notice when a CaptureResult is added or removed.
 */
package app.background;

import app.capture.CaptureResult;

public interface FrameListener {
    void onFrameAdded(CaptureResult f);

    void onFrameRemoved(CaptureResult f);
}
