package app.ui.util

/** The callers' name for [Direction]. */
typealias AnimationDirection = Direction
