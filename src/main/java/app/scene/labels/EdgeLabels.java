/*
 * Shows three screen-space texts, one past the far end of each of three edges. setTexts fills
 * them, and updateLabels moves each to a point 100 units beyond its edge's second endpoint,
 * projected through the camera; a label whose edge is null is hidden. The three texts share one
 * font and differ only in grey level.
 */
package app.scene.labels;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec4.Color2;
import app.render.shader.settings.ShaderSettings;
import app.scene.objects.Edge;
import app.scene.primitives.Text2D;
import app.ui.widget.element.TextImage;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/** Labels placed on screen past the end of each edge. */
public final class EdgeLabels extends LabelledObj {

  /**
   * Static, so every instance shares it, and placeLabel overwrites it on each call.
   */
  public static final Vector3 scratch = new Vector3();
  public final Text2D firstLabel, secondLabel, thirdLabel;

  public EdgeLabels(final BasicObj parent, final ShaderSettings.Config2 specialEffectsConfig) {
    super(parent);
    this.firstLabel =
        new Text2D(
            this,
            "",
            "fonts/Montserrat-Regular.ttf",
            new Color2(0f, 0f, 0f, 1f),
            specialEffectsConfig.quality,
            specialEffectsConfig.threshold,
            specialEffectsConfig.diffuseColor);
    this.firstLabel.setTextScale(1f);
    this.secondLabel =
        new Text2D(
            this,
            "",
            "fonts/Montserrat-Regular.ttf",
            new Color2(.4f, .4f, .4f, 1f),
            specialEffectsConfig.quality,
            specialEffectsConfig.threshold,
            specialEffectsConfig.diffuseColor);
    this.secondLabel.setTextScale(1f);
    this.thirdLabel =
        new Text2D(
            this,
            "",
            "fonts/Montserrat-Regular.ttf",
            new Color2(.3f, .3f, .3f, 1f),
            specialEffectsConfig.quality,
            specialEffectsConfig.threshold,
            specialEffectsConfig.diffuseColor);
    this.thirdLabel.setTextScale(1f);
  }

  @Override
  public void setLabelScale(final float scale) {
    this.scale = scale;
    ((TextImage) this.firstLabel.shapeRepresentations.get(0)).scale = scale;
    ((TextImage) this.secondLabel.shapeRepresentations.get(0)).scale = scale;
    ((TextImage) this.thirdLabel.shapeRepresentations.get(0)).scale = scale;
  }

  public final void placeLabel(
      final PerspectiveCamera cam,
      final Edge edge,
      final float xFactor,
      final float yFactor,
      final Text2D label) {
    if (edge != null) {
      final Matrix4 matrix = getMatrix();
      // Transforms the edge's endpoints in place by this object's matrix, so the caller's Edge is
      // changed.
      edge.first.mul(matrix);
      edge.second.mul(matrix);
      // Extends the edge by 100 units past its second endpoint, e.g. first (0,0,0) and second
      // (10,0,0) give (110,0,0).
      scratch.set(edge.second).add(edge.second.cpy().sub(edge.first).nor().scl(100f));
      cam.project(scratch, 0, 0, cam.viewportWidth, cam.viewportHeight);
      final Rectangle labelRectangle = this.firstLabel.getBounds();
      // Offsets the screen point by fractions of the label size: with an 80 by 20 label, xFactor 1
      // and yFactor -0.5 make x decrease by 80 and y increase by 10.
      scratch.sub(labelRectangle.width * xFactor, labelRectangle.height * yFactor, 0);
      label.setScreenPosition(scratch.x, scratch.y);
      label.show();
    } else {
      label.hide();
    }
  }

  @Override
  public void updateLabels(
      final PerspectiveCamera cam, final InnerArray<Edge> edges, final Vector3 origin) {
    // The x factors 1, 0.5 and 0 shift the first label left by a full label width and the second
    // by half, and leave the third in place.
    placeLabel(cam, edges.get(0), 1f, -0.5f, this.firstLabel);
    placeLabel(cam, edges.get(1), 0.5f, -0.5f, this.secondLabel);
    placeLabel(cam, edges.get(2), 0f, -0.5f, this.thirdLabel);
  }

  @Override
  public void setTexts(
      final String width, final String height, final String length, final String unit) {
    this.firstLabel.setText(width + unit);
    this.secondLabel.setText(height + unit);
    this.thirdLabel.setText(length + unit);
  }
}
