/*
 * Shows one homepage slide: a full-screen background photo with a row or column of shortcut tiles
 * over it, built from a HomePage read from a cache by the Long key that newInstance stores in the
 * fragment arguments. onAttach must run before onCreateView, because it stores the HomeController
 * whose getHomePageStyle() picks every layout value. onCreateView first places the shortcut
 * container, setting its orientation, anchor, size, padding and weight sum. It then inflates one
 * item per shortcut, with a layout, size and title treatment chosen by the same style. SlideView
 * holds the views, which onRestoreState looks up, and the companion keeps shared Glide options
 * built once per PhotoStyle.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.database.DataManager
import app.home.buttons.SearchButtonClickListener
import app.home.buttons.SlideBackgroundListener
import app.ui.util.ResourceUtils
import app.ui.widgets.BaseScreen
import app.util.PhotoStyle
import app.util.AppUtils
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.fields.switches.BaseController
import app.catalog.controller.HomeController
import app.fields.switches.HomeController.HomePageStyle
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import unnamed.HomeShortcutClickListener

class SlideHomepageFragment :
  BaseFragment<SlideHomepageFragment.SlideView>() {
  /**
   * Resolved on first access, which is inside onCreateView; arguments!! makes a fragment not built
   * by newInstance throw there, and every use below dereferences the result with !!, so the key
   * must name a page the cache holds.
   */
  private val homePage: HomePage? by lazy { DataManager.getHomepageCache().getHomepageNow(arguments!!.getLong(HOMEPAGE_KEY)) }

  /**
   * Valid only between onAttach and onDetach; onCreateView reads it with !!, so building the view
   * outside that window throws.
   */
  var homeController: HomeController? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The controller is looked up by the HOME placement on baseController and cast, so the style
    // read later comes from whatever controller is registered there.
    homeController = baseController.getController(BaseController.ControllerPlacement.HOME) as HomeController
    if (homeController == null) {
      throw ClassCastException(
        activity!!.localClassName + " must implement HomeController"
      )
    }
    homeController!!.setHomeListener(null)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_homepage, container, false)
    initViewContent(view, savedInstanceState)
    // Works on the SlideView held for this fragment: background photo first, then the container
    // layout, then one child view per shortcut.
    withViewSafe { viewHolder ->
      viewHolder.photo.reset()
      // PHOTO
      if (!homePage!!.photo()
          .isPresent || homePage!!.photo()
          .get()
          .url() == null
      ) {
        // With no photo or no URL the bitmap is cleared, so nothing is drawn after the reset
        // above.
        viewHolder.photo.setImageBitmap(null)
      } else {
        // The background colour shows until Glide delivers; thumbnail(0.1f) first loads a copy at
        // 10% of the size, and SlideBackgroundListener receives the SlideView, whose
        // backgroundView is this same photo.
        viewHolder.photo.setBackgroundResource(R.color.background)
        viewHolder.photo.set(
          Glide.with(viewHolder.context).load(homePage!!.photo().get().asDocument())
            .apply(Companion.placeholderOptions)
            .thumbnail(0.1f)
            .listener(SlideBackgroundListener(viewHolder))
        )
      }

      // Tapping the background anywhere outside the shortcuts goes to the search click listener.
      viewHolder.photo.setOnClickListener(SearchButtonClickListener(this@SlideHomepageFragment))

      // Tying start and end to the vertical guide and top and bottom to the horizontal guide
      // centres the container on the point where they cross; the vertical guide is later fixed at
      // 50% and the horizontal one at shortcutsGuidePercent.
      val shortcutsVerticalGuideParams = viewHolder.shortcutContainer.layoutParams as ConstraintLayout.LayoutParams
      shortcutsVerticalGuideParams.startToStart = viewHolder.shortcutsVerticalGuide.id
      shortcutsVerticalGuideParams.endToEnd = viewHolder.shortcutsVerticalGuide.id
      shortcutsVerticalGuideParams.topToTop = viewHolder.shortcutsHorizontalGuide.id
      shortcutsVerticalGuideParams.bottomToBottom = viewHolder.shortcutsHorizontalGuide.id

      // Defaults kept by any branch that does not overwrite them; a weight sum of -1 is not
      // positive, so LinearLayout falls back to the sum of its children's weights.
      var shortcutContainerOrientation = LinearLayout.HORIZONTAL
      var shortcutsGuidePercent = 0.5f
      var shortcutContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
      var shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
      var shortcutsVerticalPadding = 0
      var shortcutsHorizontalPadding = 0
      var shortcutContainerWeightSum = -1
      when (homeController!!.getHomePageStyle()) {
        HomePageStyle.BOBOCHIC -> {
          shortcutContainerOrientation = LinearLayout.HORIZONTAL
          // The container's centre sits at 38% of the slide height instead of the middle.
          shortcutsGuidePercent = 0.38f
          shortcutContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
          shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
          shortcutContainerWeightSum = -1
        }
        HomePageStyle.MECAZZA -> {
          shortcutContainerOrientation = LinearLayout.HORIZONTAL
          shortcutsGuidePercent = 0.5f
          shortcutContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
          shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
          shortcutContainerWeightSum = -1
        }
        HomePageStyle.MAISONS_DU_MONDE -> {
          shortcutContainerOrientation = LinearLayout.VERTICAL
          shortcutsGuidePercent = 0.5f
          // 80 dp of top padding, e.g. 160 px on a screen with density 2.0.
          shortcutsVerticalPadding = 80.dpToPx(viewHolder.context.resources).toInt()
          shortcutContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT
          shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
          shortcutContainerWeightSum = -1
        }
        HomePageStyle.ROCHE_BOBOIS -> {
          shortcutContainerOrientation = LinearLayout.HORIZONTAL
          shortcutsGuidePercent = 0.57f
          shortcutContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT
          shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
          shortcutContainerWeightSum = -1
        }
        HomePageStyle.STRESSLESS -> {
          shortcutContainerOrientation = LinearLayout.HORIZONTAL
          shortcutsGuidePercent = 0.6f
          shortcutContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT
          shortcutContainerHeight = ViewGroup.LayoutParams.WRAP_CONTENT
          // Weight sum equals the shortcut count, e.g. 4 shortcuts give 4, and the item width of 0
          // set below leaves each item's width to its weight out of that sum.
          shortcutContainerWeightSum = homePage!!.shortcuts.size
        }
        HomePageStyle.LUIS_SILVA -> {
          // Landscape gives a horizontal row with weight sum 2, portrait a vertical column with
          // weight sum 3; the container fills the parent either way.
          val isLandscape = viewHolder.isLandscape
          shortcutContainerOrientation = if (isLandscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
          shortcutsGuidePercent = if (isLandscape) 0.5f else 0.5f
          shortcutContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT
          shortcutContainerHeight = ViewGroup.LayoutParams.MATCH_PARENT
          shortcutContainerWeightSum = if (isLandscape) 2 else 3
        }
        else -> {
          // Fallback for every other style: orientation follows the screen, and the anchor is
          // rewired below, so the guide percent no longer sets the vertical position.
          shortcutContainerOrientation = if (viewHolder.isLandscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
          shortcutsGuidePercent = 0.5f
          shortcutContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT
          shortcutContainerHeight = if (viewHolder.isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
          // setPadding below puts this value at the top and shortcutsHorizontalPadding at the
          // bottom: portrait gets 40 dp at both, landscape gets 0 dp at the top and 60 dp at the
          // bottom.
          shortcutsVerticalPadding = if (viewHolder.isLandscape) 0 else 40.dpToPx(viewHolder.context.resources).toInt()
          shortcutsHorizontalPadding = if (viewHolder.isLandscape) 60.dpToPx(viewHolder.context.resources).toInt() else 40.dpToPx(
            viewHolder.context.resources
          ).toInt()
          // Anchor the shortcuts to the bottom of the parent instead of the horizontal guide
          shortcutsVerticalGuideParams.topToTop = ConstraintLayout.LayoutParams.UNSET
          shortcutsVerticalGuideParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
          shortcutContainerWeightSum = 3
        }
      }

      (viewHolder.shortcutsVerticalGuide.layoutParams as ConstraintLayout.LayoutParams).guidePercent = 0.5f
      (viewHolder.shortcutsHorizontalGuide.layoutParams as ConstraintLayout.LayoutParams).guidePercent = shortcutsGuidePercent
      // Each value chosen above is applied only here, after the when, so a branch only has to
      // assign what differs from the defaults.
      viewHolder.shortcutContainer.orientation = shortcutContainerOrientation
      // Arguments are left, top, right, bottom; left and right are always 0.
      viewHolder.shortcutContainer.setPadding(0, shortcutsVerticalPadding, 0, shortcutsHorizontalPadding)
      viewHolder.shortcutContainer.layoutParams.width = shortcutContainerWidth
      viewHolder.shortcutContainer.layoutParams.height = shortcutContainerHeight
      viewHolder.shortcutContainer.weightSum = shortcutContainerWeightSum.toFloat()

      /*
       * SHORTCUTS
       */
      val shortcuts = homePage!!.shortcuts
      // Items are added in list order, so index 0 is the first child; the MAISONS_DU_MONDE branch
      // treats that first one specially.
      for (index in shortcuts.indices) {
        val homePageShortcut = shortcuts[index]
        var shortcutLayoutId = R.layout.item_homepage_shortcut
        var shortcutLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        var shortcutLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        var underlineTitle = false
        // Null keeps the photo height from the item layout; only LUIS_SILVA sets it.
        var shortcutPhotoHeight: Int? = null
        when (homeController!!.getHomePageStyle()) {
          HomePageStyle.BOBOCHIC -> {
            shortcutLayoutId = R.layout.item_homepage_shortcut_image_only
            // Wide tile at half height: on a phone 280 dp by 140 dp; the halving is integer
            // division on pixels, e.g. 561 px gives 280 px.
            val shortcutRadiusWidth = (if (isTablet) 400 else 280).dpToPx(context.resources).toInt()
            val shortcutRadiusHeight = shortcutRadiusWidth / 2
            shortcutLayoutWidth = shortcutRadiusWidth
            shortcutLayoutHeight = shortcutRadiusHeight
          }
          HomePageStyle.MECAZZA -> {
            shortcutLayoutId = R.layout.item_homepage_shortcut_image_only
            // Square tile: the height equals the width, 220 dp on tablets and 180 dp otherwise.
            val shortcutRadiusWidth = (if (isTablet) 220 else 180).dpToPx(context.resources).toInt()
            val shortcutRadiusHeight = shortcutRadiusWidth
            shortcutLayoutWidth = shortcutRadiusWidth
            shortcutLayoutHeight = shortcutRadiusHeight
          }
          HomePageStyle.ROCHE_BOBOIS -> {
            shortcutLayoutId = R.layout.item_homepage_shortcut_image_only
            val shortcutRadiusWidth = (if (isTablet) 180 else 140).dpToPx(context.resources).toInt()
            val shortcutRadiusHeight = shortcutRadiusWidth
            shortcutLayoutWidth = shortcutRadiusWidth
            shortcutLayoutHeight = shortcutRadiusHeight
          }
          HomePageStyle.STRESSLESS -> {
            shortcutLayoutId = R.layout.item_homepage_shortcut_stressless
            shortcutLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
            // A width of 0 in the horizontal container lets the weight sum set earlier divide the
            // row width.
            shortcutLayoutWidth = 0
          }
          HomePageStyle.MAISONS_DU_MONDE -> {
            // The first shortcut uses the big layout with a plain title, and every later one uses
            // the small layout with an underlined title.
            if (index == 0) {
              shortcutLayoutId = R.layout.item_homepage_shortcut_maisonsdumonde_big
              underlineTitle = false
            } else {
              shortcutLayoutId = R.layout.item_homepage_shortcut_maisonsdumonde_small
              underlineTitle = true
            }
            shortcutLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
            shortcutLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
          }
          HomePageStyle.LUIS_SILVA -> {
            shortcutLayoutId = R.layout.item_homepage_shortcut_luissilva
            // Landscape: width 0 and wrapped height, so the row's width is shared by weight;
            // portrait: height 0 and width 280 dp, so the column's height is shared; photos are
            // 220 dp or 150 dp high.
            shortcutPhotoHeight = (if (isLandscape) 220 else 150).dpToPx(context.resources).toInt()
            shortcutLayoutHeight = if (isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            shortcutLayoutWidth = if (isLandscape) 0 else 280.dpToPx(context.resources).toInt()
          }
          else -> {
            shortcutLayoutId = R.layout.item_homepage_shortcut
            // The 0 falls on the container's main axis (width in a landscape row, height in a
            // portrait column), so weights split that axis.
            shortcutLayoutWidth = if (isLandscape) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
            shortcutLayoutHeight = if (isLandscape) ViewGroup.LayoutParams.WRAP_CONTENT else 0
          }
        }

        // Create view
        val newShortcutLayout = inflater.inflate(shortcutLayoutId, viewHolder.shortcutContainer, false)
        // Inflating with the container as parent but not attaching it gives the item LinearLayout
        // params from its XML; these two lines then replace its size, and addView at the end
        // attaches it.
        newShortcutLayout.layoutParams.height = shortcutLayoutHeight
        newShortcutLayout.layoutParams.width = shortcutLayoutWidth

        // All four lookups may be null because the item layouts differ in which views they
        // contain; each missing view's setup is skipped below.
        var shortcutPhotoView: TalrerelImageView? = newShortcutLayout.findViewById<View>(R.id.item_homepage_shortcut_photo) as TalrerelImageView?
        var shortcutTextView: TextView? = newShortcutLayout.findViewById<View>(R.id.item_homepage_shortcut_title) as TextView?
        var shortcutSubTextView: TextView? = newShortcutLayout.findViewById<View>(R.id.item_homepage_shortcut_subtitle) as TextView?
        val shortcutLayout = newShortcutLayout.findViewById<View>(R.id.item_homepage_shortcut_layout)

        // Set listeners & remove background
        if (shortcutLayout != null) {
          // A resource flag decides whether the inner layout keeps the background from its XML.
          if (!context.resources.getBoolean(R.bool.enable_home_shortcut_background)) {
            shortcutLayout.background = null
          }

          // The click goes on the inner layout when one exists (first argument 0), otherwise on
          // the whole item (first argument 1).
          shortcutLayout.setOnClickListener(
            HomeShortcutClickListener(
              0,
              this@SlideHomepageFragment,
              homePageShortcut
            )
          )
        } else {
          newShortcutLayout.setOnClickListener(
            HomeShortcutClickListener(
              1,
              this@SlideHomepageFragment,
              homePageShortcut
            )
          )
        }

        if (shortcutSubTextView != null) {
          val subtitle = homePageShortcut.subtitle
          if (subtitle.isEmpty()) {
            // GONE takes no space, so an empty subtitle leaves no blank line.
            shortcutSubTextView.visibility = View.GONE
          } else {
            shortcutSubTextView.text = subtitle
          }
        }

        if (shortcutTextView != null) {
          // A StringBuilder lets the tags be added around the title in place.
          val title = StringBuilder(homePageShortcut.title)
          if (title.isEmpty()) {
            shortcutTextView.visibility = View.GONE
          } else {
            if (underlineTitle) {
              // For example the title Sofas becomes <u>Sofas</u>.
              title.insert(0, "<u>").append("</u>")
            }

            shortcutTextView.text = title.toString()
          }
        }
        if (shortcutPhotoView != null) {
          if (shortcutPhotoHeight != null) {
            // Only a style that set shortcutPhotoHeight overrides the layout's height.
            shortcutPhotoView.layoutParams.height = shortcutPhotoHeight
          }

          if (!homePageShortcut.photo()
              .isPresent || homePageShortcut.photo()
              .get()
              .url() == null
          ) {
            // With no photo or no URL the tile shows the background colour and no image.
            shortcutPhotoView.setBackgroundColor(ResourceUtils.getColor(context, R.color.background))
            shortcutPhotoView.setImageBitmap(null)
          } else {
            // Options come from the per-style map; init fills it for every PhotoStyle value, so
            // any non-null photoStyle finds an entry.
            shortcutPhotoView.set(
              Glide.with(this@SlideHomepageFragment).load(
                homePageShortcut.photo().get().asDocument()
              ).apply(
                Companion.GLIDE_OPTIONS.get(
                  homePageShortcut.photoStyle
                )!!
              )
            )
          }
        }
        viewHolder.shortcutContainer.addView(newShortcutLayout)
      }
    }
    return view
  }

  /**
   * Wraps the inflated root in a SlideView, whose fields stay unset until onRestoreState runs.
   */
  override fun createViewInternal(view: View): SlideView {
    return SlideView(view)
  }

  override fun onDetach() {
    // Cleared before super so the fragment keeps no controller reference once detached.
    homeController = null
    super.onDetach()
  }

  /** The slide whose background view is cleared once its photo is shown. */
  interface SlideFragmentHost {
    val backgroundView: View
  }

  /**
   * The four lateinit fields are assigned only in onRestoreState, and reading any one before that
   * throws UninitializedPropertyAccessException.
   */
  class SlideView(root: View) : BaseScreen(root), SlideFragmentHost {
    lateinit var shortcutContainer: LinearLayout
    lateinit var photo: TalrerelImageView
    lateinit var shortcutsVerticalGuide: Guideline
    lateinit var shortcutsHorizontalGuide: Guideline

    override val backgroundView: View
      get() = photo

    override fun onRestoreState(bundle: Bundle?) {
      // Each lookup is forced with !!, so a layout without one of these ids throws here.
      photo = findView(R.id.fragment_homepage_photo)!!
      shortcutContainer = findView(R.id.fragment_homepage_shortcuts)!!
      shortcutsHorizontalGuide = findView(R.id.fragment_homepage_shortcuts_horizontal_guide)!!
      shortcutsVerticalGuide = findView(R.id.fragment_homepage_shortcuts_vertical_guide)!!
    }
  }

  companion object {
    private const val HOMEPAGE_KEY = "HOMEPAGE_KEY"

    /**
     * Filled in init for every PhotoStyle and only read after that; it is shared by all instances.
     */
    private val GLIDE_OPTIONS: HashMap<PhotoStyle, RequestOptions> = HashMap()
    /**
     * Used for the background photo: centre crop, loaded at 75% size, with an error drawable shown
     * if the load fails.
     */
    private val placeholderOptions: RequestOptions =
      AppUtils.requestOptionsOf(PhotoStyle.CENTER_CROP).sizeMultiplier(0.75f).error(R.drawable.placeholder_photo_error)

    /**
     * Stores the key under HOMEPAGE_KEY, which the lazy homePage reads on first use.
     */
    fun newInstance(homepageKey: Long): SlideHomepageFragment {
      val fragment = SlideHomepageFragment()

      val arguments = Bundle()
      arguments.putLong(HOMEPAGE_KEY, homepageKey)
      fragment.arguments = arguments
      return fragment
    }

    init {
      for (style in PhotoStyle.values()) {
        // Every style's options are scaled by ResourceUtils.lowHeapMultiplier, read once when the
        // companion is initialised.
        GLIDE_OPTIONS[style] = AppUtils.requestOptionsOf(style).sizeMultiplier(
          ResourceUtils.lowHeapMultiplier
        )
      }
    }
  }
}

/** Converts a value in dp to pixels for the given resources. */
private fun Int.dpToPx(resources: Resources): Float =
  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), resources.displayMetrics)
