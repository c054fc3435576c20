// Stand-in for the image picker library (pick one image from the camera or the gallery for a
// fragment). It starts the system camera or document picker and hands the result, whose data is
// the image's URI, to the caller's handler. It does not crop or compress: maxSize is kept only.
package app.resources

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import app.media.picker.dialog.source.PickerSource
import com.talrerel.osmose.android.util.TalrerelFileProvider
import java.io.File

class Picker private constructor(val fragment: Fragment) {
    val activity: Activity
        get() = fragment.requireActivity()

    /** Largest size wanted for the picked image, in bytes; 0 for no limit. */
    var maxSize: Long = 0

    /** Where the image is taken from; with BOTH the caller lets the user choose first. */
    var source: PickerSource = PickerSource.BOTH

    /** Starts the pick; [handler] receives the result code and an intent whose data is the image. */
    fun pick(handler: (Int, Intent?) -> Unit) {
        val request = ResultFragment()
        request.handler = handler
        request.camera = source == PickerSource.CAMERA
        fragment.childFragmentManager.beginTransaction().add(request, TAG).commitAllowingStateLoss()
    }

    /** Headless fragment that starts the pick and receives its result. */
    class ResultFragment : Fragment() {
        var handler: ((Int, Intent?) -> Unit)? = null
        var camera = false
        private var photoFile: File? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (handler == null) {
                // Recreated after the process died: there is nobody left to tell.
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            val intent = if (camera) {
                val file = File(requireContext().cacheDir, "picker_" + System.currentTimeMillis() + ".jpg")
                photoFile = file
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, TalrerelFileProvider.uriForFile(requireContext(), file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            }
            @Suppress("DEPRECATION")
            startActivityForResult(intent, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_CODE) return
            val file = photoFile
            // The camera writes into the given file and returns no data: the result points at it.
            val result = if (resultCode == Activity.RESULT_OK && file != null) Intent().setData(TalrerelFileProvider.uriForFile(requireContext(), file)) else data
            handler?.invoke(resultCode, result)
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "app.resources.Picker"
        private const val REQUEST_CODE = 0x1234

        fun create(fragment: Fragment): Picker = Picker(fragment)
    }
}
