package app.geometry;

/**
 * Holds two strings as set at construction; both fields are final and may be null, since the
 * constructor does not check them.
 */
public class TextPair {
  public final String first;
  public final String second;

  public TextPair(String first, String second) {
    this.first = first;
    this.second = second;
  }
}
