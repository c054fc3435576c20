/*
 * Command that passes a preset capture frame to every registered frame listener. It does this only
 * when the current render mode reports background capture; otherwise perform throws.
 */
package app.command.edit;

import app.background.FrameListener;
import app.command.Command;
import app.capture.CaptureResult;
import app.layout.arranger.SceneController;

/**
 * Hands a captured frame to the frame listeners; only allowed in a mode with background capture.
 */
public class CmdBackgroundCapture extends Command {
  public CaptureResult frame;

  public CmdBackgroundCapture(final SceneController manager) {
    super (manager);
  }

  /**
   * Call this, or assign frame directly, before perform; perform hands a null frame to the
   * listeners as is.
   */
  public void setFrame (final CaptureResult frame) {
    this.frame = frame;
  }

  @Override
  public void perform() {
    boolean positioned = false;
    final SceneController  manager = this.manager;
    final CaptureResult frame = this.frame;
    if (manager.renderModeHolder.mode.hasBackgroundCapture ()) {
      for (final FrameListener fl : manager.frameListeners) fl.onFrameAdded (frame);
      positioned = true;
    }
    // positioned stays false only when the mode check failed, so no listener has been called by
    // the time the exception is raised.
    if (!positioned) throw new RuntimeException ("Not in Freeze mode");
  }




  @Override
  public void undo() {}
}
