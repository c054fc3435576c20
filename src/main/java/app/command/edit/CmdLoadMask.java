/*
 * Command that passes its pixmap to the controller's setPixmapTexture and throws a
 * RuntimeException when that call returns false; undo does nothing.
 */
package app.command.edit;

import com.badlogic.gdx.graphics.Pixmap;

import app.command.Command;
import app.layout.arranger.SceneController;

public class CmdLoadMask extends Command {
  public Pixmap mask;

  public CmdLoadMask (final SceneController c) {
    super (c);
    label = "CmdLoadMask";
  }

  @Override
  public void perform () {
    if (!manager.setPixmapTexture (mask)) throw new RuntimeException ("Not in Freeze mode");
  }




  @Override
  public void undo() {}
}
