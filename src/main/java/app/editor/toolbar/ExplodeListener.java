/*
 * Turns a click of the chosen mouse button into an ExplodeCommand on the shared CommandFactory's
 * queue.
 */
package app.editor.toolbar;

import app.command.CommandFactory;
import app.command.edit.ExplodeCommand;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ExplodeListener
    extends ClickListener {

  public ExplodeListener(Toolbar toolbar, int button) {
    super(button);
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    CommandFactory factory = CommandFactory.instance;
    // The command is only enqueued, so when it runs is left to the queue, not to this click
    // handler.
    ExplodeCommand explode = new ExplodeCommand(factory.manager);
    factory.queue.enqueue(explode);
  }
}
