/*
 * Pure aliases: each name is the same type as its app.ui.callbacks target, so an implementation of
 * one is an implementation of the other.
 */
package com.talrerel.osmose.android.interfaces.objects

/** The callers' names for the item listeners of app.ui.callbacks. */
typealias OnCategoryClickedListener = app.ui.callbacks.CategoryListener
typealias OnConfigurableTargetClickedListener = app.ui.callbacks.TargetListener
typealias OnConfigurationClicked = app.ui.callbacks.ConfigurationClickListener
typealias OnConfigurationChecked = app.ui.callbacks.ConfigurationToggleListener
typealias ChooserTabClickListener = app.ui.callbacks.SelectionListener
