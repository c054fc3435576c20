/*
 * Holds two per-object rendering flags, opacity on and UV rotation off by default, with getters
 * and setters that only read and write them.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

public class RenderAttribute {
  public boolean opacity = true;
  public boolean rotateUV = false;

  public boolean getOpacity() {
    return this.opacity;
  }

  public boolean getRotateUV() {
    return this.rotateUV;
  }

  public void setOpacity(boolean op) {
    this.opacity = op;
  }

  public void setRotateUV(boolean rotate) {
    this.rotateUV = rotate;
  }
}
