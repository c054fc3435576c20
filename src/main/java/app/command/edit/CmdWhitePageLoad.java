/*
 * Command that loads a page through the controller's page loader: first the pixmap when one is
 * set, then the page name in every case.
 */
package app.command.edit;

import com.badlogic.gdx.graphics.Pixmap;

import app.command.Command;
import app.layout.arranger.SceneController;

public class CmdWhitePageLoad extends Command {

  public Pixmap pixmap;
  public String pageName;

  public CmdWhitePageLoad(final SceneController c) {
    super(c);
    label = "CmdWhitePageLoad";
  }

  @Override
  public void perform() {
    if (pixmap != null) manager.pageLoader.load (pixmap);
    // This runs even after a pixmap was loaded, and a null pageName is passed as is.
    manager.pageLoader.load (pageName);
  }

  @Override
  public void undo() {
  }

}
