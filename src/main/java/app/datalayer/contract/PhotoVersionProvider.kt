/*
 * Contains only PhotoVersion, which holds a nullable photo id, path, checksum and extension, plus
 * a non-null version number.
 */
package app.datalayer.contract

interface PhotoVersionProvider {
    class PhotoVersion(val photoId: String?, val path: String?,
                           val checksum: String?,
                           val extension: String?, val version: Long) {

    }
}
