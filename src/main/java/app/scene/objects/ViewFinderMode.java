/*
 * Declaration order fixes the ordinals 0, 1 and 2.
 */
package app.scene.objects;

/**
 * How the AR view finder is drawn: a clock, a square, or a pointer that follows the camera ray on
 * the ground.
 */
public enum ViewFinderMode {
	VIEW_FINDER_CLOCK,
	VIEW_FINDER_SQUARE,
	VIEW_FINDER_MOVING_POINTER
}
