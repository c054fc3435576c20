/*
 * Command that copies eight caller-set colors into the shared static POI colors of PoiActor. All
 * eight fields must be set before perform, because each is read without a null check. The targets
 * are static and are changed in place, so the new colors reach every user of them, and undo does
 * not revert them.
 */
package app.command.edit;

import static app.report.layout.PoiActor.configBorder;
import static app.report.layout.PoiActor.configFill;
import static app.report.layout.PoiActor.defaultBorder;
import static app.report.layout.PoiActor.defaultFill;
import static app.report.layout.PoiActor.focusBorder;
import static app.report.layout.PoiActor.focusFill;
import static app.report.layout.PoiActor.infoBorder;
import static app.report.layout.PoiActor.infoFill;

import com.badlogic.gdx.graphics.Color;

import app.command.Command;
import app.layout.arranger.SceneController;
import app.math.vector.vec4.Color2;

/**
 * Sets the border and fill colors of the POIs.
 */
public class CmdConfigPOIColor extends Command {
  /**
   * Order matters: A and B feed the default border and fill, C and D the info pair, E and F the
   * config pair, and G and H the focus pair.
   */
  public Color colorA, colorB, colorC, colorD, colorE, colorF, colorG, colorH;

  public CmdConfigPOIColor (final SceneController c) {
    super (c);
    label = "CmdConfigPOIColor";
  }


  @Override
  public void perform() {
    // The static fields are never reassigned; setValues is called on the Color2 instances they
    // already hold, so any code keeping those references sees the new values.
    Color2 color = defaultBorder;
    Color tmp = colorA;
    color.setValues (tmp.r, tmp.g, tmp.b, tmp.a);
    color = defaultFill;
    tmp = colorB;
    color.setValues (tmp.r, tmp.g, tmp.b, tmp.a);
    color = infoBorder;
    tmp = colorC;
    color.setValues (tmp.r, tmp.g, tmp.b, tmp.a);
    color = infoFill;
    tmp = colorD;
    color.setValues (tmp.r, tmp.g, tmp.b, tmp.a);
    color = configBorder;
    tmp = colorE;
    color.setValues (tmp.r, tmp.g, tmp.b, tmp.a);
    color = configFill;
    tmp = colorF;
    color.setValues (tmp.r, tmp.g, tmp.b, tmp.a);
    color = focusBorder;
    tmp = colorG;
    color.setValues (tmp.r, tmp.g, tmp.b, tmp.a);
    color = focusFill;
    tmp = colorH;
    color.setValues (tmp.r, tmp.g, tmp.b, tmp.a);
  }



  @Override
  public void undo() {

  }
}
