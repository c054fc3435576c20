package app.ui.util

/** The callers' name for [TalrerelAnimator]. */
typealias TransitionAnimator = TalrerelAnimator
