/*
 * Shows a details card for a furniture item or a point of information inside a given container
 * view, fading it in and out and keeping it across saved-state restores. createDetailsView
 * inflates and looks up the layout, and bindPopupView fills name, price, description, photo pager
 * and buttons from a PopupItem, sending button clicks to a PopupEventListener. A three-value
 * PopupState tracks whether the layout exists and whether it is showing; saveState writes it to a
 * Bundle and onRestoreState reads it back, rebuilding the layout unless it was NONE.
 * onRestoreState must run before show, because show only inflates when the state is NONE and
 * bindPopupView dereferences the inflated views.
 */
package app.ui.arrows

import android.graphics.Bitmap.Config.ARGB_8888
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.photo.adapter.PhotoPagerAdapter
import app.ui.util.AnimationMode
import app.ui.util.AnimationMode.ANIMATE
import app.ui.util.TransitionAnimator
import app.ui.util.TransitionType.ALPHA_IN
import app.ui.util.TransitionType.ALPHA_OUT
import app.ui.util.ViewUtils
import app.ui.arrows.DetailsPopup.PopupState.CREATED
import app.ui.arrows.DetailsPopup.PopupState.DISPLAYED
import app.ui.arrows.DetailsPopup.PopupState.NONE
import app.ui.widgets.BaseScreen
import app.util.PhotoStyle.FIT_CENTER
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.model.objects.runtime.price.FurniturePrices
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PointOfInformation

