package app.catalog.categories

import com.google.common.base.Optional
import java.io.File

/**
 * Receives the file of a capture once it is placed on disk, and tells which file it keeps.
 */
interface PlacementListener {
    /** The capture's file, absent when none was written. */
    fun onResult(file: Optional<File>)

    /** The kept file, absent when there is none or it no longer exists. */
    fun fileIfValid(): Optional<File>
}
