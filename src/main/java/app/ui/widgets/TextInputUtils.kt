package app.ui.widgets

import android.content.Context
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.ui.util.AnimationMode
import app.ui.util.TransitionType
import app.ui.util.TalrerelAnimator as ViewTransitionAnimator
import app.ui.util.ViewUtils
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelAutoCompleteEditText
import com.talrerel.osmose.android.util.views.TalrerelEditText

object TextInputUtils {
    class KeyboardDismissEditorListener(private val target: EditText) : TextView.OnEditorActionListener {
        /**
         * IME_NULL covers the Enter key on hardware keyboards as well as the Done action; both
         * hide the keyboard and drop focus.
         */
        override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean =
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    ViewUtils.hideKeyboard(textView)
                    target.clearFocus()
                    true
                } else {
                    false
                }
    }

    /**
     * Icons animate only when both are present; the external listeners are always called
     * afterwards in array order.
     */
    class FocusAnimationListener(private val editIcon: View?,
                                 private val validateIcon: View?,
                                 private val externalListeners: Array<out View.OnFocusChangeListener>) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (editIcon != null && validateIcon != null) {
                updateEditValidateIcons(editIcon, validateIcon, hasFocus, AnimationMode.ANIMATE)
            }
            for (listener: View.OnFocusChangeListener in externalListeners) {
                listener.onFocusChange(v, hasFocus)
            }
        }
    }

    /**
     * Listener that handles the action bound to the icons in the TextInputs.
     */
    class InputFocusClickListener(private val index: Int, private val target: EditText) : View.OnClickListener {
        override fun onClick(v: View) {
            // Index 0 is the edit icon, which focuses and opens the keyboard; 1 is the validate
            // icon, which closes it; any other index throws.
            when (index) {
                0 -> {
                    target.requestFocus()
                    val imm: InputMethodManager = target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
                }
                1 -> {
                    ViewUtils.hideKeyboard(v)
                    target.clearFocus()
                }
                else -> throw NullPointerException()
            }
        }
    }

    class TextInputView {
        lateinit var parent: View
        lateinit var input: EditText
        lateinit var inputLayout: TextInputLayout
    }

    /**
     * The different kind of inputs we handle.
     */
    enum class TextInputType {
        AUTOCOMPLETE_TEXT, NUMBER, TEXT
    }

    /**
     * Create an autocomplete TextInput.
     *
     * @param viewGroup         ViewGroup to which this view will be attached.
     * @param hint              A String as text hint.
     * @param recycledViews     A Set of Views that can be recycled.
     * @param externalListeners Optional OnFocusChangeListener that will be added to the View.
     * @return The generated TextInputView.
     */
    fun generateAutocompleteInputView(viewGroup: ViewGroup, hint: String, recycledViews: MutableSet<View>?,
                                      vararg externalListeners: View.OnFocusChangeListener):
            TextInputView = generateInputViewInternal(viewGroup, hint, true, TextInputType.AUTOCOMPLETE_TEXT, recycledViews, *externalListeners)

    /**
     * Create a customized TextInput.
     *
     * @param viewGroup         ViewGroup to which this view will be attached.
     * @param hint              A String as text hint.
     * @param hasIcons          True if this TextInput should have icons at the right =>
     * one icon gives the focus to the input and another clears the focus.
     * @param inputType         The type of Text input we create.
     * @param recycledViews     A Set of Views that can be recycled.
     * @param externalListeners Optional OnFocusChangeListener that will be added to the EditText.
     * @return The generated TextInputView.
     */
    fun generateInputViewInternal(viewGroup: ViewGroup, hint: String, hasIcons: Boolean,
                                  inputType: TextInputType?,
                                  recycledViews: MutableSet<View>?,
                                  vararg externalListeners: View.OnFocusChangeListener
    ): TextInputView {
        val generatedView = TextInputView()
        // Tag combines type name and icon flag, e.g. "NUMBER" + true gives "NUMBERtrue", so a
        // recycled view only matches the same type and icon setup.
        val wantedTag: String = inputType!!.name + hasIcons

        // Let's try to recycle a view in the future unwanted views list.
        var inflatedViewObject = recycledViews?.mapNotNull {
            if (wantedTag == it.getTag(R.id.text_inputs_tag_key)) {
                it
            } else {
                null
            }
        }?.firstOrNull()
        if (inflatedViewObject != null) {
            // Removed from the pool so the same view cannot be handed out twice.
            recycledViews?.remove(inflatedViewObject)
        }

        @LayoutRes val layout = R.layout.item_input
        val isNewView: Boolean = inflatedViewObject == null
        if (isNewView) {
            inflatedViewObject = LayoutInflater.from(viewGroup.context).inflate(layout, viewGroup, false)
        }
        generatedView.parent = inflatedViewObject!!
        generatedView.inputLayout = inflatedViewObject.findViewById(R.id.item_input_inputlayout)!!
        // A recycled view already holds its typed EditText under text_inputs_input, so it is
        // looked up instead of created.
        if (!isNewView) {
            generatedView.input = inflatedViewObject.findViewById<View>(R.id.text_inputs_input) as EditText
        } else {
            val context: Context = generatedView.inputLayout.context
            // A null inputType never gets here because the tag line above already asserts it
            // non-null.
            when (inputType) {
                TextInputType.AUTOCOMPLETE_TEXT -> {
                    generatedView.input = TalrerelAutoCompleteEditText(context)
                }
                TextInputType.NUMBER -> {
                    generatedView.input = DecimalEditText(context)
                }
                TextInputType.TEXT -> {
                    generatedView.input = TalrerelEditText(context)
                }
                else -> throw IllegalArgumentException("Unsupported input type : $inputType")
            }
            // This id is what lets a later recycle find the input again.
            generatedView.input.id = R.id.text_inputs_input
            generatedView.inputLayout.addView(generatedView.input)
        }
        // We add a Tag to the parent view to be able to detect it when recycling the views.
        inflatedViewObject.setTag(R.id.text_inputs_tag_key, wantedTag)
        generatedView.input.imeOptions = EditorInfo.IME_ACTION_DONE
        generatedView.input.setSelectAllOnFocus(true)
        // Numbers allow decimals; other types turn off suggestions and use the visible-password
        // variation, which keeps the keyboard from offering suggestions.
        generatedView.input.inputType = if (inputType === TextInputType.NUMBER)
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        else InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        generatedView.input.maxLines = 1
        // The hint is set with hinting on and the previous enabled state is then restored, so the
        // layout's own setting is kept.
        val wasEnabled: Boolean = generatedView.inputLayout.isHintEnabled
        generatedView.inputLayout.isHintEnabled = true
        generatedView.inputLayout.hint = hint
        generatedView.inputLayout.isHintEnabled = wasEnabled
        var editIcon: View? = null
        var validateIcon: View? = null

        if (hasIcons) {
            editIcon = inflatedViewObject.findViewById(R.id.item_input_icon_edit)
            validateIcon = inflatedViewObject.findViewById(R.id.item_input_icon_validate)
        } else {
            // Without icons the icon container is removed from the item, so a view with hasIcons
            // false cannot be reused as one with icons, which the tag also ensures.
            val iconsContainer: View? = inflatedViewObject.findViewById(R.id.item_input_icons)
            val parentView: View = inflatedViewObject
            (parentView as ViewGroup).removeView(iconsContainer)
        }
        linkEditTextToIcons(generatedView.input, editIcon, validateIcon, *externalListeners)
        return generatedView
    }

    /**
     * Add a few Listeners to the EditText to do stuff.
     *
     * @param input             The EditText to modify.
     * @param editIcon          The view containing the Edit icon.
     * @param validateIcon      The view containing the Validate icon.
     * @param externalListeners Optional OnFocusChangeListener that will be added to the EditText.
     */
    fun linkEditTextToIcons(input: EditText,
                            editIcon: View?,
                            validateIcon: View?,
                            vararg externalListeners: View.OnFocusChangeListener) {
        // Don't forget to dismiss the keyboard on done press and clear edittext's focus.
        input.setOnEditorActionListener(KeyboardDismissEditorListener(input))

        // Animate icons on focus change between -> edit/validate
        input.onFocusChangeListener = FocusAnimationListener(editIcon, validateIcon, externalListeners)

        // Icons start in the state that matches the current focus with no animation; later focus
        // changes animate.
        if (editIcon != null && validateIcon != null) {
            updateEditValidateIcons(editIcon, validateIcon, input.hasFocus(), AnimationMode.INSTANT)
            editIcon.setOnClickListener(InputFocusClickListener(0, input))
            validateIcon.setOnClickListener(InputFocusClickListener(1, input))
        }
    }

    /**
     * With focus the edit icon fades out and validate fades in; without focus it is the reverse.
     */
    fun updateEditValidateIcons(edit: View, validate: View, hasFocus: Boolean,
                                animationType: AnimationMode?) {
        val editIconAnim = ViewTransitionAnimator.create(
                edit,
                if (hasFocus) TransitionType.ALPHA_OUT else TransitionType.ALPHA_IN)
        // Throws if animationType is null or create returns null.
        editIconAnim!!.animMode = animationType!!
        editIconAnim.start()
        val validateIconAnim = ViewTransitionAnimator.create(
                validate,
                if (hasFocus) TransitionType.ALPHA_IN else TransitionType.ALPHA_OUT)
        validateIconAnim!!.animMode = animationType
        validateIconAnim.start()
    }
}
