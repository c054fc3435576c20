/*
 * Chooses between no flooring and the FLOORING_APP flooring mode.
 */
package app.tracking.config;

public
enum FlooringMode
{
    NONE,
    FLOORING_APP
}
