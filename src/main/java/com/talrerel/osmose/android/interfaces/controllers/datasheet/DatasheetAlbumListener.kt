/*
 * openAlbum takes the position to start the album at; closeAlbum takes no argument.
 */
package com.talrerel.osmose.android.interfaces.controllers.datasheet

/**
 * Screen that opens and closes the photo album of a datasheet.
 */
interface DatasheetAlbumListener {
    fun openAlbum(initialPosition: Int)

    fun closeAlbum()
}
