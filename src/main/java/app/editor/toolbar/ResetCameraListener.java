/*
 * Builds a ResetCameraCommand on each click and enqueues it on the shared CommandFactory queue.
 */
package app.editor.toolbar;

import app.command.CommandFactory;
import app.command.edit.ResetCameraCommand;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ResetCameraListener
    extends ClickListener {

  public ResetCameraListener(Toolbar toolbar, int button) {
    super(button);
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    CommandFactory factory = CommandFactory.instance;
    ResetCameraCommand reset = new ResetCameraCommand(factory.manager);
    // The command is marked instant and both callbacks are cleared before enqueueing, so it
    // carries no success or error handler.
    reset.instant = true;
    reset.onSuccess = null;
    reset.onError = null;
    factory.queue.enqueue(reset);
  }
}
