package app.ui.listeners

/** The callers' name for [NameConsumer]: the sort dialog hands back the chosen sort name. */
typealias OnSortingValidated = NameConsumer
