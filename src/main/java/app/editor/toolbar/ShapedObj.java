/*
 * Base for toolbar shapes that wrap an actor. The constructor sends a Button2 option with the
 * given texture through MapController. The inherited show is muted, so the object appears only
 * through showNow.
 */
package app.editor.toolbar;

import app.poi.map.MapController;
import app.ui.widget.element.Button2;
import scene.texture.Texture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

public abstract class ShapedObj extends SimpleObj {

  public float size;
  public float depth;

  public ShapedObj(final BasicObj actor, Texture2 texture) {
    super(actor);
    MapController.dispatchEventById(this, new Button2.ButtonOption(texture));
  }

  public void showNow() {
    // Calls the inherited show directly, bypassing the empty override below.
    super.show();
  }

  @Override
  public void show() {
    // Shown only through showNow()
  }
}
