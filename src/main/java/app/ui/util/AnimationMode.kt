package app.ui.util

/** The callers' name for [AnimationType] (instant or animated). */
typealias AnimationMode = AnimationType
