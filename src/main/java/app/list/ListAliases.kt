package app.list

/** The callers' names for the list adapter and decoration bases of this package. */
typealias AbstractAdapter<I> = HeaderFooterAdapter<I>
typealias AbstractItemDecoration = ExcludingDecoration
