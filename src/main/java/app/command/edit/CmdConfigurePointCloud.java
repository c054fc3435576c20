/*
 * Command that writes a color and a point size into the shared static point-cloud options of
 * BackgroundRenderer. It is marked not undoable, and undo is a no-op.
 */
package app.command.edit;

import com.badlogic.gdx.graphics.Color;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.math.vector.vec4.Color2;
import app.render.scene.background.BackgroundRenderer;

public class CmdConfigurePointCloud extends Command {
  public Color color;
  public int density;


  public CmdConfigurePointCloud (final SceneController c) {
    super (c);
    label = "CmdConfigurePointCloud";
    undoable = false;
  }



  @Override
  public void perform() {
    final Color config = this.color;
    final float alpha = config.r;
    final float red = config.g;
    final float green = config.b;
    final float blue = config.a;
    final BackgroundRenderer.PointCloudOptions shader = BackgroundRenderer.SHADER_CONFIG;
    final Color2 color2 = shader.color;
    color2.alpha = alpha;
    color2.red = red;
    color2.green = green;
    color2.blue = blue;
    // density is stored unchanged as the point size; the static options object is changed in place
    // rather than replaced.
    shader.pointSize = density;
  }


  @Override
  public void undo() {
    // nop
  }
}
