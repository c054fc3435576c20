package app.analytics

/** The callers' name for [app.controller.Controller]. */
typealias Controller = app.controller.Controller
