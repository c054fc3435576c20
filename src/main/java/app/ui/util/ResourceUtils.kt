/*
 * Collects resource helpers for views: raw text loading, colour lookups across API levels,
 * typeface caching, asset copying and a per-catalog price preference. Typefaces loaded from assets
 * and from files share one in-memory map, so each font is created once per process. A heap-size
 * multiplier is computed once, when the object initializes.
 */
package app.ui.util

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.RawRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.ColorUtils
import app.preferences2.AppPreferences
import app.settings.SdkFileImpl
import com.badlogic.gdx.graphics.Color
import com.google.common.base.Charsets
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.util.HashMap
import kotlin.math.abs

object ResourceUtils {
    @JvmStatic
    fun loadRawIntoView(
        outputView: TextView,
        @RawRes fileId: Int,
    ) {
        // The view is cleared first, so a fileId of 0 leaves it empty rather than showing stale
        // text.
        outputView.text = ""
        if (fileId != 0) {
            // The resource is read on the calling thread, and only the assignment of the text is
            // deferred.
            val inputStream: InputStream = outputView.resources.openRawResource(fileId)
            try {
                val text: String = inputStream.bufferedReader(Charsets.UTF_8).readText()
                // post queues the assignment on the view's message queue, so the text is set on
                // the UI thread even when this runs elsewhere.
                outputView.post(object : Runnable {
                    override fun run() {
                        outputView.text = text
                    }
                })
            } finally {
                try {
                    inputStream.close()
                } catch (ignored: IOException) {
                    // closing errors are ignored
                }
            }
        }
    }

    @JvmStatic
    @SuppressLint("NewApi")
    @ColorInt
    fun getColor(
        context: Context,
        colorId: Int,
    ): Int {
        // On API 23 and above, Context.getColor resolves theme-dependent colours. Older versions
        // fall back to Resources.getColor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getColorInternalV23(context, colorId)
        } else {
            getColorInternal(context, colorId)
        }
    }

    @JvmStatic
    fun getColorFor3D(
        context: Context,
        colorId: Int,
    ): Color {
        val color = getColor(context, colorId)
        // Unpacks an ARGB int into libGDX floats from 0 to 1. For example, 0x80FF0000 becomes r=1,
        // g=0, b=0 and a=128/255, about 0.502.
        return Color(
            (color shr 16 and 0xFF) / 255f,
            (color shr 8 and 0xFF) / 255f,
            (color and 0xFF) / 255f,
            (color shr 24 and 0xFF) / 255f
        )
    }

    @JvmStatic
    fun getThemeColor(
        context: Context,
        themeAttributeId: Int,
    ): ColorStateList {
        // Only one attribute is requested, so its value is at index 0.
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(themeAttributeId))
        val indexOfAttrTextColor = 0
        val colorId = typedArray.getResourceId(indexOfAttrTextColor, 0)
        // The single empty state set matches every state, so the colour applies regardless of view
        // state.
        return ColorStateList(arrayOf(IntArray(0)), intArrayOf(getColor(context, colorId)))
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun getColorInternalV23(
        context: Context,
        colorId: Int,
    ): Int {
        return context.getColor(colorId)
    }

    fun getColorInternal(
        context: Context,
        colorId: Int,
    ): Int {
        return context.resources.getColor(colorId)
    }

    fun defaultColorFromStateList(
        view: View,
        color: Int,
    ): Int {
        val context: Context = view.context
        // -1 is returned when no state matches, and as an ARGB int that is opaque white.
        return AppCompatResources.getColorStateList(context, color)
            .getColorForState(view.drawableState, -1)
    }

    /**
     * Set in the init block from the maximum heap: 0.6 up to 16 MB, 0.8 from 17 to 24 MB, and 1
     * above that.
     */
    @JvmField
    val lowHeapMultiplier: Float
    fun luminanceDifferenceOf(
        color1: Int,
        color2: Int,
    ): Double {
        // Both luminances lie between 0 and 1, so the result is between 0 and 1 and does not
        // depend on argument order.
        return abs(
            ColorUtils.calculateLuminance(color1) -
                ColorUtils.calculateLuminance(
                    color2
                )
        )
    }

    @JvmStatic
    fun loadTypefaceFromAsset(
        context: Context,
        fontFile: String?,
    ): Typeface? {
        var font: Typeface? = null
        // A null or empty name returns null. Asset fonts are looked up under fonts/ and cached by
        // their bare file name.
        if (fontFile != null && fontFile.isNotEmpty()) {
            font = loadedFonts[fontFile]
            if (font == null) {
                font = Typeface.createFromAsset(context.assets, "fonts/$fontFile")
                loadedFonts[fontFile] = font!!
            }
        }
        return font
    }

    @JvmStatic
    fun getTypeface(
        context: Context,
        aset: AttributeSet?,
        defaultFontFileName: String?,
    ): Typeface? {
        var fontFile = defaultFontFileName
        if (aset != null) {
            // A textTypeFace attribute in the XML overrides the default file name. The TypedArray
            // is recycled after reading.
            val a = context.obtainStyledAttributes(aset, R.styleable.View)
            val name = a.getString(R.styleable.View_textTypeFace)
            if (name != null) {
                fontFile = name
            }
            a.recycle()
        }
        return loadTypefaceFromAsset(context, fontFile)
    }

    /**
     * Shared by both loaders. Asset entries are keyed by bare file name and file entries by
     * absolute path, so the same font can be cached twice.
     */
    private val loadedFonts = HashMap<String, Typeface>()

    @JvmStatic
    fun loadTypefaceFromFile(font: File?): Typeface? {
        // A null or missing file returns null and adds nothing to the cache.
        return if (font != null && font.exists()) {
            loadedFonts.getOrPut(font.absolutePath) {
                Typeface.createFromFile(font)
            }
        } else {
            null
        }
    }

    @JvmStatic
    fun setPriceCoefficient(
        context: Context,
        catalog: Catalog,
        newValue: BigDecimal?,
    ) {
        // The key is scoped to the given catalog, and a null newValue is passed on as a null
        // float.
        AppPreferences.setFloatParameter(
            context,
            AppPreferences.keyForCatalog(catalog, "CATALOG_PRICE_COEFFICIENT"),
            newValue?.toFloat()
        )
    }

    @JvmStatic
    fun copyAssetToFile(
        context: Context,
        assetsPath: String,
    ): File? {
        // Assets are copied under the SDK directory's assets folder, mirroring the asset path. The
        // method returns null if that folder cannot be created or the copy fails.
        val assetsDir: File = File(SdkFileImpl.sdkDirectory(context), "assets")
        if (!assetsDir.exists()) {
            val success = assetsDir.mkdirs()
            if (!success) return null
        }
        val moved: File = File(assetsDir, assetsPath)
        return try {
            context.assets.open(assetsPath).use { input ->
                moved.parentFile?.mkdirs()
                // Opening the output stream truncates any earlier copy, so the asset overwrites
                // it.
                moved.outputStream().use { output -> input.copyTo(output) }
            }
            if (moved.exists()) {
                moved
            } else {
                null
            }
        } catch (ignored: IOException) {
            null
        }
    }

    init {
        // Converts maxMemory from bytes to whole megabytes. For example, a 20 MB heap gives 0.8
        // and 64 MB gives 1.
        lowHeapMultiplier =
            when (val heapSizeMb = (Runtime.getRuntime().maxMemory() / 1024 / 1024).toInt()) {
                in Int.MIN_VALUE..16 -> .6f
                in 17..24 -> .8f
                else -> 1f
            }
    }
}
