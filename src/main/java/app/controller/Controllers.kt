package app.controller

/** The callers' name for [app.analytics.ServiceLocator]: the app's shared services, looked up by type. */
typealias Controllers = app.analytics.ServiceLocator
