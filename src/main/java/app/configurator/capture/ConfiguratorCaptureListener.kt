/*
 * Declares a listener type that adds no members of its own to CaptureContract.
 */
package app.configurator.capture

interface ConfiguratorCaptureListener : CaptureContract
