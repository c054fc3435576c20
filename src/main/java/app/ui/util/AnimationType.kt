/*
 * Two modes for a transition: run it right away, or animate it.
 */
package app.ui.util

enum class AnimationType { INSTANT, ANIMATE }
