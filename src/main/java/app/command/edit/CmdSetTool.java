/*
 * Command that passes a presenter state to the controller's touch dispatcher through applyState.
 * The state comes from setTool or the public field, and undo does nothing.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.render.overlay.BasePresenter;

public class CmdSetTool extends Command {
  public BasePresenter.State tool;

  public CmdSetTool(final SceneController manager) {
    super (manager);
    // The label is the fully qualified class name rather than a short literal.
    label = CmdSetTool.class.getName ();
  }

  public void setTool(final BasePresenter.State tool) {
    this.tool = tool;
  }

  @Override
  public void perform() {
    final SceneController manager = this.manager;
    final BasePresenter.State tool = this.tool;
    manager.touchDispatcher.applyState (tool);
  }




  @Override
  public void undo() {
  }
}
