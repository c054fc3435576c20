package app.ui.util

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.configurator.state.ProjectDraft
import app.cache.SubscriptionRegistry
import app.preferences2.AppPreferences
import app.ui.contracts.CatalogView
import app.ui.widgets.TextInputUtils
import app.util.Pair2
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.osmose.core.model.objects.runtime.Project

object ProjectHelper {

    /**
     * Adds the name input, then the customer and login inputs only when the customer field is
     * enabled by the boolean resource, registering each created input in the given map.
     */
    fun initInputs(
        project: Project,
        inputs: MutableMap<ProjectInputs?, EditText?>,
        container: ViewGroup,
        forCreation: Boolean,
        vararg externalListeners: View.OnFocusChangeListener?
    ) {
        val enableCustomer = container.resources.getBoolean(R.bool.enable_project_customer_field)
        initTextInput(ProjectInputs.NAME, project, inputs, container, forCreation, *externalListeners)
        if (enableCustomer) {
            // The name is no longer the last field when customer and login follow, so the keyboard
            // action moves focus on instead of finishing.
            inputs[ProjectInputs.NAME]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        if (enableCustomer) {
            initTextInput(ProjectInputs.CUSTOMER, project, inputs, container, forCreation, *externalListeners)
            inputs[ProjectInputs.CUSTOMER]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
            // Login is the last input and keeps its default keyboard action.
            initTextInput(ProjectInputs.LOGIN, project, inputs, container, forCreation, *externalListeners)
        }
    }

    /**
     * Inits the text input of the given type, filled with the project's value or tag if available.
     * @param input the input type
     * @param project       the project
     * @param container     the container
     * @param listeners     the focus listeners
     * @param inputs        the map in which the created input is registered
     * @param forCreation   whether the stored login fills the login input when the project has no login tag
     */
    private fun initTextInput(
        input: ProjectInputs,
        project: Project,
        inputs: MutableMap<ProjectInputs?, EditText?>,
        container: ViewGroup,
        forCreation: Boolean,
        vararg listeners: View.OnFocusChangeListener?
    ) {
        val hint: Int
        val valueToFill: String
        when (input) {
            ProjectInputs.NAME -> {
                hint = R.string.name
                valueToFill = project.name()
            }
            ProjectInputs.CUSTOMER -> {
                hint = R.string.customer
                val tag: Optional<LocalTag> = project.firstTagOfCategory(ProjectTagCategory.CUSTOMER_NAME)
                valueToFill = if (tag.isPresent) tag.get().name() else ""
            }
            ProjectInputs.LOGIN -> {
                hint = R.string.seller
                val loginTag: Optional<LocalTag> = project.firstTagOfCategory(ProjectTagCategory.USER_LOGIN)
                // A login tag on the project wins; the stored login fills the field only for a new
                // project, so an existing project without that tag shows an empty field.
                valueToFill = if (loginTag.isPresent) loginTag.get().name() else if (forCreation) AppPreferences.login.or("") else ""
            }
            else -> throw IllegalArgumentException(
                "Unsuported input type : $input"
            )
        }
        val autoCompleteTextInput: TextInputUtils.TextInputView = TextInputUtils.generateAutocompleteInputView(
            container, AppUtils.getString(container.context, hint), null,
            *listeners.filterNotNull().toTypedArray()
        )
        if (input == ProjectInputs.LOGIN) {
            // This sets the text class with the email address variation.
            autoCompleteTextInput.input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        }
        autoCompleteTextInput.input.setText(valueToFill)
        //Restrict input to a 50 length
        autoCompleteTextInput.input.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(50)))
        //Register the input as editable
        inputs.put(input, autoCompleteTextInput.input)
        //Finally add the view to the container
        container.addView(autoCompleteTextInput.parent)
    }

    /**
     * Inits suggestions for inputs
     * @param subscriptions the registry we can add this subscription to
     * @param context the context we need to run the tasks
     * @param inputProject the associated project
     * @param inputs the inputs for which we want suggestions
     * @param baseController the baseController given to the suggestions task
     */
    fun initSuggestions(
        subscriptions: SubscriptionRegistry,
        context: Context,
        inputProject: Project,
        inputs: Map<ProjectInputs?, EditText?>,
        baseController: CatalogView
    ) {
        // Never absent here, since the project is required.
        val projectOptional: Optional<Project> = Optional.of(inputProject)
        val task = ProjectLoader(projectOptional, context, inputs, baseController)
        // Registered under a fixed key, so the registry holds the suggestions task against
        // TAGS_SUGGESTIONS.
        subscriptions.add(ProjectSubscriptions.TAGS_SUGGESTIONS, task)
    }

    /**
     * Loads the creation info from the project, then applies the typed name and the tags from the typed inputs
     * @param creationInfo the dto we need to update
     * @param project the project from which we load infos (tags) when available
     * @param inputs the map of inputs that should exist in the view
     */
    fun initProjectInfoFrom(
        creationInfo: ProjectDraft, project: Project,
        inputs: Map<ProjectInputs?, EditText?>
    ) {
        // Loading first means the typed values below override what the project holds rather than
        // the reverse.
        creationInfo.loadFrom(project)
        for ((value, editText) in inputs) {
            when (value) {
                ProjectInputs.NAME -> {
                    val name: String = editText!!.getText().toString()
                    // Only a changed name marks the draft as new; an unchanged name keeps whatever
                    // flag loading set.
                    if (creationInfo.name != name) {
                        creationInfo.name = name
                        creationInfo.isNew = true
                    }
                }
                else -> {}
            }
        }

        //Then we check for entered tags (as long as they are new we consider the project has changed)
        val customerInfo: Pair2<Boolean, Optional<LocalTag>> =
            retrieveTag(inputs, ProjectInputs.CUSTOMER, ProjectTagCategory.CUSTOMER_NAME, project)
        creationInfo.customerTag = customerInfo.second.orNull()
        // Flags are OR-ed so one changed field is enough and a later unchanged field cannot clear
        // an earlier change.
        creationInfo.isNew = customerInfo.first || creationInfo.isNew
        val loginInfo: Pair2<Boolean, Optional<LocalTag>> =
            retrieveTag(inputs, ProjectInputs.LOGIN, ProjectTagCategory.USER_LOGIN, project)
        creationInfo.userTag = loginInfo.second.orNull()
        creationInfo.isNew = loginInfo.first || creationInfo.isNew
    }

    /**
     * Writes the typed value back to the project only when it differs from the project's current
     * tag; NAME and TAGS are rejected.
     */
    fun retrieveAndSetTag(
        inputs: Map<ProjectInputs?, EditText?>,
        input: ProjectInputs,
        project: Project
    ) {
        val category: ProjectTagCategory
        category = when (input) {
            ProjectInputs.CUSTOMER -> ProjectTagCategory.CUSTOMER_NAME
            ProjectInputs.LOGIN -> ProjectTagCategory.USER_LOGIN
            else -> throw IllegalArgumentException("Unsuported project input : $input")
        }
        val info: Pair2<Boolean, Optional<LocalTag>> = retrieveTag(inputs, input, category, project)
        if (info.first) {
            // The entered value may be absent, which replaces the category's tag with none when
            // the field was cleared.
            project.replaceUniqueTagOfCategory(info.second, category)
        }
    }

    /**
     * Gets the tag out of the corresponding input if there's an input
     * @param inputs the inputs to exist in the view
     * @param input the input for which we want to get the newly typed value
     * @param category the category of the corresponding tag
     * @param project the project
     * @return a pair containing a boolean indicating wether the tag has changed and the tag
     */
    fun retrieveTag(
        inputs: Map<ProjectInputs?, EditText?>,
        input: ProjectInputs?,
        category: ProjectTagCategory,
        project: Project
    ): Pair2<Boolean, Optional<LocalTag>> {
        val tag: Pair2<Boolean, Optional<LocalTag>>
        // Without an input the project's tag is returned unchanged and reported as not changed.
        val inputView: EditText = inputs[input] ?: //There is no input for this tag category. We can just take what's set in the project without allowing user to change something
        return Pair2(
                false,
                project.firstTagOfCategory(category)
            )

        //If there is an input, compare its value with the project's tag of the category
        val newValue: String = inputView.getText().toString()
        val firstTag: Optional<LocalTag> = project.firstTagOfCategory(category)
        val valueEntered: Optional<LocalTag>
        // An empty field means no tag; the value is not trimmed, so a field holding only spaces
        // becomes a tag.
        valueEntered = if (newValue.isEmpty()) {
            //User entered no value
            Optional.absent()
        } else {
            //A tag has been entered. We check if it's the same as the one saved and if not we create a tag in the category
            if (firstTag.isPresent() && (firstTag.get().name() == newValue)) {
                // Reusing the saved tag instead of a new LocalTag with the same name lets the
                // equality check below report no change.
                firstTag
            } else {
                // A newly typed value always produces a fresh tag in the category, with the
                // category's database value.
                Optional.of(
                    LocalTag(
                        newValue,
                        category.dbValue
                    )
                )
            }
        }

        //We compare the old saved value with the new one
        tag = Pair2(!(firstTag == valueEntered), valueEntered)
        // First is true when the entered tag differs from the saved one, e.g. saved "A" and field
        // cleared gives (true, absent); nothing saved and empty field gives (false, absent).
        return tag
    }

    enum class ProjectSubscriptions {
        TAGS_SUGGESTIONS
    }

    enum class ProjectInputs {
        CUSTOMER, LOGIN, NAME, TAGS
    }
}
