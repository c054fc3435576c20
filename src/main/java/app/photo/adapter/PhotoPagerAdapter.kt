package app.photo.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import app.ui.callbacks.LabelListener
import app.ui.util.ResourceUtils
import app.util.PhotoStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.Photo

/**
 * Describes how photos are displayed in the image pager.
 */
class PhotoPagerAdapter
/**
 * Constructor.
 * @param photoElevation How much elevation and shadow should the content layout have (set to 0 to disable)
 */(private val photoElevation: Float = 0f) : PagerAdapter() {
    private val photos = ArrayList<Photo>()
    // A set, so adding the same listener twice still notifies it only once per click.
    private val listeners = HashSet<LabelListener>()
    /**
     * How much should a child item take in width as a ratio to the ViewPager size.
     */
    var width = 1f
    /**
     * How much width (ratio) to preview the next/last item (0 for no preview).
     */
    var peekWidth = 0f
    private var photoStyle =
            PhotoStyle.FIT_CENTER
    private var quality =
            Bitmap.Config.RGB_565
    /**
     * Margin applied after each photo but the last one.
     */
    var itemSpacing = 0
    /**
     * Margin applied before the first photo and after the last one.
     */
    var extremitySpacing = 0

    /**
     * Go back to having no photo in this pager.
     */
    fun clearPhotos() {
        photos.clear()
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return photos.size
    }

    override fun getItemPosition(`object`: Any): Int {
        // Every page is reported as changed, so the pager rebuilds its pages after a data change.
        return POSITION_NONE
    }

    override fun getPageWidth(position: Int): Float {
        // With a single photo it is not widened by peekWidth but narrowed by it, e.g. peekWidth
        // 0.1 gives 0.9 of the pager.
        if (count == 1) {
            return 1 - peekWidth
        } else if (position == 0 || position == count - 1) {
            /* First or last */
            return width + peekWidth
        } else {
            /* Middle element */
            return width
        }
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photo = photos.get(position)

        val frame: View
        // Elevations of 0.5 or less use the flat layout, so tiny values behave like the 0
        // "disabled" setting.
        if (photoElevation > 0.5f) {
            /* With elevation */
            frame = LayoutInflater.from(container.context)
                    .inflate(R.layout.item_simple_photo_elevation, container, false)
            (frame as CardView).setCardElevation(photoElevation)
        } else {
            /* Without elevation */
            frame = LayoutInflater.from(container.context)
                    .inflate(R.layout.item_simple_photo_noelevation, container, false)
        }

        // The tag must be set here because isViewFromObject reads it back as an Int.
        frame.setTag(Integer.valueOf(position))
        frame.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                val url = photo.url()
                // Every registered listener gets the photo URL and its page position.
                for (l in listeners) {
                    l.onLabelClicked(url, position)
                }
            }
        })

        // Touch feedback
        val selection = frame.findViewById<View>(R.id.item_selection)!!
        if (touchFeedback) {
            selection.setVisibility(View.VISIBLE)
        } else {
            selection.setVisibility(View.GONE)
        }
        // Spacing
        val start = if (position == 0) extremitySpacing else 0
        // The last page gets extremitySpacing on its end, unless it is also the first (a single
        // photo), which gets itemSpacing there instead.
        val end = if (position == count - 1 && position != 0) extremitySpacing else itemSpacing
        frame.setPadding(start, frame.getPaddingTop(), end, frame.getPaddingBottom())
        // Load thumbnail
        val thumbnail = frame.findViewById<TalrerelImageView>(R.id.item_simple_photo_photo)
        val glide = Glide.with(container.getContext()).load(photo.asDocument())
        // The non-null assertion holds because the companion fills an entry for every PhotoStyle
        // value.
        var options = styleOptions.get(photoStyle)!!
        // The decode format follows the current quality: RGB_565 maps to PREFER_RGB_565 and every
        // other config to PREFER_ARGB_8888.
        options = options.format(if (quality == Bitmap.Config.RGB_565)
            DecodeFormat.PREFER_RGB_565
        else
            DecodeFormat.PREFER_ARGB_8888)
        val request = glide
                .apply(options)
        thumbnail!!.set(request)

        container.addView(frame)
        return frame
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        // Pages are matched by their position tag, which instantiateItem always sets before the
        // view is returned.
        return (o as View).getTag() as Int == view.getTag() as Int
    }

    /**
     * When thumbnail is selected, should we display touch feedback (default: true).
     */
    var touchFeedback = true

    /**
     * Add many photos to this pager.
     * @param photos Photos to add.
     */
    fun addPhotos(photos: Collection<Photo>) {
        this.photos.addAll(photos)
        notifyDataSetChanged()
    }

    /**
     * Add a click listener to the photos of this pager.
     * @param listener Listener to notify when a photo is clicked.
     */
    fun addListener(listener: LabelListener) {
        listeners.add(listener)
    }

    fun setPhotoStyle(style: PhotoStyle) {
        photoStyle = style
        // Pages are rebuilt so they load with the new style.
        notifyDataSetChanged()
    }

    /**
     * Changes the photo quality.
     * @param quality Bitmap configuration used to decode the photos.
     */
    fun setQuality(quality: Bitmap.Config) {
        this.quality = quality
        // Pages are rebuilt so they decode with the new format.
        notifyDataSetChanged()
    }

    public companion object {
        /**
         * Built once per class load, with one entry for each style and the no-photo placeholder.
         */
        private val styleOptions = HashMap<PhotoStyle, RequestOptions>()

        init {
            for (style in PhotoStyle.values()) {
                val options = AppUtils.requestOptionsOf(style)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .sizeMultiplier(ResourceUtils.lowHeapMultiplier)
                styleOptions.put(style, options)
            }
        }
    }
}
