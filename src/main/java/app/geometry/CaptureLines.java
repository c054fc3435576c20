/*
 * Holds one text value in a public field that cannot be reassigned.
 */
package app.geometry;

/**
 * Wraps one final string, which may be null because the constructor does not check it.
 */
public class CaptureLines {
  public final String text;

  public CaptureLines(String text) {
    this.text = text;
  }
}
