/*
 * Command that moves the render mode holder to a new mode. Every listener first gets
 * beforeModeChange, then every listener gets onModeChange along with the tracking listener, then
 * afterModeChange, and only after that is the holder's mode replaced.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.ar.camera.ModeChangeListener;
import app.ar.camera.RenderModeHolder;
import app.ar.camera.RenderModeHolder.RenderMode;
import app.tracking.config.TrackingListener;

/**
 * Switches the render mode, notifying the mode listeners before, during and after the change.
 */
public class CmdSwitchMode extends Command {
  public RenderMode mode;
  public TrackingListener scene;

  public CmdSwitchMode (final SceneController c) {
    super (c);
    label = "CmdSwitchMode";
    undoable = false;
  }

  @Override
  public void perform() {
    final SceneController  c = manager;
    final RenderModeHolder rmh = c.renderModeHolder;
    final RenderMode mode = this.mode;
    final TrackingListener scene = this.scene;
    // During all three passes rmh.mode still holds the old mode, so listeners receive both the old
    // and new values. A listener that throws stops the switch and leaves the old mode in place.
    for (final ModeChangeListener ml : rmh.listeners) ml.beforeModeChange (rmh.mode, mode);
    for (final ModeChangeListener ml : rmh.listeners) ml.onModeChange (rmh.mode, mode, scene);
    for (final ModeChangeListener ml : rmh.listeners) ml.afterModeChange (rmh.mode, mode);
    rmh.mode = mode;
  }


  @Override
  public void undo() {

  }



  @Override
  public String toString () {
    // mode.name() throws a NullPointerException if mode was never set.
    return new StringBuilder (100).append (super.toString ()).append (" [").append (mode.name ()).append (" ]").toString ();
  }
}
