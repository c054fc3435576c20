/*
 * Keeps a list of live services and answers type lookups against it, newest registration first.
 * register moves a service to the end of the list and find scans from the end, so the latest
 * instance of a type wins. Unregistering it exposes the earlier one again. Every list access holds
 * the list's monitor, and the named accessors are get calls for fixed types.
 */
package app.analytics

import app.catalog.categories.AppComponent
import catalog.logs.LogsCallback
import kotlin.reflect.KClass
import ui.listeners.ConfiguratorInputsListener

/**
 * The app's shared services. Each service registers itself when it is created and unregisters when
 * it goes away; callers look a service up by the type they need.
 */
object ServiceLocator {
    private val services = ArrayList<Any>()

    /** Makes the service the current one of its types; a later registration of a type wins. */
    @JvmStatic
    fun register(service: Any) {
        synchronized(services) {
            // Removing first keeps one entry per service and moves a registered-again service to
            // the newest position.
            services.remove(service)
            services.add(service)
        }
    }

    /** Removes the service, if registered. */
    @JvmStatic
    fun unregister(service: Any) {
        synchronized(services) {
            services.remove(service)
        }
    }

    /** The current service of the type, or null when none is registered. */
    @JvmStatic
    fun <T : Any> find(type: Class<T>): T? {
        synchronized(services) {
            // Scanning from the end makes the latest registration win. A service matches every
            // type it implements, so one object can answer several lookups.
            for (i in services.indices.reversed()) {
                val service = services[i]
                if (type.isInstance(service)) return type.cast(service)
            }
        }
        return null
    }

    /** The current service of the type; throws when none is registered. */
    @JvmStatic
    fun <T : Any> get(type: Class<T>): T =
        find(type) ?: throw IllegalStateException("No service registered for ${type.name}")

    fun <T : Any> get(type: KClass<T>): T = get(type.java)

    /**
     * The reified type lets Kotlin callers write get<QuoteGenerator>() without passing a class.
     */
    inline fun <reified T : Any> get(): T = get(T::class.java)

    /**
     * The same lookup as get, so it also throws when nothing is registered.
     */
    inline fun <reified T : Any> current(): T = get(T::class.java)

    /** Where error events go to be logged or shown. */
    @JvmStatic
    fun logs(): LogsCallback = get(LogsCallback::class.java)

    /** Where the configurator's user inputs go. */
    @JvmStatic
    fun inputListener(): ConfiguratorInputsListener = get(ConfiguratorInputsListener::class.java)

    /** The configurator's core, registered when it is created. */
    @JvmStatic
    fun appComponent(): AppComponent = get(AppComponent::class.java)

    /** The platform side of the configurator, as the dialogs and the part removal reach it. */
    @JvmStatic
    fun view(): app.settings.ApiComponent = apiComponent()

    /** The platform side of the configurator, as the scripts reach it. */
    @JvmStatic
    fun analytics(): app.settings.ApiComponent = apiComponent()

    /** Where the configurator shows its errors. */
    @JvmStatic
    fun errors(): ErrorDisplay = ErrorDisplay

    /**
     * The configurator's errors: an error event is logged and handed to the screen that shows
     * errors; the screens an error concerns are refreshed.
     */
    object ErrorDisplay {
        fun show(event: catalog.logs.CameraError.SplashScreenEvent) {
            event.report()
        }

        fun close(vararg elements: ConfiguratorSettings.Refreshable) {
            // The refresh goes through the registered ApiComponent, so it throws when none is
            // registered.
            apiComponent().refresh(*elements)
        }
    }

    /** The connection to the API, registered when the application starts. */
    @JvmStatic
    fun apiComponent(): app.settings.ApiComponent = get(app.settings.ApiComponent::class.java)
}
