/*
 * Command that emits a new CaptureResult built from the touch rotator's current corners on its
 * corner buffer subject. If either the buffer or the corners is null, nothing is emitted.
 */
package app.command.edit;

import app.command.Command;
import app.capture.CaptureResult;
import app.layout.arranger.SceneController;
import app.reactive.Subject;
import app.scene.rotation.TouchRotator;

public class CmdUpEditorGetResult extends Command {
  public CmdUpEditorGetResult (final SceneController manager) {
    super (manager);
    label = "CmdUpEditorGetResult";
  }


  @Override
  public void perform() {
    final TouchRotator tr = manager.touchRotator;
    final Subject cb = tr.cornerBuffer;
    if (cb != null) {
      final CaptureResult co = tr.corners;
      // Subscribers receive a separate object built from tr.corners, not the tr.corners instance
      // itself.
      if (co != null) cb.emit (new CaptureResult (co));
    }
  }



  @Override
  public void undo() {}
}
