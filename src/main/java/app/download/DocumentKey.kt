/*
 * Pairs a Document with a forceDownload flag and copies its dbId, size and directory once, at
 * construction.
 */
package app.download

import app.util.CommonUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.Serializable

class DocumentKey(val document: Document, val forceDownload: Boolean) : Serializable {
    val dbId = document.dbId()
    val size = document.size()
    val directory: Optional<String> = document.directory()

    /**
     * Hash and equality use only dbId, so two keys for one document match whatever their
     * forceDownload flag.
     */
    override fun hashCode(): Int {
        return CommonUtils.hashCombine(0, dbId)
    }

    override fun equals(other: Any?): Boolean {
        // Exact class match, so subclass instances never equal a DocumentKey.
        if (other == null || other.javaClass != DocumentKey::class.java) {
            return false
        }
        val that = other as DocumentKey
        return CommonUtils.equalsNullSafe(that.dbId, dbId)
    }
}
