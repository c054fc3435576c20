/*
 * Empty interface with no methods; implementing it only marks a type.
 */
package app.tracking.config;

public
interface TrackingCallback
{
}
