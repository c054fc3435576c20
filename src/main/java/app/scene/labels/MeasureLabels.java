/*
 * Shows three screen-space texts at the midpoints of three edges, each nudged 40 screen units away
 * from the projected origin so the labels spread outward around the object. updateLabels projects
 * the origin once and passes it to placeLabel for each edge, which hides the label when the edge
 * is null. remove also disposes the font held by the shader settings.
 */
package app.scene.labels;

import d.a.e.a.array.InnerArray;
import app.render.scene.BitmapFontHolder;
import app.render.shader.settings.ShaderSettings;
import app.scene.objects.Edge;
import app.scene.primitives.Text2D;
import app.ui.widget.element.TextImage;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/** Labels placed at the middle of the edges, pushed away from the object on screen. */
public final class MeasureLabels extends LabelledObj {

  public final ShaderSettings settings;
  public final Text2D firstLabel, secondLabel, thirdLabel;

  public MeasureLabels(final BasicObj parent, final ShaderSettings settings) {
    super(parent);
    this.settings = settings;
    this.firstLabel = new Text2D(this, "", settings);
    this.firstLabel.setTextScale(1f);
    this.secondLabel = new Text2D(this, "", settings);
    this.secondLabel.setTextScale(1f);
    this.thirdLabel = new Text2D(this, "", settings);
    this.thirdLabel.setTextScale(1f);
  }

  @Override
  public void setLabelScale(final float scale) {
    this.scale = scale;
    ((TextImage) this.firstLabel.shapeRepresentations.get(0)).scale = scale;
    ((TextImage) this.secondLabel.shapeRepresentations.get(0)).scale = scale;
    ((TextImage) this.thirdLabel.shapeRepresentations.get(0)).scale = scale;
  }

  @Override
  public void remove() {
    // After the base removal, the settings' font is disposed; the cast needs settings to be a
    // BitmapFontHolder.
    super.remove();
    ((BitmapFontHolder) this.settings).font.dispose();
  }

  public final void placeLabel(
      final PerspectiveCamera cam, final Vector2 objCenter, final Edge edge, final Text2D label) {
    if (edge != null) {
      final Matrix4 matrix = getMatrix();
      // Changes the caller's Edge in place, like the matching step in EdgeLabels.
      edge.first.mul(matrix);
      edge.second.mul(matrix);
      final Vector2 labelPosition = new Vector2();
      final Vector2 direction = new Vector2();
      final Vector3 scratchVector = new Vector3();
      scratchVector.set(edge.first.cpy().add(edge.second).scl(0.5F));
      cam.project(scratchVector, 0, 0, cam.viewportWidth, cam.viewportHeight);
      labelPosition.set(scratchVector.x, scratchVector.y);
      final Rectangle labelRectangle = label.getBounds();
      labelRectangle.setPosition(labelPosition.x, labelPosition.y - labelRectangle.height);
      // Screen direction from the object's projected origin to the edge midpoint, scaled to length
      // 40.
      direction.set(labelPosition).sub(objCenter).nor().setLength(40);
      // When the direction points left, it is moved further left by the label width so the text
      // sits on that side, e.g. (-40, 0) with a 60 wide label becomes (-100, 0).
      if (direction.dot(Vector2.X) < 0.0f) {
        direction.set(direction.x - labelRectangle.width, direction.y);
      }
      labelPosition.add(direction);
      label.setScreenPosition(labelPosition.x, labelPosition.y);
      label.show();
    } else {
      label.hide();
    }
  }

  @Override
  public void updateLabels(
      final PerspectiveCamera cam, final InnerArray<Edge> arrows, final Vector3 origin) {
    // The one-argument project overwrites origin with its screen coordinates, so the caller's
    // vector is changed.
    cam.project(origin);
    final Vector2 start = new Vector2(origin.x, origin.y);
    placeLabel(cam, start, arrows.get(0), this.firstLabel);
    placeLabel(cam, start, arrows.get(1), this.secondLabel);
    placeLabel(cam, start, arrows.get(2), this.thirdLabel);
  }

  @Override
  public void setTexts(
      final String width, final String height, final String length, final String unit) {
    this.firstLabel.setText(width + unit);
    this.secondLabel.setText(height + unit);
    this.thirdLabel.setText(length + unit);
  }
}
