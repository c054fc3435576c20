/*
 * Other names for app.ui.widgets types: BaseScreen as FragmentViewContent and TintedView as
 * TalrerelTintedView.
 */
package com.talrerel.osmose.android.util.views

/** The callers' names for the view holder base and the tinted-view contract of app.ui.widgets. */
typealias FragmentViewContent = app.ui.widgets.BaseScreen
typealias TalrerelTintedView = app.ui.widgets.TintedView
