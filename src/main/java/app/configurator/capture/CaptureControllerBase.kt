/*
 * Combines the configurator controller extension base with the capture marker interface.
 */
package app.configurator.capture

import app.catalog.categories.ConfiguratorControllerExtension

abstract class CaptureControllerBase :
    ConfiguratorControllerExtension(),
    CaptureContract
