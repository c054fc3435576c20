/*
 * Shows a photo center-cropped and draws a marker over it for each point of information held by an
 * InteractiveImageAdapter, mapping photo-pixel locations to view pixels. setPhoto and
 * onSizeChanged start loadPhoto, which makes two Glide requests for the same photo. One only
 * measures the drawable to set ratio and offset. The other puts the image into this view and marks
 * the state LOADED. Whenever the adapter, the drawables or the scale change, updateTargetData
 * rebuilds each marker's circle, drawable bounds and touch area. onDraw paints them only once
 * LOADED, and touches update the adapter's hovered and selected ids and tell the registered
 * listeners.
 */
package com.talrerel.osmose.android.util.views

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.renderscript.Float2
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView
import androidx.core.view.GestureDetectorCompat
import app.geometry.IntPoint
import app.catalog.controller.HomeController
import app.ui.util.ResourceUtils
import app.ui.util.ViewUtils
import app.markers.Marker
import app.ui.widgets.PhotoPointListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import kotlin.math.ceil

/**
 * A view and adapter pair to display a Photo and its pois.
 */
class InteractiveImageView : TalrerelImageView, PhotoPointListener {
    /**
     * Lifecycle flag: INIT means not yet measured and no photo, PENDING means a photo arrived
     * before measurement, SIZED means measured, LOADING means a request has started, and LOADED
     * means the image listener fired; onDraw draws markers only in LOADED.
     */
    private var loadState: LoadState? = null
    private var gestureDetector: GestureDetectorCompat? = null
    private var photo: Photo? = null
    private var adapter: InteractiveImageAdapter? = null
    /**
     * Holds one entry per DrawingState, indexed by ordinal; the size 3 matches that enum's three
     * values.
     */
    private val drawables = arrayOfNulls<Drawable>(
        3
    )
    private val paints = arrayOfNulls<Paint>(
        3
    )
    private val observer = DataObserver()
    /**
     * Marker geometry keyed by poi id, in the adapter's insertion order; hit tests take the first
     * entry whose touch area contains the point.
     */
    private val pointInfos = LinkedHashMap<Int, PointInfo>()
    /**
     * Intrinsic size of the last measured drawable; it stays 0 by 0 until the first measuring
     * request completes.
     */
    private val photoSize = IntPoint(0, 0)
    /**
     * Amount of the photo, in photo pixels, cropped from the left or top edge; it is subtracted
     * from poi locations before scaling.
     */
    private val offset = IntPoint(0, 0)
    /**
     * View pixels per photo pixel; it stays 1 until computeRatio runs.
     */
    private var ratio = 1f
    private val listeners = HashSet<Marker>()