class DetailsPopup(
  root: View,
  key: Any
) : BaseScreen(root) {
  /**
   * key is used only through its toString(), to namespace saved-state keys so several popups can
   * share one Bundle.
   */
  private val instanceKey: String = key.toString()
  private val popupContainer = root as ViewGroup
  private var nameView: TextView? = null
  private var priceView: TextView? = null
  private var descriptionView: TextView? = null
  private var photosContainer: View? = null
  private var background: View? = null
  private var photoPager: FixedViewPager? = null
  private var infoButton: TalrerelImageButton? = null
  private var visualizeButton: TalrerelImageButton? = null
  private var closeButton: TalrerelImageButton? = null
  private val photoAdapter: PhotoPagerAdapter
  private val albumArrows: AlbumArrows
  /**
   * Null until onRestoreState assigns it; the else branch in hideView is what handles that null
   * case.
   */
  private var popupState: PopupState? = null
  /**
   * Read only when createDetailsView styles the background, so setUseBottomRounding must be called
   * before the layout is inflated to have any effect.
   */
  private var useBottomRounding = false

  init {
    photoAdapter = PhotoPagerAdapter()
    // Built once here with the ids of the pager's next and previous buttons; if key.toString() is
    // "top", its state key becomes "topPopupArrows".
    albumArrows = AlbumArrows(
      keyFor("PopupArrows"),
      popupContainer,
      R.id.item_popup_next,
      R.id.item_popup_previous
    )
  }

  // Prefixes saved-state keys with this popup's instance key
  private fun keyFor(suffix: String) =
      StringBuilder().append(instanceKey).append(suffix).toString()

  /**
   * Fades the whole container out; callers update popupState themselves.
   */
  private fun hide(animMode: AnimationMode) {
    TransitionAnimator.create(
      popupContainer,
      ALPHA_OUT
    )
        .also {
          it.animMode = animMode
        }
        .start()
  }

  fun saveState(outState: Bundle) {
    // PopupState is an enum and so serializable; a null state is written as null and read back as
    // NONE.
    outState.putSerializable(
        keyFor("ITEM_POPUP_DETAILS_STATE_KEY"),
        popupState
    )
    albumArrows.saveIconState(outState)
  }

  override fun onRestoreState(savedInstanceState: Bundle?) {
    // Starts transparent so a restored layout stays invisible until show fades it in.
    popupContainer.alpha = 0f
    photoAdapter.setPhotoStyle(FIT_CENTER)
    photoAdapter.setQuality(ARGB_8888)
    photoAdapter.touchFeedback = false
    photoAdapter.notifyDataSetChanged()
    // A missing Bundle or a missing key both give NONE, which skips inflation.
    popupState = savedInstanceState
        ?.let { it.getSerializable(keyFor("ITEM_POPUP_DETAILS_STATE_KEY")) as PopupState? }
        ?: NONE
    if (popupState !== NONE) {
      createDetailsView(savedInstanceState)
    }
  }

  private fun createDetailsView(savedInstanceState: Bundle?) {
    // Clearing first keeps a repeated call from stacking a second inflated layout in the
    // container.
    popupContainer.removeAllViews()
    val view = LayoutInflater.from(context)
        .inflate(
            R.layout.item_popup_details,
            popupContainer,
            false
        )
    popupContainer.addView(view)
    nameView = view.findViewById(R.id.item_popup_name)
    priceView = view.findViewById(R.id.item_popup_price)
    descriptionView = view.findViewById(R.id.item_popup_description)
    photosContainer = view.findViewById(R.id.item_popup_details_photos)
    background = view.findViewById(R.id.item_popup_background)
    // Top corners are always rounded; both bottom corners follow useBottomRounding.
    ViewUtils.setBackgroundCornersForView(
        background!!,
        background!!.resources
            .getDimensionPixelSize(R.dimen.button_rounded_radius)
            .toFloat(),
        true,
        true,
        useBottomRounding,
        useBottomRounding
    )
    photoPager = view.findViewById<FixedViewPager>(R.id.item_popup_photos)
    // Arrows are restored and attached only when the inflated layout contains the pager.
    if (photoPager != null) {
      albumArrows.onRestoreState(savedInstanceState)
      photoPager!!.setAlbumArrows(albumArrows)
    }
    infoButton = view.findViewById(R.id.item_popup_infos)
    visualizeButton = view.findViewById(R.id.item_popup_visualize)
    closeButton = view.findViewById(R.id.item_popup_close)
    // A restored DISPLAYED state is kept, so an animated show goes through the cross-fade path;
    // otherwise the freshly built layout counts as CREATED.
    if (popupState != DISPLAYED) {
      popupState = CREATED
    }
  }

  /**
   * Drops the references to the inflated views and detaches the arrows from the pager; popupState
   * is left unchanged.
   */
  public override fun free() {
    nameView = null
    priceView = null
    descriptionView = null
    photosContainer = null
    background = null
    if (photoPager != null) {
      photoPager!!.setAlbumArrows(null)
      photoPager = null
    }
    // albumArrows is created once per popup and survives the popup's free(); it is only freed here and
    // reattached on the next createDetailsView().
    albumArrows.free()
    infoButton = null
    visualizeButton = null
    closeButton = null
  }

  fun setUseBottomRounding(useBottomRounding: Boolean) {
    this.useBottomRounding = useBottomRounding
  }

  fun show(
    eventListener: PopupEventListener,
    item: PopupItem,
    animType: AnimationMode
  ) {
    // Inflates lazily on first use; with a restored CREATED or DISPLAYED state the existing layout
    // is reused.
    if (popupState === NONE) {
      createDetailsView(null)
    }
    // Already visible: fade out, rebind, then fade back in
    if (popupState === DISPLAYED && animType === ANIMATE) {
      // Used for both the fade-out and the fade-in half of the cross-fade.
      val duration = 100L
      TransitionAnimator.create(
        popupContainer,
        ALPHA_OUT
      )
          .also {
            it.duration = duration
            // Content is rebound in the fade-out callback, then a second ALPHA_IN with the same
            // duration brings the container back.
            it.callback = {
              bindPopupView(
                eventListener,
                item
              )
              TransitionAnimator.create(
                popupContainer,
                ALPHA_IN
              )
                  .also {
                    it.duration = duration
                  }
                  .start()
            }
          }
          .start()
    } else {
      bindPopupView(
        eventListener,
        item
      )
      TransitionAnimator.create(
        popupContainer,
        ALPHA_IN
      )
          .also {
            it.animMode = animType
          }
          .start()
    }
    // Set right away, before any animation callback runs, so a call made during the cross-fade
    // already sees DISPLAYED.
    popupState = DISPLAYED
  }

  fun hideView(animType: AnimationMode): Boolean {
    // Returns true only when a fade-out was started; NONE and CREATED have nothing showing, and
    // the else branch treats the null state like DISPLAYED.
    return when (popupState) {
      NONE, CREATED -> false
      DISPLAYED -> {
        hide(animType)
        // The layout is kept, so the next show rebinds without inflating again.
        popupState = CREATED
        true
      }
      else ->
        {
          hide(animType)
          popupState = CREATED
          true
        }
    }
  }

  /**
   * which selects the callback: 0 for info, 1 for visualize; bindPopupView passes only these two
   * values.
   */
  private class ClickDispatcher(
    private val which: Int,
    private val listener: PopupEventListener,
    private val item: PopupItem
  ) : View.OnClickListener {

    override fun onClick(v: View) {
      when (which) {
        0 -> listener.onInfoClicked(item)
        1 -> listener.onVisualizeClicked(item)
        else -> throw NullPointerException()
      }
    }
  }

  private class CloseClickListener(private val listener: PopupEventListener) : View.OnClickListener {

    override fun onClick(v: View) {
      listener.onCloseClicked()
    }
  }

  /**
   * Requires createDetailsView to have run, since every view is dereferenced with !!. Listeners
   * are replaced on each bind, so clicks report the item that is currently shown.
   */
  private fun bindPopupView(
    eventListener: PopupEventListener,
    item: PopupItem
  ) {
    nameView!!.text = item.name()
    // An absent price hides the price view and sets its text to null.
    with(item.price()) {
      val hasPrice =
          isPresent
      if (hasPrice) {
        priceView!!.visibility = View.VISIBLE
      } else {
        priceView!!.visibility = View.GONE
      }
      priceView!!.text = orNull()
    }
    descriptionView!!.text = item.description().orNull()
    // Clearing first keeps photos of the previous item from staying in the pager.
    with(photoAdapter) {
      clearPhotos()
      addPhotos(item.photos())
    }
    // With no photos the whole photo area is hidden, though the adapter is still attached below.
    photosContainer!!.visibility =
        if (item.photos()
                .isEmpty()
        ) View.GONE else View.VISIBLE
    // The pager is reset before the adapter is reassigned, so it starts fresh for the new item
    // with looping on and 400 as its animation duration.
    photoPager!!.resetState()
    photoPager!!.setLoopEnabled(true)
    photoPager!!.setAnimationDuration(400)
    photoPager!!.adapter = photoAdapter
    infoButton!!.visibility =
        if (item.hasDatasheet()) View.VISIBLE else View.GONE
    infoButton!!.setOnClickListener(
        ClickDispatcher(
            0,
            eventListener,
            item
        )
    )
    visualizeButton!!.visibility =
        if (item.isDisplayable()) View.VISIBLE else View.GONE
    visualizeButton!!.setOnClickListener(
        ClickDispatcher(
            1,
            eventListener,
            item
        )
    )
    closeButton!!.setOnClickListener(CloseClickListener(eventListener))
  }

  /**
   * Lets furniture and points of information share one layout; optional fields are Guava
   * Optionals, and an absent one clears or hides its view.
   */
  interface PopupItem {
    fun name(): String
    fun description(): Optional<String>
    fun photos(): Collection<Photo>
    fun price(): Optional<String>
    fun hasDatasheet(): Boolean
    fun isDisplayable(): Boolean
  }

  class FurniturePopupItem(private val furniture: Furniture) : PopupItem {
    override fun name(): String = furniture.name()

    override fun description(): Optional<String> = furniture.shortDescription()

    override fun photos(): Collection<Photo> = furniture.photos()

    /**
     * A null price string from FurniturePrices becomes absent, which hides the price view.
     */
    override fun price(): Optional<String> = Optional.fromNullable(FurniturePrices.priceAsString(furniture))

    override fun hasDatasheet() = furniture.hasDatasheet()

    override fun isDisplayable() = furniture.isDisplayable()
  }

  /**
   * Never has a price, datasheet or visualize action, so the price view and both action buttons
   * are hidden for points of information.
   */
  class PoiPopupItem(private val poi: PointOfInformation) : PopupItem {
    override fun name(): String {
      return poi.name
    }

    override fun description(): Optional<String> = Optional.fromNullable(poi.description)

    override fun photos(): Collection<Photo> = poi.photos()

    override fun price(): Optional<String> = Optional.absent()

    override fun hasDatasheet() = false

    override fun isDisplayable() = false
  }

  interface PopupEventListener {
    fun onInfoClicked(item: PopupItem)

    fun onVisualizeClicked(item: PopupItem)

    fun onCloseClicked()
  }

  /**
   * NONE means no layout is inflated, CREATED means inflated but hidden, DISPLAYED means bound and
   * faded in.
   */
  enum class PopupState {
    NONE,
    CREATED,
    DISPLAYED
  }
}
