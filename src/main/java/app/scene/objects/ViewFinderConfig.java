/*
 * The constructor sets only the mode and leaves both texture names null; all three fields stay
 * public and mutable.
 */
package app.scene.objects;

/**
 * Settings of the AR view finder: its mode, and for the moving pointer the textures of its back
 * (target) and front (main) faces, null for the pointer's own.
 */
public class ViewFinderConfig {
	public ViewFinderMode mode;
	public String backText;
	public String frontText;

	public ViewFinderConfig(final ViewFinderMode mode) {
		this.mode = mode;
	}
}
