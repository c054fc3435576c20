/*
 * Stateless singleton that clears an app component's processingFlag.
 */
package app.configurator.capture

import app.catalog.categories.AppComponent

internal object CleanupAction : (AppComponent) -> Unit {
    override fun invoke(appComponent: AppComponent) {
        appComponent.processingFlag
                .clear()
    }
}
