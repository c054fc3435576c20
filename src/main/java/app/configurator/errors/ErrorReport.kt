package app.configurator.errors

/** The callers' name for [com.talrerel.osmose.core.controller.errors.ErrorReport]. */
typealias ErrorReport = com.talrerel.osmose.core.controller.errors.ErrorReport
