/*
 * Command that, when performed, copies whitePageSize into the arranger's floorSize; whitePageSize
 * must be set before perform runs.
 */
package app.command.edit;

import com.badlogic.gdx.math.Vector2;

import app.command.Command;
import app.layout.arranger.SceneController;

public class SetWhitePageSizeCommand extends Command {

  public Vector2 whitePageSize;

  public SetWhitePageSizeCommand (SceneController manager) {
    super(manager);
    this.label = "CmdSetWhitePageSize";
  }

  @Override
  public void perform () {
    manager.arranger.floorSize.set(whitePageSize);
  }

  @Override
  public void undo () {
  }
}
