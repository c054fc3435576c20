package com.talrerel.osmose.core.tools

/**
 * Within this package the name Pair refers to Pair2.
 */
typealias Pair<F, S> = app.util.Pair2<F, S>
