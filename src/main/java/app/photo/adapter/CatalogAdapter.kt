/*
 * Shows a list of catalogs as rows with a name and a thumbnail, plus header and footer rows whose
 * only setting is a height. Content rows load the catalog photo through the adapter's request
 * manager, using options from a map that the companion object fills once for every photo style.
 * When the catalog has no photo, the row shows a placeholder instead. Clicks go to each registered
 * listener with the row's catalog and position. Holders made for empty rows look up no views, so
 * binding skips the name and photo for them.
 */
package app.photo.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.ui.list.expandable.ExpandableItem
import app.ui.util.ResourceUtils
import app.util.PhotoStyle
import app.ui.callbacks.CatalogListener
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.HashSet

/**
 * Adapter for a list of [Catalog]s.
 */
@Suppress("USELESS_CAST")
class CatalogAdapter(
        fragment: Fragment
) : HeaderFooterAdapter<CatalogAdapter.CatalogItem>() {
    /**
     * Listeners notified when a catalog is clicked.
     */
    val listeners: HashSet<CatalogListener> = HashSet()

    /**
     * Keeps the fragment only through a weak reference, so the adapter by itself does not stop it
     * from being garbage collected.
     */
    init {
        this.fragmentRef = WeakReference(fragment)
    }

    override fun onItemClickInternal(
            item: CatalogItem,
            position: Int,
    ): Boolean {
        // Every listener in the set is called, in HashSet iteration order, which is not defined;
        // the same listener object is held at most once.
        for (listener: CatalogListener in this.listeners) {
            listener.onCatalogClicked(
                    item.content() as Catalog,
                    position
            )
        }
        return false
    }

    fun header(height: Int): CatalogItem {
        // The item constructor passes the negation of this flag to the base item, so a header
        // reaches it as false and a footer as true.
        return CatalogItem(this, true, height)
    }

    fun footer(height: Int): CatalogItem {
        return CatalogItem(this, false, height)
    }

    fun contentItem(catalog: Catalog): CatalogItem {
        return CatalogItem(
                this,
                catalog
        )
    }

    /**
     * Catalog row.
     */
    class CatalogItem : AbstractListItem<Catalog, FlexibleViewHolder> {

        /**
         * Used while binding to get the request manager that loads the catalog photo.
         */
        private val adapter: CatalogAdapter

        // Header & Footer constructor
        constructor(
                adapter: CatalogAdapter,
                header: Boolean,
                height: Int,
        ) : super(!header, height, false) {
            this.adapter = adapter
        }

        // Content constructor
        constructor(
                adapter: CatalogAdapter,
                catalog: Catalog,
        ) : super(catalog) {
            this.adapter = adapter
        }

        override fun bindViewHolderInternal(
                flexibleAdapter: FlexibleAdapter<*>,
                holder: FlexibleViewHolder,
                position: Int,
                mutableList: List<*>,
        ) {
            // Both create methods return this ViewHolder type, so the cast holds for holders this
            // item creates.
            val h = holder as ViewHolder

            // Set catalog's name into the textview
            h.name?.setText(content().name)
            val photoOptional = content().photo()
            if (photoOptional.isPresent) {
                // Load catalog's photo with the catalog thumbnail style
                val request = adapter
                        .getRequestManager(h.background?.context)
                        .load(content().photo().get().asDocument())
                // The lookup cannot miss, because the companion object puts an entry in the map
                // for every PhotoStyle value.
                val requestOptions =
                        glideOptions[content().catalogThumbnailPhotoStyle()]!!
                val styledRequest = request.apply(requestOptions)
                // The background is null in holders made for empty rows, and then no image request
                // is set.
                h.background?.let { background ->
                    background.set(
                            AppUtils.applyPhotoStyle(
                                    styledRequest, background, content().catalogThumbnailPhotoStyle()
                            )
                    )
                }
            } else {
                h.background?.setImageResource(R.drawable.placeholder_no_photo)
            }
        }

        /**
         * Create a holder without name nor background views.
         */
        override fun createEmptyViewHolderInternal(
                flexibleAdapter: FlexibleAdapter<*>,
                layoutView: View,
        ): FlexibleViewHolder {
            // Passing true skips both view lookups, leaving name and background null.
            return ViewHolder(
                    layoutView,
                    flexibleAdapter,
                    true
            )
        }

        /**
         * Create a holder with name and background views.
         */
        override fun createViewHolderInternal(
                adapter: FlexibleAdapter<*>,
                layoutView: View,
        ): FlexibleViewHolder {
            return ViewHolder(
                    layoutView,
                    adapter,
                    false
            )
        }

        override fun getLayoutResInternal() = R.layout.item_catalog
    }

    /**
     * Layout holder for [CatalogItem].
     */
    class ViewHolder(
            view: View,
            adapter: FlexibleAdapter<*>,
            header: Boolean,
    ) :
            ExpandableItem(view, adapter) {
        /**
         * Catalog's title.
         */
        val name: TextView? = if (header) null else view.findViewById(R.id.item_catalog_name)

        /**
         * Catalog's background image.
         */
        val background: TalrerelImageView? =
                if (!header) view.findViewById(R.id.item_catalog_background) else null
    }

    companion object {

        /**
         * Map of all catalog photo styles
         */
        @JvmField
        val glideOptions: HashMap<PhotoStyle, RequestOptions> = HashMap()

        // Fill the map with options for every photo style, decoding as RGB_565.
        init {
            for (photoStyle: PhotoStyle in PhotoStyle.values()) {
                // Each style's options shrink the loaded size by the low-heap multiplier and
                // prefer RGB_565, which uses two bytes per pixel instead of four. They also show
                // one drawable while loading and another on failure.
                val requestOptions: RequestOptions = AppUtils.requestOptionsOf(photoStyle)
                        .sizeMultiplier(ResourceUtils.lowHeapMultiplier)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
                glideOptions[photoStyle] = requestOptions
            }
        }
    }
}
