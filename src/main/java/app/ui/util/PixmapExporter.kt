/*
 * Writes an RGBA8888 libGDX Pixmap to an image file through an Android Bitmap. The raw bytes are
 * repacked into ARGB ints, with rows optionally flipped, and then compressed as PNG when alpha is
 * kept or as JPEG when it is not.
 */
package app.ui.util

import android.graphics.Bitmap
import com.badlogic.gdx.graphics.Pixmap
import java.io.File
import java.io.FileOutputStream
import java.nio.Buffer

object PixmapExporter {
    fun saveAsImage(
        pixmap: Pixmap?,
        directory: File?,
        fileName: String?,
        flipY: Boolean,
        saveAlpha: Boolean,
    ): File? {
        // A null pixmap, directory or name returns null instead of throwing.
        if (pixmap == null || directory == null || fileName == null) return null

        // Only RGBA8888 pixmaps are supported
        if (pixmap.format != Pixmap.Format.RGBA8888) {
            throw IllegalArgumentException("Unsupported pixmap format : ${pixmap.format}")
        }

        // Check directory exists or can be created
        if (!directory.exists() && !directory.mkdirs()) {
            return null
        }
        // Prepare the base image file
        val imageFile = File("$directory/$fileName")
        // An existing file is replaced, and if it cannot be deleted the call throws.
        if (imageFile.exists() && !imageFile.delete()) {
            throw IllegalStateException("File already exists and cannot be deleted ! ${imageFile.absolutePath}")
        }

        // Write to new file
        try {
            val width = pixmap.width
            val height = pixmap.height
            val pixels = IntArray(width * height)

            var r: Int
            var g: Int
            var a: Int
            var b: Int
            var x = 0
            // With flipY the first source row goes to the bottom. For height 4, rows are written
            // at offsets 3w, 2w, w and then 0.
            var y = if (flipY) height - 1 else 0
            val ydelta = if (flipY) -1 else 1
            var offset = y * width

            val buffer = pixmap.pixels
            (buffer as Buffer).rewind()
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            // RGBA8888 pixmap contains red, green, blue, alpha for each pixel
            var i = 0
            while (i < bytes.size - 3) {
                // Each channel is masked after shifting because Kotlin bytes are signed. For byte
                // 0xFF (-1), -1 shl 16 gives 0xFFFF0000, and the mask leaves 0x00FF0000.
                r = bytes[i].toInt() shl 16 and 0x00FF0000
                g = bytes[i + 1].toInt() shl 8 and 0x0000_FF00
                b = bytes[i + 2].toInt() and 0x0000_00FF
                // Without saveAlpha, every pixel gets opaque alpha 0xFF000000.
                a = if (saveAlpha) bytes[i + 3].toInt() shl 24 and 0xFF000000.toInt() else 0xFF000000.toInt()
                pixels[x + offset] = a or r or g or b
                x++
                if (x == width) {
                    x = 0
                    y += ydelta
                    offset = y * width
                }
                i += 4
            }

            val format = if (saveAlpha) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            // PNG is lossless and ignores the quality value, so 96 only affects the JPEG case.
            FileOutputStream(imageFile).use { bitmap.compress(format, 96, it) }
            bitmap.recycle()
            return if (imageFile.exists()) {
                imageFile
            } else {
                null
            }
        } catch (e: Exception) {
            // Any failure while converting or writing is printed and reported as null.
            e.printStackTrace()
            return null
        }
    }
}
