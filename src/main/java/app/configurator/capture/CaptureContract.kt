/*
 * Declares an empty marker interface implemented by capture controllers.
 */
package app.configurator.capture

interface CaptureContract
