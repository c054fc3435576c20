/*
 * Command that picks a render mode through MapController.setRenderMode, based on enabled and the
 * current static SceneSettings.renderMode.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.poi.map.MapController;
import app.render.scene2.SceneSettings;
import app.render.scene2.SceneSettings.RenderMode;

/**
 * Switches to framebuffer mode when enabled; otherwise leaves framebuffer mode for box mode.
 */
public class CmdPostFilter extends Command {

  public boolean enabled = false;

  public CmdPostFilter(final SceneController f) {
    super(f);
    label = "CmdPostFilter";
  }


  @Override
  public void undo () {
  }


  @Override
  public void perform() {
    // When disabled, box mode is set only if framebuffer mode is current, so any other mode is
    // left as it is; undo does nothing.
    if (this.enabled) MapController.setRenderMode (RenderMode.FRAMEBUFFER_MODE);
    else if (SceneSettings.renderMode == RenderMode.FRAMEBUFFER_MODE) {
      MapController.setRenderMode (RenderMode.BOX_MODE);
    }
  }

}
