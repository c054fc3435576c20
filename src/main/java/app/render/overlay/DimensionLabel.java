/*
 * Non-selectable scene object that shows the width and height of a bounding box as two captioned
 * labels. The constructor creates a font style sized by fontSize and builds a TextImage option
 * holding the labels. It passes that option to MapController.dispatchEventById and keeps the first
 * shape representation as labels. updateLabels writes either values or bare captions into those
 * labels, and remove also disposes the font resource.
 */
package app.render.overlay;

import app.ecs.core.EngineRegistry;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.background.BackgroundRenderer;
import app.render.Constants;
import app.math.vector.vec4.Colors;
import app.model.loader.ResourceFactory;
import app.poi.map.MapController;
import app.render.scene.BitmapFontHolder;
import app.render.shader.settings.SettingsMarker;
import app.render.shader.settings.ShaderSettings;
import app.ui.label.TextLayout;
import app.ui.widget.element.TextImage;

import java.text.DecimalFormat;

/** Composed of 2 labels and layout. */
public class DimensionLabel extends SimpleObj {

  public ShaderSettings textStyle;

  public TextImage labels;

  public float labelOffset = 55;

  public DecimalFormat format;

  public DimensionLabel(BasicObj shape) {
    super(shape);
    this.setSelectable(false);

    this.textStyle =
        ((ResourceFactory) EngineRegistry.get(SettingsMarker.class))
            .create("fonts/Montserrat-Regular.ttf",
            ShaderSettings.Config2.create(
                fontSize(),
                Colors.TRANSPARENT_BLUE,
                0.0f,
                null,
                false,
                -1,
                -1,
                null));

    this.format = new DecimalFormat();

    // Two fraction digits at most, so a width of 2345.6 becomes 2.3456 and prints as 2.35, with
    // the default locale's separator.
    this.format.setMaximumFractionDigits(2);
    ShaderSettings.Config2 settings = new ShaderSettings.Config2();
    settings.setQuality(fontSize());

    TextImage.TextImageOption settings2 =
        new TextImage.TextImageOption("fonts/Montserrat-Regular.ttf", settings);
    final TextLayout lengthLabel = new TextLayout();
    lengthLabel.text = "Largeur : ";
    lengthLabel.setSize(150, labelOffset);
    lengthLabel.settings = this.textStyle;
    settings2.addLabel(0, lengthLabel);

    final TextLayout heightLabel = new TextLayout();
    heightLabel.text = "Hauteur : ";
    heightLabel.setSize(450, labelOffset);
    heightLabel.settings = this.textStyle;
    settings2.addLabel(0, heightLabel);

    settings2.addLabel(1, heightLabel);
    settings2.getPriority(BackgroundRenderer.DEFAULT_COLOR);

    MapController.dispatchEventById(this, settings2);
    // Expects the dispatch to have registered the TextImage as the first shape representation;
    // getLabel(0) and getLabel(1) below serve as its width and height labels.
    this.labels = (TextImage) shapeRepresentations.get(0);
  }

  public void updateLabels(BoundingBox bbox) {
    // With no box, an invalid box or the object hidden, each label keeps its width, gets height
    // labelOffset again and shows only its caption.
    if (bbox == null || !bbox.isValid() || !getVisibility()) {
      this.labels.getLabel(0).setSize(labels.getLabel(0).size.x, labelOffset);
      labels.getLabel(0).text = "Largeur : ";

      this.labels.getLabel(1).setSize(labels.getLabel(1).size.x, labelOffset);
      labels.getLabel(1).text = "Hauteur : ";

      return;
    }
    final String displayWidth = this.format.format(bbox.getWidth() / 1000f);
    // Height is the box's top y rather than max minus min, so a box from y = -200 to 1800 shows
    // 1.8 m; a top at or below zero shows 0.
    float height = bbox.getMax(new Vector3()).y;
    if (height <= 0f) height = 0;

    final String displayHeight = this.format.format(height / 1000f);

    this.labels.getLabel(0).setSize(150, labelOffset);
    this.labels.getLabel(0).text =
        "Largeur : " + displayWidth + " m";
    final float[] labelDims = this.labels.getLabel(0).measure();

    // The height label is widened by the first value of measure() on the width label, taken after
    // the new width text was set, so it follows the current width text.
    this.labels.getLabel(1).setSize(150 + labelDims[0], labelOffset);
    this.labels.getLabel(1).text =
        "Hauteur : " + displayHeight + " m";
  }

  @Override
  public void remove() {
    super.remove();
    ((BitmapFontHolder) textStyle).resource.dispose();
  }

  /**
   * Maps the textSize density to a pixel size; unlisted densities fall back to 22.
   */
  public final int fontSize() {
    switch (Constants.textSize) {
      case DENSITY_0_75:
        return 15;
      case DENSITY_1:
        return 22;
      case DENSITY_1_5:
      case GWT:
        return 25;
      case DENSITY_2:
        return 32;
      case DENSITY_3:
      case DENSITY_4:
        return 42;
      default:
        return 22;
    }
  }
}
