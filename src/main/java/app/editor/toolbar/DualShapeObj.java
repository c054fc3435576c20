/*
 * Switches a toolbar button's texture with the overlay's display mode: DIMENSION shows
 * otherTexture and OVERALL shows normalTexture.
 */
package app.editor.toolbar;

import dimension.DimensionOverlay;
import app.ui.widget.element.Button2;
import scene.texture.Texture2;

public class DualShapeObj
    extends ShapedObj {

  public final Texture2 normalTexture;
  public final Texture2 otherTexture;
  public final DimensionOverlay overlay;

  public DualShapeObj(final DimensionOverlay overlay,
                 Texture2 normalTexture, Texture2 otherTexture) {
    // otherTexture goes to the superclass, which sends it as the first button option, so the
    // DIMENSION look comes first.
    super(overlay, otherTexture);
    this.overlay = overlay;
    this.normalTexture = normalTexture;
    this.otherTexture = otherTexture;
  }

  public void selectShape(DimensionOverlay.DisplayMode displayMode) {
    // The first shape representation must be a Button2 or the cast fails; modes other than the two
    // cases leave the texture as it is.
    Button2 shape = (Button2) this.shapeRepresentations.get(0);

    switch (displayMode) {

      case DIMENSION:
        shape.setTexture(new Button2.ButtonOption(this.otherTexture));
        break;

      case OVERALL:
        shape.setTexture(new Button2.ButtonOption(this.normalTexture));
        break;
    }
  }
}
