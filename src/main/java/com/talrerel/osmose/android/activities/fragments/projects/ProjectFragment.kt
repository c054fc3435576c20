/*
 * Shows a project list screen with a search panel and a bottom button bar, and drives both through
 * an AppProjectController fetched in onAttach and released in onDetach. onCreateView builds the
 * ProjectFragmentView, whose onRestoreState fills the search field list and adds the optional
 * buttons. After layout it either displays the root project list or asks the controller to
 * re-notify the current navigation. Items then arrive through accept, which syncs button
 * visibility and corner decoration, and bind, which rebuilds the breadcrumb title. A sorting
 * picked in the SortDialog returns through onNameChanged and is stored in preferences before the
 * project content is refreshed.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import app.activities.base.BaseActivity
import app.activities.base.BaseActivity.HomeBehavior
import app.android.dialogs.SortDialog
import app.analytics.ConfiguratorSettings.Refreshable
import app.fields.switches.AppProjectController
import app.fields.switches.BaseController
import app.fields.switches.BaseNavigationController.ButtonBarManager
import app.fields.switches.BaseNavigationController.SearchView
import app.fields.switches.ControllerLifecycle
import app.fields.switches.ItemListView
import app.fields.switches.ItemListener
import app.preferences2.AppPreferences
import app.preferences2.DefaultSortings
import app.projects.details.AlwaysFalseFunction
import app.projects.details.NavigationItemCopyFunction
import app.projects.details.ProjectSearchActivatedCheck
import app.projects.details.ProjectTitleFunction
import app.ui.listeners.NameConsumer
import app.ui.util.AnimationType
import app.ui.util.ClickableNavigationSpan
import app.ui.util.Direction
import app.ui.util.ProjectHelper
import app.ui.util.ProjectHelper.ProjectInputs
import app.ui.util.ProjectLoader
import app.ui.util.ResourceUtils
import app.ui.util.TransitionType
import app.ui.util.ViewUtils
import app.ui.widgets.BaseScreen
import app.ui.widgets.TintedView
import app.util.AppUtils
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.controllers.AppProjectControllerImpl
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment.FragmentOpeningMode
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import java.util.ArrayList
import java.util.HashMap

class ProjectFragment : BaseFragment<ProjectFragment.ProjectFragmentView>(), ControllerLifecycle, ItemListView<ProjectNavigationItem>, ItemListener<ProjectNavigationItem>, NameConsumer {
    /**
     * Holds the search view and the bottom button bar. bottomButtons is lateinit and only assigned
     * in onRestoreState, so setButtonDisplayed and button must not run before that.
     */
    inner class ProjectFragmentView internal constructor(root: View, val search: ProjectSearchView) : BaseScreen(root) {
        lateinit var bottomButtons: ButtonBarManager
        override fun onRestoreState(savedInstanceState: Bundle?) {
            // Forwarded to search.preInit so the search panel knows whether it lives in the
            // drawer.
            val drawer = openingMode == FragmentOpeningMode.DRAWER

            search.fieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 0, Optional.of(SearchField.NAME)))
            // Field ids are positional. With both flags on they are name 0, price 1, customer 2,
            // login 3 and tags 4. With the customer flag off, tags takes id 2, giving 0, 1, 2.
            var tagsFieldId = 2L
            search.fieldsToDisplay.add(ProjectField.from(FieldType.NUMERIC, FieldSearchType.MINMAX, 1, Optional.of(SearchField.PRICE)))
            if (resources.getBoolean(R.bool.enable_project_customer_field)) {
                search.fieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 2, Optional.of(SearchField.CUSTOMER)))
                tagsFieldId = 4L
                search.fieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 3, Optional.of(SearchField.USER_LOGIN)))
            }
            if (resources.getBoolean(R.bool.enable_project_tags)) {
                search.fieldsToDisplay.add(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, tagsFieldId, Optional.of(SearchField.CUSTOM_TAGS)))
            }
            // The first lambda applies the search. The second resets the search state shared
            // through the controller data, then rebuilds the field views from fieldsToDisplay.
            search.preInit(controller!!.data().searchState, controller!!, drawer, false, { applyCurrentSearch() }) {
                controller!!.data().searchState.reset()
                search.initializeFields()
            }
            search.bindViews(savedInstanceState)

            // bottom buttons
            val buttonsMap: MutableMap<Enum<*>, View> = HashMap()
            val llButtons = findView<LinearLayout>(R.id.fragment_project_bottom_buttons)!!
            val inflater = LayoutInflater.from(context)
            // Twelve weight slots in landscape when placed in an activity, six otherwise. The
            // spacer below absorbs whatever slots the buttons leave unused.
            val buttonCount = if (isLandscape && targetedController == BaseController.ControllerPlacement.PROJECTS_IN_ACTIVITY) 12 else 6
            llButtons.weightSum = buttonCount.toFloat()

            buttonsMap[AppProjectController.ProjectButtons.BACK] = findView<View>(R.id.fragment_project_back_button)!!
            // Starts at 3 and grows by one per optional button added. The spacer weight is
            // buttonCount minus this value.
            var buttonsUsed = 3
            // DELETE is always added first, with first = true so it gets the rounded left corners.
            // SEARCH is added with last = true so it keeps a zero right margin.
            buttonsMap[AppProjectController.ProjectButtons.DELETE] = addIconButton(inflater, llButtons, true, false, AppProjectController.ProjectButtons.DELETE)
            if (controller!!.isButtonAvailable(AppProjectController.ProjectButtons.SORT)) {
                buttonsUsed++
                buttonsMap[AppProjectController.ProjectButtons.SORT] = addIconButton(inflater, llButtons, false, false, AppProjectController.ProjectButtons.SORT)
            }
            if (controller!!.isButtonAvailable(AppProjectController.ProjectButtons.SEARCH)) {
                buttonsUsed++
                buttonsMap[AppProjectController.ProjectButtons.SEARCH] = addIconButton(inflater, llButtons, false, true, AppProjectController.ProjectButtons.SEARCH)
            }
            // BACK comes from the layout, while the other buttons are inflated by addIconButton.
            // All of them are registered under their ProjectButtons key so later lookups by key
            // work.
            bottomButtons = ButtonBarManager(llButtons, TransitionType.FROM_SIDE_VERTICAL, TransitionType.TO_THE_BOTTOM, buttonsMap)
            val emptyButton: View = llButtons.findViewById(R.id.fragment_project_buttons_spacer)!!
            val params = emptyButton.layoutParams as LinearLayout.LayoutParams
            // Example: portrait with SORT and SEARCH available gives a weight of 6 - 5 = 1.
            // Landscape in an activity with neither available gives 12 - 3 = 9.
            params.weight = (buttonCount - buttonsUsed).toFloat()
        }

        /**
         * free() empties fieldsToDisplay and projectInputs. onRestoreState and onItemsReady are
         * what refill them.
         */
        override fun onStart3() {
            search.free()
        }

        /**
         * Delegates to the bar manager. It only works for keys put in buttonsMap during
         * onRestoreState.
         */
        fun setButtonDisplayed(item: AppProjectController.ProjectButtons, visible: Boolean) {
            bottomButtons.setButtonActive(item, visible)
        }

        fun button(mode: AppProjectController.ProjectButtons): View {
            return bottomButtons.getButtonView(mode)
        }
    }

    /**
     * Search panel that offers only a simple search. Its fields are exactly the fieldsToDisplay
     * list filled in onRestoreState.
     */
    inner class ProjectSearchView(root: View) : SearchView<ProjectField, SearchField>(root) {
        @JvmField
        val fieldsToDisplay = ArrayList<ProjectField>()
        @JvmField
        val projectInputs = HashMap<ProjectInputs, EditText?>()

        // Build the correct search field list for project fragment
        override fun simpleItems(): List<ProjectField> = fieldsToDisplay

        override fun advancedItems(): List<ProjectField> = emptyList()

        /**
         * Inputs span two columns when the advanced layout is shown and one otherwise.
         */
        override fun itemColumnSpan(field: ProjectField, advancedDisplayed: Boolean): Int {
            return if (advancedDisplayed) 2 else 1
        }

        override fun hasSimpleSearch(): Boolean {
            return true
        }

        override fun hasAdvancedSearch(): Boolean {
            return false
        }

        /**
         * Rebuilds the map from ProjectInputs keys to EditTexts each time the field views are
         * ready. reloadSearch hands this same map instance to the ProjectLoader.
         */
        override fun onItemsReady(views: Map<ProjectField, Array<EditText>>) {
            super.onItemsReady(views)
            reloadSearch()

            // associate each fields to the correct searches :
            projectInputs.clear()
            for ((field, inputs) in views) {
                // Only the first EditText of each field is kept. Fields with no predefined
                // SearchField are skipped. PRICE, a MINMAX field, gets no entry in projectInputs.
                when (field.predefined.orNull()) {
                    null -> continue
                    SearchField.NAME -> projectInputs[ProjectInputs.NAME] = inputs[0]
                    SearchField.CUSTOMER -> projectInputs[ProjectInputs.CUSTOMER] = inputs[0]
                    SearchField.PRICE -> {}
                    SearchField.USER_LOGIN -> projectInputs[ProjectInputs.LOGIN] = inputs[0]
                    SearchField.CUSTOM_TAGS -> projectInputs[ProjectInputs.TAGS] = inputs[0]
                    else -> {}
                }
            }
        }

        /**
         * Clears both lists after the base cleanup, so the next onRestoreState starts from an
         * empty field list.
         */
        override fun free() {
            super.free()
            projectInputs.clear()
            fieldsToDisplay.clear()
        }

        override fun titleColumnSpan(field: ProjectField, advancedDisplayed: Boolean): Int {
            // MINMAX fields such as price put their title on its own full-width row.
            return if (advancedDisplayed || field.searchType === FieldSearchType.MINMAX) 2 else 1
        }

        /**
         * Every field built in onRestoreState carries a predefined SearchField, so the
         * server-based hint and title are left empty.
         */
        override fun hintFromServer(context: Context, field: ProjectField): String {
            return ""
        }

        override fun titleFromServer(context: Context, field: ProjectField): String {
            return ""
        }

        /**
         * Only PRICE gets a title. The text fields rely on their hint alone. Any SearchField not
         * built here throws.
         */
        override fun titlePredefined(context: Context, field: ProjectField): String {
            val predefined = field.predefined
            return when (predefined.orNull()) {
                SearchField.PRICE -> AppUtils.getString(this, R.string.price)
                SearchField.CUSTOMER, SearchField.CUSTOM_TAGS,
                SearchField.NAME, SearchField.USER_LOGIN -> ""
                else -> throw IllegalArgumentException("Unknown search field : " + predefined.orNull())
            }
        }

        /**
         * Gives each predefined field its hint text. The set of cases matches the fields that
         * onRestoreState can add.
         */
        override fun hintPredefined(context: Context, field: ProjectField): String {
            val predefined = field.predefined
            return when (predefined.orNull()) {

                SearchField.USER_LOGIN -> AppUtils.getString(this, R.string.seller)
                SearchField.PRICE -> AppUtils.getString(this, R.string.price)
                SearchField.NAME -> AppUtils.getString(this, R.string.name)
                SearchField.CUSTOMER -> AppUtils.getString(this, R.string.customer)
                SearchField.CUSTOM_TAGS -> AppUtils.getString(this, R.string.keyword)
                else -> throw IllegalArgumentException("Unknown search field : " + predefined.orNull())
            }
        }
    }

    /**
     * Its SORT name is the fragment tag of the sort dialog, shared by dispose and onStart.
     */
    enum class ProjectDialogs {
        SORT
    }

    /**
     * Non-null only between onAttach and onDetach. The !! uses throughout assume calls fall in
     * that window.
     */
    internal var controller: AppProjectController? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Maps the opening mode back to a placement, the reverse of the mapping in newInstance.
        val projectPlacement = if (openingMode == FragmentOpeningMode.DRAWER) BaseController.ControllerPlacement.PROJECTS_IN_DRAWER else BaseController.ControllerPlacement.PROJECTS_IN_ACTIVITY
        controller = baseController.getController(projectPlacement) as AppProjectController
        if (controller == null) {
            throw ClassCastException(activity!!.localClassName + " must implement AppProjectController")
        }
        (controller!! as AppProjectControllerImpl).initControllerInternal(R.id.fragment_project_container, openingMode, childFragmentManager)
        // Registers this fragment as the controller's listener. onDetach removes it before
        // clearing the reference.
        controller!!.attachListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching. The caller adds the returned view to the container.
        val view = inflater.inflate(R.layout.fragment_project, container, false)
        initViewContent(view, savedInstanceState)
        withViewSafe {
            // Both listeners are set once here. Their visibility is updated later in accept.
            button(AppProjectController.ProjectButtons.BACK).setOnClickListener { requireActivity().onBackPressed() }
            button(AppProjectController.ProjectButtons.DELETE).setOnClickListener { controller!!.removeAllProjects() }

            // Set title
            if (openingMode == FragmentOpeningMode.DRAWER) {
                baseController.setTitle(AppUtils.getString(this@ProjectFragment, R.string.projects))
                baseController.setHomeBehavior(HomeBehavior.BACK)
            }
        }
        withViewAfterLayout {
            // The flag tells the navigation whether state is being restored. When the root should
            // show, a fresh PROJECT_LIST item is displayed. Otherwise the current navigation is
            // re-sent so accept and bind run again for it.
            if (controller!!.data().navigation!!.shouldDisplayRoot(savedInstanceState != null)) {
                controller!!.data().navigation?.displayItem(ProjectNavigationItem(DisplayMode.PROJECT_LIST))
            } else {
                (controller!! as AppProjectControllerImpl).notifyCurrentNavigation()
            }
            // Runs after layout, once onRestoreState has filled fieldsToDisplay.
            search.initializeFields()
        }
        return view
    }

    override fun onDetach() {
        // The listener is detached while the controller reference is still set.
        controller!!.detachListener(this)
        controller = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // A SortDialog that survives recreation is found again by its tag. Its listener is
        // re-pointed at this instance so onNameChanged still reaches it.
        val dialog = childFragmentManager.findFragmentByTag(ProjectDialogs.SORT.name) as SortDialog?
        dialog?.listener = this
    }

    /**
     * Both back paths delegate to the same search check through withView.
     */
    override fun onBackPressed() = withView({ AlwaysFalseFunction.instance.invoke() }, { ProjectSearchActivatedCheck(this@ProjectFragment).invoke(this, it) })

    override fun onBackPressedInDrawer() = withView({ AlwaysFalseFunction.instance.invoke() }, { ProjectSearchActivatedCheck(this@ProjectFragment).invoke(this, it) })

    /**
     * Syncs the visibility of each button with the controller's button state. It then gives
     * rounded left corners only to the leftmost visible button.
     */
    override fun accept(item: ProjectNavigationItem) {
        withViewSafe {
            setButtonDisplayed(AppProjectController.ProjectButtons.BACK, controller!!.data().buttons.getButtonState(AppProjectController.ProjectButtons.BACK))
            val deleteDisplayed = controller!!.data().buttons.getButtonState(AppProjectController.ProjectButtons.DELETE)
            setButtonDisplayed(AppProjectController.ProjectButtons.DELETE, deleteDisplayed)
            button(AppProjectController.ProjectButtons.DELETE).setDecoration(true)
            // True while no visible button lies to the left of the one being decorated. Example:
            // DELETE hidden and SORT shown gives SORT the corners and not SEARCH. With both
            // hidden, SEARCH gets them.
            var isFirstButton = !deleteDisplayed
            if (controller!!.isButtonAvailable(AppProjectController.ProjectButtons.SORT)) {
                val sortDisplayed = controller!!.data().buttons.getButtonState(AppProjectController.ProjectButtons.SORT)
                setButtonDisplayed(AppProjectController.ProjectButtons.SORT, sortDisplayed)
                with(button(AppProjectController.ProjectButtons.SORT)) {
                    // dispose builds and shows the sort dialog.
                    setOnClickListener { this@ProjectFragment.dispose() }
                    setDecoration(isFirstButton)
                }
                if (sortDisplayed) {
                    isFirstButton = false
                }
            }
            if (controller!!.isButtonAvailable(AppProjectController.ProjectButtons.SEARCH)) {
                val searchDisplayed = controller!!.data().buttons.getButtonState(AppProjectController.ProjectButtons.SEARCH)
                setButtonDisplayed(AppProjectController.ProjectButtons.SEARCH, searchDisplayed)
                val search = button(AppProjectController.ProjectButtons.SEARCH)
                // clear opens the search panel.
                search.setOnClickListener { this@ProjectFragment.clear() }
                if (searchDisplayed) {
                    val tintedSearch = search as TintedView
                    // A forced SEARCH state gets the neutral palette, and any other state gets the
                    // opaque one. Background, top color and icon tint are set together.
                    if (controller!!.data().buttons.isForced(AppProjectController.ProjectButtons.SEARCH)) {
                        tintedSearch.setBackgroundTint(AppCompatResources.getColorStateList(context, R.color.buttons_themable_neutral_background))
                        tintedSearch.setTopColor(AppCompatResources.getColorStateList(context, R.color.button_themable_neutral_top_color))
                        tintedSearch.setDrawableTint(AppCompatResources.getColorStateList(context, R.color.button_themable_neutral_top_color))
                    } else {
                        tintedSearch.setBackgroundTint(AppCompatResources.getColorStateList(context, R.color.buttons_background_opaque))
                        tintedSearch.setTopColor(AppCompatResources.getColorStateList(context, R.color.buttons_background_opaque_top_color))
                        tintedSearch.setDrawableTint(AppCompatResources.getColorStateList(context, R.color.buttons_background_opaque_top_color))
                    }
                }
                search.setDecoration(isFirstButton)
            }
        }
    }

    /**
     * Does nothing unless the panel is open. When open it copies the input views into the search
     * fields, refreshes the project content, then closes the panel.
     */
    fun applyCurrentSearch() {
        withViewSafe {
            val search = this.search
            if (search.isOpen) {
                search.saveViewInFields()
                baseController.refreshContent(Refreshable.PROJECTS)
                setSearchDisplayed(false)
            }
        }
    }

    /**
     * Receives the label chosen in the sort dialog. An unmatched label falls back to the default
     * sorting. The enum ordinal is stored under "PROJECT_SORTING", and the cached sorting is
     * invalidated before the refresh so the new value is read.
     */
    override fun onNameChanged(name: String) {
        AppPreferences.setIntAppParameter(requireContext(), "PROJECT_SORTING",
                getSorting(name).ordinal)
        ItemSorting.invalidateProjectSorting()
        baseController.refreshContent(Refreshable.PROJECTS)
    }

    override fun clear() {
        withViewSafe {
            setSearchDisplayed(true)
        }
    }

    /**
     * The direction is not used. Only the title and search state follow the item.
     */
    override fun bind(item: ProjectNavigationItem, direction: Direction?) {
        updateClickableTitle(item)
    }

    private fun getSorting(name: String): ProjectSorting {
        // Linear scan that compares each sorting's label with the name. It relies on
        // getSortingLabel returning a distinct label for each sorting it supports.
        return ProjectSorting.values().find { return@find name == getSortingLabel(it) } ?: DefaultSortings.projectSortingDefault()
    }

    /**
     * Creates the view holder together with its search panel, both on the same root view.
     */
    public override fun createViewInternal(view: View): ProjectFragmentView {
        return ProjectFragmentView(view, ProjectSearchView(view))
    }

    override fun refreshContent(vararg refreshables: Refreshable) {
        // Only a refresh that targets PROJECTS reloads the search.
        if (BaseActivity.shouldRefresh(Refreshable.PROJECTS, pTargets = *refreshables)) {
            reloadSearch()
        }
    }

    /**
     * Always reports non-empty, whatever the list holds.
     */
    override fun isEmpty(): Boolean = false

    /**
     * Registers a ProjectLoader under the TAGS_SUGGESTIONS key. It is given the live projectInputs
     * map, which onItemsReady fills.
     */
    fun reloadSearch() {
        withViewSafe {
            subscriptions.add(ProjectHelper.ProjectSubscriptions.TAGS_SUGGESTIONS,
                    ProjectLoader(Optional.absent(), context, search.projectInputs,
                            baseController))
        }
    }

    override fun refresh() {
        withViewSafe {
            search.reloadItems()
        }
    }

    /**
     * Acts only when SEARCH is available. Opening the panel forces DELETE, SEARCH and SORT to
     * false. Closing it cancels those forced states so the controller's own states apply again.
     */
    fun setSearchDisplayed(displayed: Boolean) {
        withViewSafe {
            if (controller!!.isButtonAvailable(AppProjectController.ProjectButtons.SEARCH)) {
                search.setDisplayed(displayed, AnimationType.ANIMATE)
                for (operation in buttonTypes) {
                    if (displayed) {
                        (controller!! as AppProjectControllerImpl).forceButtonState(operation, false)
                    } else {
                        (controller!! as AppProjectControllerImpl).cancelForcedButtonState(operation)
                    }
                }
            }
        }
        // Runs even when SEARCH is unavailable. It needs an attached activity.
        ViewUtils.hideKeyboard(activity!!.currentFocus)
    }

    fun updateClickableTitle(item: ProjectNavigationItem) {
        // Leaves early when there is no controller or no navigation yet.
        val position = controller?.data()?.navigation ?: return
        val context = requireContext()
        val controller = controller!!
        val navigation = controller.data().navigation!!
        val getName = ProjectTitleFunction(this)
        val getProject = NavigationItemCopyFunction.instance
        val color = ResourceUtils.getColor(context, R.color.button_themable_default_top_color)

        // Update title and hierarchical navigation
        val title = SpannableStringBuilder()
        var index = 0
        // Builds a breadcrumb from the navigation hierarchy. Example: hierarchy [A, B, C] gives
        // "A/B/C", where A and B are clickable and the current item C is not.
        while (index < navigation.hierarchy.size) {
            if (title.isNotEmpty()) {
                title.append("/")
            }
            // Recorded after the separator, so each span covers only the name and not the "/".
            val spanFrom = title.length
            val projectNavigation = navigation.hierarchy[index]
            title.append(getName.invoke(projectNavigation))
            if (index < navigation.hierarchy.size - 1) {
                // The span gets a copy of the navigation item, which it passes to the controller
                // when tapped.
                val project = getProject.invoke(projectNavigation)
                title.setSpan(ClickableNavigationSpan(controller, project, color, color), spanFrom, title.length, 0)
            }
            index++
        }
        baseController.setTitle(title)
        // The drawer icon is shown only at the root in NORMAL mode. Every other case shows back
        // navigation.
        baseController.setHomeBehavior(if (position.isRootDisplayed && openingMode == FragmentOpeningMode.NORMAL)
            HomeBehavior.DRAWER else HomeBehavior.BACK)
        // The search panel is shown exactly when the item is a search result and hidden otherwise.
        setSearchDisplayed(item.displayMode == DisplayMode.SEARCH_RESULT)
    }

    /**
     * Inflates an icon button with the row as parent so it gets LinearLayout params, then adds it
     * by hand.
     */
    fun addIconButton(inflater: LayoutInflater, root: ViewGroup, first: Boolean, last: Boolean, item: AppProjectController.ProjectButtons): View {
        val talrerelImageButton = inflater.inflate(R.layout.item_bottom_menu_icon, root, false) as TalrerelImageButton
        root.addView(talrerelImageButton)
        (talrerelImageButton.layoutParams as LinearLayout.LayoutParams).rightMargin = if (last) 0 else -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context!!.resources.displayMetrics).toInt()
        talrerelImageButton.setDecoration(first)
        // Only SORT, DELETE and SEARCH have icons. BACK comes from the layout and would throw
        // here.
        val iconId = when (item) {
            AppProjectController.ProjectButtons.SORT -> R.drawable.ic_action_sort
            AppProjectController.ProjectButtons.DELETE -> R.drawable.ic_action_delete
            AppProjectController.ProjectButtons.SEARCH -> R.drawable.ic_action_search
            else -> throw IllegalArgumentException("Unsupported button type : $item")
        }
        talrerelImageButton.setImageResource(iconId)
        return talrerelImageButton
    }

    /**
     * Applies the rounded radius. leftPosition is passed to the first and fourth corner flags, and
     * the two middle flags are always false.
     */
    fun View.setDecoration(leftPosition: Boolean) {
        ViewUtils.setBackgroundCornersForView(this,
                this@ProjectFragment.resources.getDimensionPixelSize(R.dimen.button_rounded_radius).toFloat(),
                leftPosition, false, false, leftPosition)
    }

    /**
     * Gives the label shown in the sort dialog. The same labels are matched back in getSorting.
     * Sortings outside the six listed throw.
     */
    fun getSortingLabel(sorting: ProjectSorting): String {
        return when (sorting) {
            ProjectSorting.PRICE -> getString(R.string.sort_by_price)
            ProjectSorting.PRICE_INVERSED -> getString(R.string.sort_by_price_inversed)
            ProjectSorting.NAME -> getString(R.string.sort_by_name)
            ProjectSorting.NAME_INVERSED -> getString(R.string.sort_by_name_inversed)
            ProjectSorting.DATE -> getString(R.string.sort_by_date)
            ProjectSorting.DATE_INVERSED -> getString(R.string.sort_by_date_inversed)
            else -> throw IllegalArgumentException("Unsupported sorting : $sorting")
        }
    }

    /**
     * Opens the sort dialog, and only once the view is ready.
     */
    override fun dispose() {
        if (!isViewReady) {
            return
        }
        // Labels are built in enum order. The entry matching the current sorting is preselected.
        val sortingList = Lists.newArrayListWithCapacity<String>(ProjectSorting.values().size)
        for (sorting in ProjectSorting.values()) {
            sortingList.add(getSortingLabel(sorting))
        }
        val dialog = SortDialog.newInstance(ProjectDialogs.SORT,
                getString(R.string.sort).capitalize(), getString(R.string.validate),
                sortingList,
                getSortingLabel(ItemSorting.projectSorting()))
        dialog.listener = this
        // Shown under the SORT tag so onStart can find it and reattach its listener after
        // recreation.
        dialog.show(childFragmentManager, ProjectDialogs.SORT.name)
    }

    companion object {
        /**
         * The buttons whose state setSearchDisplayed forces or releases.
         */
        private val buttonTypes = arrayOf(AppProjectController.ProjectButtons.DELETE, AppProjectController.ProjectButtons.SEARCH, AppProjectController.ProjectButtons.SORT)
        fun newInstance(placement: BaseController.ControllerPlacement): ProjectFragment {
            val fragment = ProjectFragment()
            val arguments = Bundle()
            // PROJECTS_IN_ACTIVITY opens in NORMAL mode. Any other placement opens in DRAWER mode.
            val fragmentOpeningMode = if (placement === BaseController.ControllerPlacement.PROJECTS_IN_ACTIVITY) FragmentOpeningMode.NORMAL else FragmentOpeningMode.DRAWER
            BaseFragment.putArguments(arguments, fragmentOpeningMode, placement)
            fragment.arguments = arguments
            return fragment
        }
    }
}
