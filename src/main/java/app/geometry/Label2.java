package app.geometry;

/**
 * Wraps one final string, which may be null because the constructor does not check it.
 */
public class Label2 {
  public final String text;

  public Label2(String text) {
    this.text = text;
  }
}
