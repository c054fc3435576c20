/*
 * Supplies the application's components on request: each call builds a new no-op analytics
 * listener, model app or file provider, markerless support comes from the configurator controller,
 * and reset does nothing.
 */
package app.settings

import android.content.Context
import app.analytics.AppProvider
import app.configurator.android.ConfiguratorController

open class SdkFactory(val context: Context) : AppProvider {
    override fun analytics(): NoOpEventListener {
        return NoOpEventListener()
    }

    override fun modelApp(): AndroidModelApp {
        return AndroidModelApp(context)
    }

    override fun markerlessSupport(): ApiComponent = ConfiguratorController.getInstance(context)

    override fun fileApp(): SdkFileImpl {
        return SdkFileImpl(context)
    }

    override fun reset() {
        // no-op
    }
}
