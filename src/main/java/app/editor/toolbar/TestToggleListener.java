/*
 * Flips the toolbar's enabled flag on each click, first passing the old value to
 * CommandFactory.createTimed.
 */
package app.editor.toolbar;

import app.command.CommandFactory;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class TestToggleListener
    extends ClickListener {

  public final Toolbar toolbar;

  public TestToggleListener(Toolbar toolbar, int button) {
    super(button);
    this.toolbar = toolbar;
  }

  @Override
  public void clicked(InputEvent event, float x, float y) {
    final CommandFactory commands = CommandFactory.instance;
    // The flag is read before it is flipped, so the call gets the old state; if enabled is true,
    // createTimed gets true and the flag becomes false.
    commands.createTimed(null, null, -1, -1, this.toolbar.enabled);
    this.toolbar.enabled ^= true;
  }
}
