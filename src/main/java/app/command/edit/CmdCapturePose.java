/*
 * Command that checks that the AR tracker is in an AR camera mode and is currently tracking, then
 * builds a default-constructed CaptureResult and passes it to each frame listener's
 * onFrameRemoved. If either check fails it throws a RuntimeException, and it is marked not
 * undoable.
 */
package app.command.edit;

import app.background.FrameListener;
import app.command.Command;
import app.capture.CaptureResult;
import app.layout.arranger.SceneController;

/**
 * Hands a new capture result to the frame listeners; only allowed in AR following mode.
 */
public class CmdCapturePose extends Command {
  public CmdCapturePose(final SceneController manager) {
    super (manager);
    label = "CmdCapturePose";
    undoable = false;
  }

  @Override
  public void perform() {
    final SceneController manager = this.manager;
    boolean positioned = false;
    if (manager.arTracker.getCameraMode ().isAR && manager.arTracker.isTracking ()) {
      // A fresh result is built on each perform, and none of its fields are set here.
      final CaptureResult frame = new CaptureResult ();
      for (final FrameListener fl : manager.frameListeners) fl.onFrameRemoved (frame);
      positioned = true;
    }
    if (!positioned) throw new RuntimeException ("Not in AR Following mode");
  }




  @Override
  public void undo () {

  }
}
