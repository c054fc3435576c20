package app.configurator.android

import android.content.Context

/**
 * Factory function, so it can be passed wherever a (Context) -> ConfiguratorController is
 * expected.
 */
object CacheFactory : Function1<Context, ConfiguratorController> {
    /**
     * Called to retrieve an instance of [ConfiguratorController]
     *
     * @param context context to use
     * @return a ConfiguratorController
     */
    override fun invoke(context: Context): ConfiguratorController {
        // The controller is kept once per process; the first context given is the one it keeps.
        return ConfiguratorController.getInstance(context)
    }
}
