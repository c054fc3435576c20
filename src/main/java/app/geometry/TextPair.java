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

  /** The first string, as the mask of a capture in text form. */
  public String getMaskAsString() {
    return first;
  }

  /** The second string, as the path of the mask image of a capture. */
  public String getMaskAsImage() {
    return second;
  }
}
