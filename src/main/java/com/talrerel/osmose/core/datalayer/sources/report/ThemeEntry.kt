package com.talrerel.osmose.core.datalayer.sources.report

/** A dressing theme named in a data report: its id, dressing, catalog and name. */
data class ThemeEntry(
    val id: Long,
    val dressingId: Long,
    val catalogId: Long,
    val name: String,
)
