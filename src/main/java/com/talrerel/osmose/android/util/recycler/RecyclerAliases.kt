/*
 * Names of the androidx layout managers; LayoutManagerCachingLinear extends the linear one.
 */
package com.talrerel.osmose.android.util.recycler

/** The callers' names for the layout managers. */
typealias GridLayoutManager = androidx.recyclerview.widget.GridLayoutManager
typealias LinearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager
