package app.enums.switchmaps

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import app.photo.adapter.BannerRecapAdapter
import app.recap.RecapItem
import com.talrerel.osmose.android.util.AnimationType
import app.ui.util.TalrerelAnimator
import app.ui.util.ResourceUtils
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import app.catalog.categories.AppComponent
import ui.listeners.ConfiguratorInputsListener.Inputs as ConfiguratorInput
import ui.listeners.CaptureButton
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import app.analytics.ServiceLocator
import app.configurator.state.ProjectState
import com.transitionseverywhere.ChangeText

/**
 * Displays & control Project Title, Project Price & Banner Recap.
 */
class VisualizationTopBarView(root: View) : FragmentViewContent(root) {

    // Views ///////////////////////////////////////////////////////////////////

    lateinit var topContainer: View
    /**
     * Container for the banner recap; updateSelf fades it in or out through animateChange, and
     * setDisplayed slides it together with topContainer.
     */
    lateinit var bannerRecap: View

    lateinit var bannerRecapButton: TalrerelImageButton
    lateinit var bannerRecapRecycler: RecyclerView
    lateinit var bannerRecapRecyclerContainer: View

    /**
     * Last visibility applied to titleContainer; updateSelf passes it to animateChange as the old
     * value, so a transition runs only when the visibility actually flips.
     */
    var isTitleDisplayed : Boolean = false
    lateinit var titleContainer: View
    lateinit var title: TextView

    /**
     * Same role as isTitleDisplayed, but for priceContainer.
     */
    var isPriceDisplayed : Boolean = false
    lateinit var priceContainer: View
    lateinit var price: TextView
    lateinit var priceLegend: TextView

    /**
     * Picks which string and text colour updateSelf puts into priceLegend.
     */
    enum class LegendType {
        INDICATIVE_PRICE_SIMPLE,
        INDICATIVE_PRICE_VARIANTS
    }
    /**
     * Stays null until the first updateSelf, so the first call always writes the legend text and
     * colour; later calls rewrite them only when the type changes.
     */
    var currentLegendType: LegendType? = null
    /**
     * Set from animateChange in updateSelf; setDisplayed also reads it to decide whether
     * bannerRecap slides in along with topContainer.
     */
    var isBannerRecapDisplayed : Boolean = false

    // Animations //////////////////////////////////////////////////////////////

    val basicTransition: Transition
    val textTransition: Transition
    val bannerTransitionIn: Transition
    val bannerTransitionOut: Transition

    /**
     * Builds the transitions once, so every update reuses the same objects.
     */
    init {
        val fadeDuration : Long = 200
        val boundsDuration : Long = 300

        // A TransitionSet plays its children together by default, so the 200 ms fades overlap the
        // 300 ms overshooting bounds change; updateSelf uses this set for both showing and hiding
        // the title and price.
        basicTransition = TransitionSet().apply {
            addTransition(Fade(Fade.OUT).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(fadeDuration))
            addTransition(ChangeBounds().setInterpolator(OvershootInterpolator(1.0f)).setDuration(boundsDuration))
            addTransition(Fade(Fade.IN).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(fadeDuration))
        }
        // Animates a text change over the same 300 ms as the bounds change.
        textTransition = ChangeText().setChangeBehavior(3).setInterpolator(DecelerateInterpolator()).setDuration(boundsDuration)

        // In and out transitions that updateSelf passes to animateChange for bannerRecap.
        bannerTransitionIn = Fade(Fade.IN).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(fadeDuration)
        bannerTransitionOut = Fade(Fade.OUT).setInterpolator(DecelerateInterpolator(0.5f)).setDuration(fadeDuration)
    }

    ///////////////////////////////////////////////////////////////////////////
    /// INIT
    ///////////////////////////////////////////////////////////////////////////

    override fun bindViews(savedState: Bundle?) {
        // Every lookup is force-unwrapped, so a layout missing any of these ids throws during
        // binding instead of failing later.
        topContainer = findView<View>(R.id.fragment_visualization_topbar)!!

        bannerRecap = findView<View>(R.id.fragment_visualization_top_banner_recap)!!
        bannerRecapButton = findView<TalrerelImageButton>(R.id.fragment_visualization_top_banner_collapse_button)!!
        bannerRecapRecyclerContainer = findView<View>(R.id.fragment_visualization_top_banner_recap_recycler_container)!!
        bannerRecapRecycler = findView<RecyclerView>(R.id.fragment_visualization_top_banner_recap_recycler)!!

        // Title and price views are looked up inside topContainer rather than through findView.
        titleContainer = topContainer.findViewById(R.id.fragment_visualization_top_title_layout)!!
        title = topContainer.findViewById(R.id.fragment_visualization_top_title)!!

        priceContainer = topContainer.findViewById(R.id.fragment_visualization_top_price_layout)!!
        price = topContainer.findViewById(R.id.fragment_visualization_top_price)!!
        priceLegend = topContainer.findViewById(R.id.fragment_visualization_top_price_legend)!!

        // The price icon appears only when ModelConfiguration enables the price details popup.
        topContainer.findViewById<View>(R.id.fragment_visualization_top_price_icon)!!.visibility =
                if (ModelConfiguration.enableConfiguratorPriceDetailsPopup) View.VISIBLE
                else View.GONE

        // The containers start GONE to match the false flags above, so the first updateSelf that
        // has a value takes the animated change branch of animateChange.
        titleContainer.visibility = View.GONE
        priceContainer.visibility = View.GONE
        bannerRecap.visibility = View.GONE

        // The shared companion instances serve as listeners; each one forwards a fixed input to
        // ServiceLocator.inputListener().
        titleContainer.setOnClickListener(TopBarClickListener.titleClickListener)
        priceContainer.setOnClickListener(TopBarClickListener.priceClickListener)
        bannerRecapButton.setOnClickListener(TopBarClickListener.bannerCollapseClickListener)

        ViewUtils.runAfterLayout(topContainer) {
            // Hides the bar with INSTANT inside the callback given to runAfterLayout, so the bar
            // starts out of view without a visible animation.
            setDisplayed(false, AnimationType.INSTANT)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /// ANIMATIONS
    ///////////////////////////////////////////////////////////////////////////

    fun updateVisibility() {
        // Always asks for the shown state; the banner follows only while isBannerRecapDisplayed is
        // true.
        setDisplayed(true, AnimationType.ANIMATE)
    }

    /**
     * Hiding always animates both topContainer and bannerRecap. Showing skips bannerRecap when no
     * banner is displayed: with isDisplayed=true and isBannerRecapDisplayed=false, it returns
     * after animating topContainer.
     */
    fun setDisplayed(isDisplayed: Boolean, animationType: AnimationType) {
        setDisplayed(isDisplayed, animationType, topContainer)

        if (isDisplayed && !isBannerRecapDisplayed) return
        setDisplayed(isDisplayed, animationType, bannerRecap)
    }

    /**
     * Hiding always uses TO_THE_TOP, and mode3d is read only when showing. AR, FREEZE variants and
     * VIEWER slide in with FROM_SIDE_VERTICAL; the editor modes, VERTICALITY and WHITEPAGE_CAMERA
     * use TO_THE_TOP; any other mode throws IllegalStateException.
     */
    fun setDisplayed(isDisplayed: Boolean, animationType: AnimationType, view: View) {
        val transition = if (isDisplayed) {
            val mode3d = ServiceLocator.get<AppComponent>().state.mode3d
            when (mode3d) {
                Mode3d.AR,
                Mode3d.FREEZE,
                Mode3d.FREEZE_PRECOMPUTED,
                Mode3d.FREEZE_WHITE_PAGE,
                Mode3d.VIEWER -> true
                Mode3d.ERASER,
                Mode3d.LINE_EDITOR,
                Mode3d.MASK_EDITOR,
                Mode3d.VERTICALITY,
                Mode3d.WHITEPAGE_CAMERA,
                Mode3d.WHITEPAGE_EDITOR -> false
                else -> throw IllegalStateException(
                        "Unknown 3D  mode$mode3d")
            }.let {
                if (it) TransitionType.FROM_SIDE_VERTICAL else TransitionType.TO_THE_TOP
            }
        } else TransitionType.TO_THE_TOP

        TalrerelAnimator.create(view, transition).apply {
            // animMode carries the caller's choice between an instant and an animated change.
            this.animMode = animationType
            this.interpolator = DecelerateInterpolator(1.4f)
        }.start()
    }

    /**
     * Returns newVisibility so the caller can store it as its new flag. setText runs before any
     * visibility change, and only when the view will be visible; it receives whether visibility
     * changed. Example: old=true, new=true calls setText(false) and starts no transition.
     * Old=true, new=false skips setText and plays outTransition to GONE. The container must have a
     * ViewGroup parent, or the cast throws.
     */
    fun animateChange(oldVisibility: Boolean, newVisibility: Boolean, container: View, inTransition: Transition, outTransition: Transition, setText: ((Boolean) -> Unit)?): Boolean {
        val changed = oldVisibility != newVisibility

        // Prepare
        if (newVisibility) setText?.invoke(changed)

        // Animate
        if (changed) {
            val transition = if(newVisibility) inTransition else outTransition

            // beginDelayedTransition has to come before the visibility change, so the framework
            // records the start state and animates to the new one.
            TransitionManager.beginDelayedTransition(container.parent as ViewGroup, transition)
            container.visibility = if (newVisibility) View.VISIBLE else View.GONE
        }

        // Accomplish
        return newVisibility
    }

    ///////////////////////////////////////////////////////////////////////////
    /// BUSINESS LOGIC
    ///////////////////////////////////////////////////////////////////////////

    fun updateSelf(adapter: BannerRecapAdapter, bannerState: CaptureButton.TopBannerState, bannerContentChanged: Boolean, bannerData: TopBannerRecap?) {
        // Reads the displayed project state once, then decides, in order: overall bar visibility,
        // legend, banner visibility and content, banner height, price, then title.
        val state = ServiceLocator.get<AppComponent>().state.displayedState
        val hasPrice = state.project.displayPrice(if (state.selectedIds.isEmpty()) null else state.selectedIds)
        // True for every banner state except DISABLED, including HIDDEN.
        val bannerDisplayed = bannerState !== CaptureButton.TopBannerState.DISABLED

        // Read state values
        var projectName = if (state.hasProject() && state.project.name()
                    .isNotEmpty() && state.getSelectedConfigurations().isEmpty()) {
            // The project name is used only when a project exists, its name is non-empty and no
            // configuration is selected.
            state.project.name()
        } else {
            // Otherwise the label is the furniture name of the selected or single configuration,
            // and a null or blank name becomes an empty string.
            val selected = state.selectedOrSingle()
            if (selected.isPresent) {
                val configuration = selected.get()
                val name = configuration.furniture().name()
                if (name.isNullOrBlank()) "" else name
            } else {
                // Several selected with none resolved to one: for example, 3 selections give "3 "
                // followed by the multiple-selection text.
                if (state.getSelectedConfigurations().isNotEmpty()) {
                    val format =
                            Model.instance().text(Strings.CONFIGURATOR_SELECTION_MULTIPLE)
                    StringBuilder(50).append(state.getSelectedConfigurations().size).append(" ")
                            .append(format).toString()
                } else {
                    // Nothing selected: the product-count text is formatted with the number of
                    // basic configurations.
                    val format =
                            Model.instance().text(Strings.CONFIGURATOR_N_PRODUCTS)
                    String.format(format, state.project.basicConfigurations().size)
                }
            }
        }
        // On a tablet with a catalog button that is not HIDDEN, the bar stays shown even when
        // there is no price, title or banner.
        val bIsTablet = isTablet && state.displayCatalogButton() != ProjectState.CatalogButtonState.HIDDEN

        // Display appropriate views
        val isDisplayed = bannerDisplayed || hasPrice || projectName.isNotBlank() || bIsTablet
        // The bar is shown when any one of the four conditions holds, and hidden only when none
        // does.
        setDisplayed(isDisplayed, AnimationType.ANIMATE)

        // Indicative price texts
        val legendType = if(state.project.hasConfigurationWithVariants()) LegendType.INDICATIVE_PRICE_VARIANTS else LegendType.INDICATIVE_PRICE_SIMPLE
        if(legendType != currentLegendType) {
            val legendTextRessource = when(legendType) {
                // Each legend type maps to a string and colour pair: the variants case uses red,
                // the simple case the tertiary text colour.
                LegendType.INDICATIVE_PRICE_SIMPLE -> R.string.indicated_price to R.color.tertiaryTextColor
                LegendType.INDICATIVE_PRICE_VARIANTS -> R.string.indicative_price_variants to R.color.red_400
                else -> throw IllegalArgumentException("Unsupported legend type : ${legendType.name}")
            }

            priceLegend.text = AppUtils.getString(this, legendTextRessource.first)
            priceLegend.setTextColor(ResourceUtils.getColor(context, legendTextRessource.second))

            currentLegendType = legendType
        }

        // Set banner data
        isBannerRecapDisplayed = animateChange(isBannerRecapDisplayed, bannerDisplayed, bannerRecap, bannerTransitionIn, bannerTransitionOut, null)

        // Banner content is replaced only when the caller reports a change. Null data clears the
        // list through setItemsAsync; otherwise items are built on the calling thread and handed
        // to the adapter through its mainHandler.
        if(bannerContentChanged) {
            if(bannerData == null) {
                adapter.setItemsAsync(emptyList())
            }
            else {
                val items = RecapItem.ofBanner(bannerData)
                val adapterItems = items.map { adapter.contentItem(it) }
                adapter.mainHandler.post { adapter.setItems(adapterItems) }
            }
        }

        // True only for HIDDEN; it then collapses the recycler container with a plain
        // deceleration, while any other state expands it with an overshoot.
        val bannerRecapDisplay = bannerState === CaptureButton.TopBannerState.HIDDEN
        // Height is animated only while the banner itself is displayed.
        if(isBannerRecapDisplayed) {
            TalrerelAnimator.create(bannerRecapRecyclerContainer, if(bannerRecapDisplay) TransitionType.COLLAPSE_HEIGHT else TransitionType.EXPAND_HEIGHT).apply {
                this.interpolator = if(bannerRecapDisplay) DecelerateInterpolator() else OvershootInterpolator()
                this.duration = 300
            }.start()
        }

        // The button fades out on every update; AlphaOutCallback receives the same HIDDEN flag.
        TalrerelAnimator.create(bannerRecapButton, TransitionType.ALPHA_OUT).apply {
            this.callback = AlphaOutCallback(this@VisualizationTopBarView, bannerRecapDisplay)
        }.start()

        // Price field
        val priceValue = if (hasPrice)
            // Price text is computed only when a price is shown; otherwise LabelTextUpdater gets
            // an empty string.
            state.project.getTotalPriceAsStringWithMoneySymbol(if (state.selectedIds.isEmpty()) null else state.selectedIds)
        else ""

        // Price and title use basicTransition both to appear and to disappear.
        isPriceDisplayed = animateChange(isPriceDisplayed, hasPrice, priceContainer, basicTransition, basicTransition, LabelTextUpdater(this, priceValue))

        // Title field
        val labelValue = projectName
        // The title is shown exactly when the label computed above is not blank.
        val isLabelDisplayed = labelValue.isNotBlank()

        isTitleDisplayed = animateChange(isTitleDisplayed, isLabelDisplayed, titleContainer, basicTransition, basicTransition, TextUpdater(this, labelValue))
    }

    ///////////////////////////////////////////////////////////////////////////
    /// INNER CLASSES
    ///////////////////////////////////////////////////////////////////////////

    // Listeners ///////////////////////////////////////////////////////////////

    class TopBarClickListener(val type: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Type 0 is the title, 1 the price and 2 the banner collapse button, matching the
            // companion instances.
            when (type) {
                0 -> ServiceLocator.inputListener().onInput(ConfiguratorInput.PROJECT_TOP_LABEL)
                1 -> ServiceLocator.inputListener().onInput(ConfiguratorInput.PROJECT_TOP_PRICE)
                2 -> ServiceLocator.inputListener().onInput(ConfiguratorInput.BANNER_COLLAPSE)
                else -> throw NullPointerException()
            }
        }

        /**
         * The three instances are shared, so every bindViews attaches the same listener objects.
         */
        companion object {
            val titleClickListener = TopBarClickListener(0)
            val priceClickListener = TopBarClickListener(1)
            val bannerCollapseClickListener = TopBarClickListener(2)
        }
    }
}
