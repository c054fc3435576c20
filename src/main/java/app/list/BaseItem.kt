package app.list

import app.list.items.ListItem

/** The callers' name for a row of the lists of this package, whatever class builds it. */
typealias BaseItem<RAW, VH> = ListItem<RAW, VH>
