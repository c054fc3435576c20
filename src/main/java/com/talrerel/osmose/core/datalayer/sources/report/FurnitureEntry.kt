package com.talrerel.osmose.core.datalayer.sources.report

/** A furniture named in a data report: its id, catalog, name and reference. */
data class FurnitureEntry(
    val id: Long,
    val catalogId: Long,
    val name: String,
    val reference: String,
)
