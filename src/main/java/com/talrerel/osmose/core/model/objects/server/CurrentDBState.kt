/*
 * Mutable progress record whose flags start false and sizes zero.
 */
package com.talrerel.osmose.core.model.objects.server

/**
 * State of the catalog cache database: how far its last download went, and the sizes it measured.
 */
class CurrentDBState {
    /**
     * False until the download step has completed.
     */
    var isApiDownloadFinished: Boolean = false
    var isPostProcessFinished: Boolean = false
    var lastJsonSize: Long = 0L
    var lastEstimatedDocumentSize: Long = 0L
}
