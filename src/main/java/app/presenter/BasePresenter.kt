package app.presenter

/**
 * The callers' name for [app.catalog.categories.AppComponent]: the configurator, registered as a
 * service, whose `started` tells whether its screen has started.
 */
typealias BasePresenter = app.catalog.categories.AppComponent
