/*
 * A serializable base record of position, rotation, offset, scale and label, with a Factory that
 * builds one from a path string.
 */
package app.geometry;

import java.io.Serializable;

public class Element implements Serializable {
  /**
   * Each vector is created eagerly, so a new Element has zero vectors rather than null ones; scale
   * starts at 0.
   */
  public Vector32 position = new Vector32();
  public Vector32 rotation = new Vector32();
  public float scale;
  public Vector32 offset = new Vector32();
  public String label;

  public interface Factory<T extends Element> {
    T create(String path);
  }
}
