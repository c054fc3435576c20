/*
 * Which plane orientations to detect: none, horizontal, vertical, or both.
 */
package app.tracking.config;

public
enum PlaneFindingMode
{
    PLANES_NONE,
    PLANES_HORIZONTAL,
    PLANES_VERTICAL,
    PLANES_HORIZONTAL_AND_VERTICAL
}
