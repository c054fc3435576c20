/*
 * Extends Element with a title, an integer origin, optional start and end positions, and anchor
 * and pivot points; these fields stay null until assigned.
 */
package app.geometry;

import com.google.common.base.Optional;

public class Layer extends Element {
  public String title;
  public IntPoint origin;
  public Optional<Vector32> startPosition, endPosition;
  public FloatPoint anchor, pivot;

  public interface LayerFactory<T extends Layer> extends Element.Factory<T> {
  }
}