    /**
     * Rebuilds marker geometry each time the adapter calls notifyChanged.
     */
    private inner class DataObserver : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            refreshTargetData(this@InteractiveImageView)
        }
    }

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initialize()
    }

     private fun refreshTargetData(viewToRefresh: InteractiveImageView) {
       viewToRefresh.updateTargetData()
    }

    private fun  computeRatio() {
        // Scale so the photo covers the view; the offset is half of the cropped part, in photo pixels
        val ratioSize = Float2(1f, 1f)
        ratioSize.x = width.toFloat() / this.photoSize.x
        ratioSize.y = height.toFloat() / this.photoSize.y

        // Example: a 1000x500 view over a 2000x2000 photo gives x 0.5 and y 0.25, so ratio is 0.5
        // and offset.y is (2000 - ceil(0.25/0.5*2000))/2 = 500, while offset.x stays 0.
        this.ratio = maxOf(ratioSize.x, ratioSize.y)
        this.offset.x = 0
        this.offset.y = 0
        if ( ratioSize.x > ratioSize.y) {
            this.offset.y = (this.photoSize.y - ceil((ratioSize.y / ratioSize.x * this.photoSize.y).toDouble()).toInt()) / 2
        } else {
            this.offset.x = (this.photoSize.x - ceil((ratioSize.x / ratioSize.y * this.photoSize.x).toDouble()).toInt()) / 2
        }
    }

    /**
     * During construction photo is still null, so this ends in SIZED if the view already has a
     * size and in INIT otherwise.
     */
    private fun initialize() {
        setScaleType(ImageView.ScaleType.CENTER_CROP)
        gestureDetector = GestureDetectorCompat(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                // A tap on the selected marker clears the selection, a tap on another marker
                // selects it, and a tap elsewhere clears it. Listeners get the chosen poi or null
                // each time, and false is returned only when there is no adapter.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    val x = e.x
                    val y = e.y


                    if (adapter != null) {
                        for ((id, pointInfo) in pointInfos) {
                            if (pointInfo.touchArea.contains(x.toInt(), y.toInt())) {
                                if (adapter!!.selectedId == id) {
                                    adapter!!.selectedId = -1
                                    for (listener in listeners) {
                                        (listener as HomeController).onPoiSelected(
                                            this@InteractiveImageView,
                                            null
                                        )
                                    }
                                } else {
                                    // The id comes from pointInfos, whose keys were copied from
                                    // adapter.pois, so selectPoi normally keeps it rather than
                                    // resetting to -1.
                                    adapter!!.selectPoi(id)
                                    for (listener in listeners) {
                                        (listener as HomeController).onPoiSelected(
                                            this@InteractiveImageView,
                                            adapter!!.pois[id]
                                        )
                                    }
                                }
                                invalidate()
                                return true
                            }
                        }
                        adapter!!.selectedId = -1
                        for (listener in listeners) {
                            (listener as HomeController).onPoiSelected(
                                this@InteractiveImageView,
                                null
                            )
                        }
                        return true
                    }
                    return false
                }
            }
        )

        // Paints share the DrawingState indexing with drawables, so onDraw picks both with one
        // ordinal.
        paints[DrawingState.NORMAL.ordinal] =
            Paint().also { it.color = ResourceUtils.getColor(context, R.color.icons_trend_poi); it.isAntiAlias = true }
        paints[DrawingState.PRESSED.ordinal] =
            Paint().also { it.color = ResourceUtils.getColor(context, R.color.icons_trend_poi_pressed); it.isAntiAlias = true }
        paints[DrawingState.ACTIVATED.ordinal] =
            Paint().also { it.color = ResourceUtils.getColor(context, R.color.icons_trend_poi_activated); it.isAntiAlias = true }
        setBackgroundColor(ResourceUtils.getColor(context, R.color.background))

        if (width != 0 && height != 0) {
            loadState = LoadState.SIZED
            if (photo != null) {
                loadPhoto()
            }
        } else {
            loadState = if (photo != null) {
                LoadState.PENDING
            } else {
                LoadState.INIT
            }
        }
    }

    /**
     * Requires photo to be non-null. Clearing pointInfos hides stale markers until the measuring
     * request rebuilds them at the new scale. The two requests can finish in either order, and
     * each path ends in an invalidate or a Glide redraw.
     */
    private fun loadPhoto() {
        setBackgroundColor(
            ResourceUtils.getColor(
                context,
                R.color.background
            )
        )
        pointInfos.clear()
        // dontTransform keeps Glide's transformations off this drawable, so its intrinsic size is
        // the one used for ratio and offset.
        Glide.with(context).load(photo!!.asDocument())
            .apply(
                noTransformOptions
            )
            .into(
                object : CustomTarget<Drawable>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {}
                    override fun onResourceReady(
                        drawable: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        this@InteractiveImageView.photoSize.x = drawable.intrinsicWidth
                        this@InteractiveImageView.photoSize.y = drawable.intrinsicHeight
                        this@InteractiveImageView.computeRatio()
                            refreshTargetData(this@InteractiveImageView)

                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                }
            )
        // This request fills the view itself: a 0.1 thumbnail first, the photo at a 0.75 size
        // multiplier, and the error drawable on failure.
        Glide.with(context).load(photo!!.asDocument())
            .apply(
                errorRequestOptions
            )
            .thumbnail(0.1f)
            .listener(
                object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        drawable: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Switching to LOADED is what lets onDraw start painting markers.
                        setLoadState(this@InteractiveImageView,LoadState.LOADED)
                        ViewUtils.removeBackground(this@InteractiveImageView)
                        return false
                    }

                    override fun onLoadFailed(
                        exception: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Going back to SIZED keeps markers hidden, and returning false still lets
                        // Glide show the error drawable.
                        loadState = LoadState.SIZED
                        setBackgroundColor(
                            ResourceUtils.getColor(
                                context,
                                R.color.background
                            )
                        )
                        return false
                    }
                }
            )
            .into(this)
    }

    private fun setLoadState(self: InteractiveImageView, loadState: LoadState ){
        self.loadState = loadState
    }


    /**
     * Called on ACTION_UP and ACTION_CANCEL to drop the pressed look; it always consumes the
     * event.
     */
    private fun onUp(): Boolean {
        if (adapter != null) {
            adapter!!.hoveredId = -1
            invalidate()
        }
        return true
    }

    /**
     * Example: a poi at (1000,1000) with offset (0,500) and ratio 0.5 maps to (500,250). With a
     * 24x24 drawable, the circle radius is 24/1.5 = 16, the bounds are (488,238,512,262) and the
     * touch area is (484,234,516,266).
     */
    private fun updateTargetData() {
        //pois
        pointInfos.clear()
        if (adapter != null) {
            for ((id, poi) in adapter!!.pois) {
                pointInfos.put(
                    id,
                    PointInfo().also {
                        val pointX = ((poi.location.x - this.offset.x) * this.ratio).toInt()
                        val pointY = ((poi.location.y - this.offset.y) * this.ratio).toInt()

                        // Marker size comes from the first non-null drawable in NORMAL, PRESSED,
                        // ACTIVATED order; with none, 5x5 is used, giving a radius of about 3.3.
                        var drawable =
                            drawables[DrawingState.NORMAL.ordinal]
                                ?: drawables[DrawingState.PRESSED.ordinal]
                        if (drawable == null) {
                            drawable =
                                drawables[DrawingState.ACTIVATED.ordinal]
                        }
                        var width = 5
                        var height = 5
                        if (drawable != null) {
                            width = drawable.intrinsicWidth
                            height = drawable.intrinsicHeight
                        }
                        it.path.addCircle(
                            pointX.toFloat(),
                            pointY.toFloat(),
                            maxOf(
                                height,
                                width
                            ) / 1.5f,
                            Path.Direction.CW
                        )
                        it.path.close()

                        val b = it.bounds
                        val w = width / 2
                        val h = height / 2
                        // Kotlin's index assignment calls Rect.set(left, top, right, bottom),
                        // centering the drawable on the point.
                        b[pointX - w, pointY - h, pointX + w] =
                            pointY + h

                        val r =
                            RectF()
                        // The circle's bounding box becomes the touch area, so it can be larger
                        // than the drawable bounds.
                        it.path.computeBounds(r, false)
                        it.touchArea[r.left.toInt(), r.top.toInt(), r.right.toInt()] =
                            r.bottom.toInt()
                    }
                )
            }
        }
        invalidate()
    }

    /**
     * Hover takes priority over selection. The circle is filled with that state's paint first,
     * then the state's drawable is drawn on top inside the marker bounds.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (adapter == null) return
        when (loadState) {
            LoadState.LOADED -> for ((id, pointInfo) in pointInfos) {
                var state: DrawingState =
                    DrawingState.NORMAL
                if (id == adapter!!.hoveredId) {
                    state =
                        DrawingState.PRESSED
                } else if (id == adapter!!.selectedId) {
                    state =
                        DrawingState.ACTIVATED
                }
                val paint = paints[state.ordinal]
                if (paint != null) {
                    canvas.drawPath(pointInfo.path, paint)
                }
                val drawable = drawables[state.ordinal]
                if (drawable != null) {
                    drawable.bounds = pointInfo.bounds
                    drawable.draw(canvas)
                }
            }
            else -> {
            }
        }
    }

    override fun onSizeChanged(w:Int, h:Int, oldw:Int, oldh:Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Any state past INIT means a photo may be shown at the old scale, so it is reloaded to
        // recompute ratio and offset for the new size.
        // An INIT view only records that it is now measured, so a later setPhoto loads at once.
        if (loadState === LoadState.INIT) {
            loadState = LoadState.SIZED
        } else if (photo != null) {
            loadPhoto()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        // The detector sees every event first, so taps reach onSingleTapUp even though down and up
        // are consumed below.
        gestureDetector!!.onTouchEvent(motionEvent)
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = motionEvent.x
                val y = motionEvent.y
                if(adapter == null) return true

                for ((id, pointInfo) in pointInfos) {
                    if (pointInfo.touchArea.contains(x.toInt(), y.toInt())) {
                        // Only the first hit marker becomes hovered, and returning true on down
                        // keeps the rest of the gesture coming to this view.
                        adapter!!.hoveredId = id
                        invalidate()
                        break
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> return onUp()
        }
        return super.onTouchEvent(motionEvent)
    }

    /**
     * Unregistering first stops the old adapter from rebuilding this view. notifyChanged then
     * rebuilds the markers at once through the observer.
     */
    fun setAdapter(adapter: InteractiveImageAdapter) {
        this.adapter?.unregisterObserver(observer)
        this.adapter = adapter
        adapter.registerObserver(observer)
        adapter.notifyChanged()
    }

    /**
     * Before the view is measured, the photo is only recorded as PENDING, and onSizeChanged loads
     * it later; otherwise loading starts now.
     */
    fun setPhoto(photo: Photo) {
        this.photo = photo
        pointInfos.clear()
        when (loadState) {
            LoadState.INIT, LoadState.PENDING -> {
                loadState = LoadState.PENDING
                return
            }
            else -> {
            }
        }
        loadState = LoadState.LOADING
        loadPhoto()
    }

    /**
     * Marker size depends on these drawables' intrinsic sizes, so the geometry is rebuilt
     * immediately.
     */
    fun setDrawables(normal: Drawable?, pressed: Drawable?, activated: Drawable?) {
        drawables[DrawingState.NORMAL.ordinal] = normal
        drawables[DrawingState.PRESSED.ordinal] = pressed
        drawables[DrawingState.ACTIVATED.ordinal] = activated
        updateTargetData()
    }

    /**
     * Per-marker geometry in view coordinates: bounds for the drawable, a circle path for the
     * paint, and touchArea for hit tests.
     */
    private class PointInfo {
        val bounds = Rect()
        val touchArea = Rect()
        val path = Path()
    }

    enum class LoadState {
        INIT, SIZED, LOADING, PENDING, LOADED
    }

    private enum class DrawingState {
        NORMAL, PRESSED, ACTIVATED
    }

    /**
     * The listeners are held in a HashSet, so adding an equal listener twice keeps one entry.
     */
    fun addListener(photoPointListenerListener: Marker) {
        listeners.add(photoPointListenerListener)
    }

    /**
     * Holds points of information keyed by id, plus the hovered and selected ids, where -1 means
     * none.
     */
    class InteractiveImageAdapter : DataSetObservable() {
        val pois = LinkedHashMap<Int, PhotoPointOfInformation>()
        var hoveredId = -1
        var selectedId = -1

        fun selectPoi(id: Int) {
            // An unknown id clears the selection instead of pointing at a missing poi.
            if (pois.containsKey(id)) selectedId = id else selectedId = -1
        }

        /**
         * An incoming poi replaces any stored one with the same id, and nothing is removed;
         * observers are told once per call.
         */
        fun addPois(pois: Collection<PhotoPointOfInformation>) {
            for (poi in pois) {
                this.pois[poi.id] = poi
            }
            notifyChanged()
        }
    }

    /**
     * Syncs selection from outside; unlike a tap, it does not call the listeners.
     */
    override fun onPhotoPoint(photoPointOfInformation: PhotoPointOfInformation?) {
        if(adapter !=null){
            if (photoPointOfInformation != null) {
                adapter!!.selectPoi(photoPointOfInformation.id)
            } else {
                adapter!!.selectedId = -1
            }
        }
        invalidate()
    }


    /**
     * Request options shared by every instance and built once.
     */
    companion object {
        private val errorRequestOptions: RequestOptions

        init {
            errorRequestOptions = RequestOptions()
                .sizeMultiplier(0.75f)
                .error(R.drawable.placeholder_photo_error)
        }

        private val noTransformOptions: RequestOptions
        init {
            noTransformOptions = RequestOptions()
                .dontTransform()
        }
    }
}
