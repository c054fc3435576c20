/*
 * Other names for app.ui.util animation types; AnimationType and AnimationMode both name the same
 * type.
 */
package com.talrerel.osmose.android.util

/** The callers' names for the animation types of app.ui.util. */
typealias AnimationType = app.ui.util.AnimationType
typealias AnimationMode = app.ui.util.AnimationType
typealias TransitionAnimator = app.ui.util.TalrerelAnimator
typealias AnimationDirection = app.ui.util.Direction
