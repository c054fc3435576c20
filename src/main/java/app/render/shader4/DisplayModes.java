/*
 * Lists the screen orientations as plain enum values.
 */
package app.render.shader4;

public interface DisplayModes
{
	enum Orientation {Landscape, Portrait}
}
