package com.talrerel.osmose.android.util.recycler

/** The callers' names for the list adapter base and the layout managers. */
typealias AbstractAdapter<I> = app.list.HeaderFooterAdapter<I>
typealias GridLayoutManager = androidx.recyclerview.widget.GridLayoutManager
typealias LinearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager
