/*
 * Opens the file for UTF-8 writing on construction, truncating it; append returns this for
 * chaining, and close flushes, then closes.
 */
package app.download

import com.talrerel.osmose.core.model.application.FileStream
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class OutputFileStream(
    filePath: String,
) : FileStream {
    val writer = OutputStreamWriter(FileOutputStream(filePath), Charsets.UTF_8)

    override fun append(toAppend: String): FileStream {
        writer.write(toAppend)
        return this
    }

    override fun close() {
        writer.flush()
        writer.close()
    }
}
