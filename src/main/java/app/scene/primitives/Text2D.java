package app.scene.primitives;

import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Color2;
import app.poi.map.MapController;
import app.render.overlay.CollisionType;
import app.render.shader.settings.ShaderSettings;
import app.ui.label.TextLayout;
import app.ui.widget.element.TextImage;
import com.badlogic.gdx.math.Rectangle;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/** 2D text drawn on screen, without physics and not selectable. */
public final class Text2D extends SimpleObj {

  /**
   * Screen position; getBounds treats it as the centre of the text.
   */
  public final Vector22 position = new Vector22();
  public float textWidth;
  public float textHeight;

  public Text2D(
      final BasicObj parent,
      final String text,
      final String font,
      final Color2 ambient,
      final int quality,
      final float threshold,
      final Color2 diffuse) {
    super(parent);
    setSelectable(false);
    setName("Text2D");
    setPhysicMode(CollisionType.NO_PHYSIC);
    setPhysicalSupport(false);
    TextImage.TextImageOption option =
        new TextImage.TextImageOption(
            font,
            ShaderSettings.Config2.create(quality, ambient, threshold, diffuse, false, -1, -1, null));
    TextLayout label = new TextLayout();
    label.text = text;
    label.setSize(0, 0);
    // Measured size of the starting text, kept for placement until setText measures again.
    final float[] dimensions = option.addLabel(0, label);
    this.textWidth = dimensions[0];
    this.textHeight = dimensions[1];
    MapController.dispatchEventById(this, option);
  }

  public void setScreenPosition(final float x, final float y) {
    this.position.x = x;
    this.position.y = y;
    ((TextImage) this.shapeRepresentations.get(0)).getLabel(0).size.set(this.position);
  }

  /**
   * Rectangle of the measured text, centred on its position.
   *
   * @return Bounds of the text on screen.
   */
  public Rectangle getBounds() {
    // Half the measured size either side of the position; 100 by 20 at (50, 50) gives a rectangle
    // from (0, 40).
    return new Rectangle(
        this.position.x - this.textWidth / 2,
        this.position.y - this.textHeight / 2,
        this.textWidth,
        this.textHeight);
  }

  /**
   * Modify the text displayed on screen, then measure it again.
   *
   * @param newText Now displayed text.
   */
  public void setText(final String newText) {
    TextImage representation = ((TextImage) this.shapeRepresentations.get(0));
    representation.getLabel(0).text = newText;
    // Measures again so getBounds matches the new text right away.
    float[] dimensions = representation.getLabel(0).measure();
    this.textWidth = dimensions[0];
    this.textHeight = dimensions[1];
  }

  /**
   * Modify the scale of the rendered text.
   *
   * @param scale 1.0 is the original size of the text
   */
  public void setTextScale(final float scale) {
    ((TextImage) this.shapeRepresentations.get(0)).scale = scale;
  }

  /** Text in the default font, drawn with the given shader settings. */
  public Text2D(final BasicObj parent, final String text, final ShaderSettings settings) {
    super(parent);
    setSelectable(false);
    setName("Text2D");
    setPhysicMode(CollisionType.NO_PHYSIC);
    setPhysicalSupport(false);
    TextImage.TextImageOption option =
        new TextImage.TextImageOption("fonts/Montserrat-Regular.ttf", new ShaderSettings.Config2());
    TextLayout label = new TextLayout();
    label.setSize(0, 0);
    label.text = text;
    // Shader settings go on the label, while the option keeps default settings.
    label.settings = settings;
    final float[] dimensions = option.addLabel(0, label);
    this.textWidth = dimensions[0];
    this.textHeight = dimensions[1];
    MapController.dispatchEventById(this, option);
  }
}
