/*
 * Shows one project's details: its main photo, its input fields, delete and 3D-view buttons and,
 * when the tags flag is set, a list of custom tags. The project is looked up lazily from the
 * projects data layer by the key that newInstance puts into the arguments. onAttach picks the
 * controller from the opening mode, registers the fragment as its listener and starts it if
 * needed; onDetach undoes this. onCreateView fills the view content. Back presses save through
 * ProjectSaveFunction, and deletion callbacks ask the controller to reload projects.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import app.fields.switches.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.ProjectListListener
import app.fields.switches.BaseController
import app.configuration2.ProjectData
import app.datalayer.DataLayer
import app.projects.details.AddTagClickListener
import app.projects.details.ProjectSaveFunction
import app.projects.details.TagRemoveClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.maga.R
import app.ui.util.TalrerelAnimator
import app.ui.util.ProjectHelper
import app.ui.util.ProjectLoader
import app.ui.util.ResourceUtils
import app.ui.util.TransitionType
import app.ui.widgets.ButtonsUtils
import app.ui.widgets.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageView
import app.ui.widgets.TextInputUtils
import app.datalayer.AppSession
import app.util.PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project

class ProjectDetailsFragment :
    BaseFragment<ProjectDetailsFragment.ProjectDetailsView>(),
    ProjectListListener {

    /**
     * Resolved on first access. It needs the arguments to hold "PROJECT_KEY", as newInstance sets;
     * the two !! throw if the arguments are missing or if the lookup returns null.
     */
    internal val project: Project by lazy {
        (AppSession.dataLayer().dataFor(DataLayer.DataLayerType.PROJECTS) as ProjectData)
            .getFilledProjectNow(arguments!!.getLong("PROJECT_KEY"))!!
    }
    /**
     * Set in onAttach and cleared in onDetach, so the button handlers and listener callbacks that
     * use it with !! must only run while the fragment is attached.
     */
    internal var controller: AppProjectController? = null

    companion object {
        /**
         * Built once and shared by every instance: it shows a placeholder while loading and an
         * error drawable on failure, with no animation and a size scaled by
         * ResourceUtils.lowHeapMultiplier.
         */
        private val glideOptions: RequestOptions = AppUtils.requestOptionsOf(PhotoStyle.FIT_CENTER)
            .sizeMultiplier(ResourceUtils.lowHeapMultiplier)
            .dontAnimate()
            .placeholder(R.drawable.placeholder_no_photo)
            .error(R.drawable.placeholder_photo_error)

        fun newInstance(
            targetedController: BaseController.ControllerPlacement,
            projectKey: Long
        ): ProjectDetailsFragment {
            val fragment = ProjectDetailsFragment()
            val args = Bundle()
            // Only PROJECTS_IN_ACTIVITY maps to NORMAL; every other placement maps to DRAWER, so,
            // for example, PROJECTS_IN_DRAWER opens in DRAWER mode.
            BaseFragment.putArguments(
                args,
                if (targetedController === BaseController.ControllerPlacement.PROJECTS_IN_ACTIVITY)
                    BaseFragment.FragmentOpeningMode.NORMAL
                else
                    BaseFragment.FragmentOpeningMode.DRAWER,
                targetedController
            )
            args.putLong("PROJECT_KEY", projectKey)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This reverses the mapping in newInstance: DRAWER picks PROJECTS_IN_DRAWER and any other
        // mode picks PROJECTS_IN_ACTIVITY, so the controller depends only on the opening mode.
        controller = baseController.getController(
            if (openingMode === FragmentOpeningMode.DRAWER)
                BaseController.ControllerPlacement.PROJECTS_IN_DRAWER
            else
                BaseController.ControllerPlacement.PROJECTS_IN_ACTIVITY
        ) as AppProjectController
        if (controller == null) {
            throw ClassCastException(activity!!.localClassName + " must implement AppProjectController")
        }
        controller!!.attachListener(this)
        // initController runs only while isReady is false, so attaching again to a ready
        // controller does not start it a second time.
        if (!controller!!.isReady) {
            controller!!.initController(openingMode)
        }
    }

    override fun createViewInternal(root: View): ProjectDetailsView = ProjectDetailsView(root)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_project_details, container, false)
        // This is called before the block below, which reads the view content's fields.
        initViewContent(root, savedInstanceState)
        withViewSafe {
            // The order of the addView calls sets the on-screen order: delete first, then display
            // in 3D.
            buttonsContainer.addView(
                ButtonsUtils.generateButton(
                    inflater, buttonsContainer, AppUtils.getString(this, R.string.delete),
                    R.drawable.ic_delete, { controller!!.onProjectDeleteClicked(project, 0) }
                ).view
            )
            buttonsContainer.addView(
                ButtonsUtils.generateButton(
                    inflater, buttonsContainer, AppUtils.getString(this, R.string.display_in_3d),
                    R.drawable.ic_visualization,
                    { controller!!.onProjectVisualizeClicked(project, 0) }
                ).view
            )
            // Extra top padding is added only in NORMAL mode. For example, a padding of 16 px and
            // a row count of 2 give 18 px; in DRAWER mode the padding stays 16 px.
            val mainContainerTopPadding = mainContainer.paddingTop.let {
                if (this@ProjectDetailsFragment.openingMode === FragmentOpeningMode.NORMAL)
                    it + baseController.getRowCount()
                else
                    it
            }
            mainContainer.setPadding(
                mainContainer.paddingLeft,
                mainContainerTopPadding, mainContainer.paddingRight,
                mainContainer.paddingBottom
            )
            ProjectHelper.initInputs(
                project, editTexts, detailsContainer, false
            )
            // With a main photo, Glide first shows a thumbnail at 0.1 of the full size and then
            // the full image with the shared options. Without one, the placeholder is set directly
            // and Glide is not used.
            if (project.mainPhoto().isPresent)
                photo.set(
                    Glide.with(this@ProjectDetailsFragment)
                        .load(project.mainPhoto().get())
                        .apply(glideOptions)
                        .thumbnail(0.1F)
                )
            else
                photo.setImageResource(R.drawable.placeholder_no_photo)
            // The receiver is the flag itself: false hides the tags layout with GONE, so it takes
            // no space, and no tag views are built.
            with(resources.getBoolean(R.bool.enable_project_tags)) {
                tagsLayout.visibility = if (!this) View.GONE else View.VISIBLE
                if (this)
                    createTagsView(inflater)
            }
            // The loader is stored under the TAGS_SUGGESTIONS key. It is created after the tag
            // input, if any, has been put into editTexts.
            subscriptions.add(
                ProjectHelper.ProjectSubscriptions.TAGS_SUGGESTIONS,
                ProjectLoader(
                    Optional.of(project), context, editTexts, baseController
                )
            )
        }
        return root
    }

    override fun onDetach() {
        // The listener is removed and the reference is cleared before super.onDetach. Until the
        // next onAttach, the !! uses of controller would throw.
        controller!!.detachListener(this)
        controller = null
        super.onDetach()
    }

    private fun createTagsView(inflater: LayoutInflater) {
        withViewSafe {
            // The add row goes in first at index 0. Each stored tag is then inserted at index 1,
            // directly below it, so tags appear in reverse order: tags A, B give add row, B, A.
            val addTagLayout = inflater.inflate(
                R.layout.item_tag_add, tagsContainer, false
            )
            val tagAddingInput = addTagLayout.findViewById<ViewGroup>(R.id.item_tag_add_input_container)!!
            val input = TextInputUtils.generateInputViewInternal(
                tagAddingInput,
                AppUtils.getString(this, R.string.keyword), false,
                TextInputUtils.TextInputType.AUTOCOMPLETE_TEXT, null
            )
            // The autocomplete input is stored under TAGS so that code reading editTexts can reach
            // the tag field.
            editTexts[ProjectHelper.ProjectInputs.TAGS] = input.input
            tagAddingInput.addView(input.parent)
            addTagLayout.findViewById<View>(R.id.item_tag_add)!!
                .setOnClickListener(
                    AddTagClickListener(this@ProjectDetailsFragment, this@withViewSafe, input)
                )
            tagsContainer.addView(addTagLayout)
            for (tag in project.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM)) {
                addTagView(inflater, tag)
            }
        }
    }

    /**
     * Each row's delete listener gets the tag, the view content and the row itself. Insertion at
     * index 1 keeps the add row on top, and the height-expand animation runs for every row,
     * including those built at creation.
     */
    fun addTagView(inflater: LayoutInflater, tag: LocalTag) {
        withViewSafe {
            val view = inflater.inflate(R.layout.item_tag, tagsContainer, false)
            val name = view.findViewById<TextView>(R.id.item_tag_name)!!
            val delete = view.findViewById<View>(R.id.item_tag_delete)!!
            name.text = tag.name()
            delete.setOnClickListener(
                TagRemoveClickListener(this@ProjectDetailsFragment, tag, this@withViewSafe, view)
            )
            tagsContainer.addView(view, 1)
            TalrerelAnimator.create(view, TransitionType.EXPAND_HEIGHT).start()
        }
    }

    /**
     * Saving goes through ProjectSaveFunction with the view content. The method always returns
     * false, whatever the save does.
     */
    override fun onBackPressed(): Boolean {
        withViewSafe { ProjectSaveFunction(this@ProjectDetailsFragment).invoke(it) }
        return false
    }

    /**
     * This does the same as onBackPressed for the drawer case.
     */
    override fun onBackPressedInDrawer(): Boolean {
        withViewSafe { ProjectSaveFunction(this@ProjectDetailsFragment).invoke(it) }
        return false
    }

    /**
     * Any deletion, of one project or all of them, leads to the same reload request with false.
     */
    override fun onAllProjectsDeleted() {
        controller!!.requestProjectLoad(false)
    }

    override fun onProjectDeleted(deletedProject: Project) {
        controller!!.requestProjectLoad(false)
    }

    override fun onProjectListReady(forSearch: Boolean) {
    }

    class ProjectDetailsView(root: View) : FragmentViewContent(root) {

        /**
         * Each lookup runs on first access. The !! throws if the inflated layout lacks that id.
         */
        internal val mainContainer by lazy { findView<View>(R.id.fragment_project_details_main_container)!! }
        internal val photo by lazy { findView<TalrerelImageView>(R.id.fragment_project_details_photo)!! }
        internal val detailsContainer by lazy {
            findView<ViewGroup>(R.id.fragment_project_details_input_container)!! }
        internal val buttonsContainer by lazy {
            findView<ViewGroup>(R.id.fragment_project_details_buttons_container)!! }
        internal val tagsContainer by lazy {
            findView<ViewGroup>(R.id.fragment_project_details_tags_container)!! }
        internal val tagsLayout by lazy { findView<View>(R.id.fragment_project_details_tags_layout)!! }
        internal val editTexts: HashMap<ProjectHelper.ProjectInputs?, EditText?> = HashMap()

        override fun onStart3() {
            // Empties the input map. createTagsView puts the TAGS entry back when the view is
            // built.
            editTexts.clear()
        }

        override fun onRestoreState(state: Bundle?) {
        }

    }

}
