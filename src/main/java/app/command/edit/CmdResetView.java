package app.command.edit;

import app.background.BackgroundRenderer;
import app.command.Command;
import app.layout.arranger.SceneController;
import app.math.vector.vec4.Color2;
import app.poi.map.MapController;

/**
 * Copies the stored colors into the overlay renderer and reloads its background
 * when the renderer is in its first state.
 */
public class CmdResetView extends Command {
  public final Color2 pointCloudA;
  public final Color2 pointCloudB;


  public CmdResetView (final SceneController manager) {
    super (manager);
    pointCloudA = new Color2 ();
    pointCloudB = new Color2 ();
  }

  @Override
  public void perform() {
    // Reads the fields once; perform only copies from them into the renderer's own colors, leaving
    // these two instances owned by this command.
    final Color2 pointCloudA = this.pointCloudA;
    final Color2 pointCloudB = this.pointCloudB;
    final BackgroundRenderer  bRend = MapController.getInstance ().overlayRenderer;
    bRend.topColor.copyFrom (pointCloudA);
    bRend.bottomColor.copyFrom (pointCloudB);
    // only in the renderer's first state
    if (bRend.state.ordinal () == 0) {
      bRend.background3D.release ();
      bRend.background3D.prepare ();
    }
  }



  @Override
  public void undo() {}
}
