package app.list

/** The callers' name for the decoration base of this package. */
typealias AbstractItemDecoration = ExcludingDecoration
