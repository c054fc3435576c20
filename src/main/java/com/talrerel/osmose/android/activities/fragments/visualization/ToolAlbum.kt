/*
 * Shows the photos of a ToolAlbumController in a recycler list, with an empty view when there are
 * no photos. onAttach looks up the controller for targetedController and prepares it. onCreate
 * then builds the photo adapter and registers that controller as its listener. onCreateView binds
 * AlbumView and wires the recycler through a caching list builder with padding and the empty view.
 * updateContent reloads the list from the controller's current photos, and onDetach drops the
 * controller reference.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.adapters.SimplePhotoAdapterRecycler
import app.fields.switches.BaseController.ControllerPlacement
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.maga.R
import app.list.RecyclerBuilder
import app.ui.widgets.BaseScreen
import app.util.PhotoStyle

class ToolAlbum : BaseFragment<ToolAlbum.AlbumView>() {

    private var controller: ToolAlbumController? = null
    private var adapter: SimplePhotoAdapterRecycler? = null

    /**
     * Rebuilds every adapter item from controller.photos, keyed by position: three photos become
     * content items 0, 1 and 2. The body runs only through withViewSafe and needs both adapter and
     * controller set, which holds between onCreate and onDetach.
     */
    fun updateContent() = withViewSafe {
        adapter!!.setItems(controller!!.photos.mapIndexed { index, photo -> adapter!!.contentItem(index, photo) })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast fixes the controller type, so a placement that resolves to another controller
        // throws ClassCastException here.
        controller = baseController.getController(targetedController) as ToolAlbumController
        controller!!.prepare()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = SimplePhotoAdapterRecycler(this, 0f).apply {
            itemSize = resources.getDimensionPixelOffset(R.dimen.configurator_sideview_album_photo_size)
            scaleType = PhotoStyle.FIT_CENTER
            quality = Bitmap.Config.ARGB_8888
            // onAttach runs before onCreate, so controller is already set when it is added as a
            // listener.
            listeners.add(controller!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_album, container, false)
        initViewContent(view, savedInstanceState)
        withViewSafe {
            recycler.setHasFixedSize(false)
            addRecyclerBuilder(RecyclerBuilder.createCachingListFor(recycler, adapter!!, 1).apply {
                // 6dp of padding around each photo
                addPaddingDecoration(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, this@withViewSafe.context.resources.displayMetrics).toInt())
                setEmptyView(this@withViewSafe.emptyView)
            })
        }
        return view
    }

    override fun onDetach() {
        // Releases the controller so the fragment holds no reference to it once detached.
        controller = null
        super.onDetach()
    }

    override fun createViewInternal(root: View): AlbumView = AlbumView(root)

    companion object {
        fun newInstance(): ToolAlbum = ToolAlbum().apply {
            // Always targets the ALBUM placement in NORMAL opening mode.
            arguments = Bundle().also { putArguments(it, BaseFragment.FragmentOpeningMode.NORMAL, ControllerPlacement.ALBUM) }
        }
    }

    class AlbumView(root: View) : BaseScreen(root) {

        lateinit var recycler: RecyclerView
        lateinit var emptyView: View

        override fun onRestoreState(savedInstanceState: Bundle?) {
            // The `!!` lookups throw if the layout has no recycler or no android.R.id.empty view.
            recycler = findView<RecyclerView>(R.id.recycler)!!
            emptyView = findView<View>(android.R.id.empty)!!
        }

    }
}
