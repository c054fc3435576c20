/*
 * Builds a quote request form inside a dialog, fills each input from saved app parameters, and on
 * confirm validates every shown field, stores the entries back as parameters and hands them to a
 * listener. configureDialog adds each section that a boolean resource enables to a scrolling
 * vertical container through QuoteFormView, which records each input in a map keyed by
 * SenderFormField. checkAndSaveFields then walks the enum, checks only fields present in those
 * maps, and calls onStoreFormValidated only when every checked field passed. Section title colors
 * come from a palette index shared by all instances, which configureDialog resets before building.
 * onDestroyView empties the maps and drops the view.
 */
package app.android.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.ui.listeners.OnPhoneAndStoreValidatedListener
import app.ui.util.ResourceUtils
import app.ui.widgets.BaseScreen
import app.preferences2.AppPreferences
import app.util.AppUtils
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TalrerelEditText
import com.talrerel.osmose.core.model.enums.cart.SenderFormCategory
import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashMap

class QuoteFormDialog : AbstractDialog() {
  /**
   * Set at the end of configureDialog and cleared in onDestroyView; while it is null,
   * checkAndSaveFields returns false without checking anything.
   */
  private var quoteFormView: QuoteFormView? = null
  var resultListener: OnPhoneAndStoreValidatedListener? = null
  /**
   * Store addresses from R.array.store_mail_address, filled in configureDialog. Index i matches
   * spinner position i + 1, because the spinner's position 0 is a placeholder.
   */
  private val emailAddresses: MutableList<String> = ArrayList()

  override fun clearListeners() {
    super.clearListeners()
    resultListener = null
  }

  override fun forceDismissOnBackPress(): Boolean {
    return true
  }

  @SuppressLint("InflateParams")
  override fun configureDialog(builder: AlertDialog.Builder) {
    isCancelable = false
    val inflater = LayoutInflater.from(activity)
    val scrollView = ScrollView(context)
    val container = LinearLayout(context)
    container.orientation = LinearLayout.VERTICAL
    // The container goes inside a ScrollView so a long form stays reachable on small screens;
    // ScrollView takes a single child, so all sections go into the container.
    scrollView.addView(
      container,
      ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      )
    )
    val contentView = QuoteFormView(scrollView, container)
    // colorIndex lives in the companion object and outlives each dialog, so it is reset here to
    // make the first section always take the first palette color.
    QuoteFormView.resetColors()
    // Collects the text inputs in screen order for the keyboard chaining below; the store spinner
    // is never added.
    val fields = ArrayList<EditText>()
    val storeMailAddresses = resources.getStringArray(R.array.store_mail_address)
    emailAddresses.addAll(listOf(*storeMailAddresses))
    // The store section is only built when the address array has entries; otherwise STORE never
    // enters the spinners map and is skipped on validation.
    if (emailAddresses.isNotEmpty()) {
      val title: View = contentView.addSection(
        inflater,
        R.layout.dialog_quote_form_store_chooser,
        R.id.fragment_store_form_title_store_chooser,
        R.string.choose_store
      )
      // addSection returns the container rather than the section (see addSection), so this lookup
      // searches the whole form by ID.
      val selectorFakeLayout = title
        .findViewById<Spinner>(R.id.fragment_store_form_store_chooser)!!
      contentView.addInput(SenderFormField.STORE, selectorFakeLayout)
      // The placeholder goes first and the store names follow, so spinner position p selects
      // emailAddresses[p - 1]; for example, position 2 gives the second address.
      val choices = mutableListOf(
        AppUtils.getString(contentView.context, R.string.sentence_warning_empty_store)
      )
      val storeMailNames = contentView.resources.getStringArray(R.array.store_names)
      choices.addAll(listOf(*storeMailNames))
      val adapter = ArrayAdapter<String>(
        contentView.context, android.R.layout.simple_spinner_item
      )
      adapter.addAll(choices)
      adapter.setDropDownViewResource(
        android.R.layout.simple_spinner_dropdown_item
      )
      selectorFakeLayout.adapter = adapter
      val preferenceKey = getPreferenceKey(SenderFormField.STORE)
      var lastPosition = 0
      if (preferenceKey != null) {
        lastPosition = AppPreferences
          .getIntAppParameter(contentView.context, preferenceKey)
      }
      // A saved position beyond the current list falls back to the placeholder. For example, a
      // saved 7 with four choices (placeholder plus three stores) gives 0.
      val position = if (lastPosition >= choices.size) 0 else lastPosition
      selectorFakeLayout.setSelection(position)
    }
    if (resources.getBoolean(R.bool.quote_form_project_name_display)) {
      val section = contentView.addSection(
        inflater, R.layout.dialog_quote_form_project_name,
        R.id.fragment_store_form_title_project_name, R.string.project
      ).findViewById<EditText>(R.id.fragment_store_form_project_name)!!
      contentView.addInput(SenderFormField.PROJECT_NAME, section)
      val preferenceKey = getPreferenceKey(SenderFormField.PROJECT_NAME)
      if (preferenceKey != null) {
        section.setText(
          AppPreferences.getStringAppParameter(
            contentView.context, preferenceKey
          )
        )
      }
      fields.add(section)
    }
    if (resources.getBoolean(R.bool.quote_form_room_display)) {
      val section = contentView.addSection(
        inflater, R.layout.dialog_quote_form_room,
        R.id.fragment_store_form_title_room_surface, R.string.room_surface
      ).findViewById<DecimalEditText>(R.id.fragment_store_form_room_surface)!!
      contentView.addInput(SenderFormField.ROOM_SURFACE, section)
      val preferenceKey = getPreferenceKey(SenderFormField.ROOM_SURFACE)
      if (preferenceKey != null) {
        // The saved float passes through its string form, so 12.5f becomes BigDecimal 12.5 rather
        // than the float's exact binary expansion.
        section.value =
          BigDecimal(
            AppPreferences.getFloatAppParameter(
              contentView.context, preferenceKey
            ).toString()
          )
      }
      fields.add(section)
    }
    // The name section holds two inputs, first and last name, each registered, restored and added
    // to the chain in turn.
    if (resources.getBoolean(R.bool.quote_form_name_display)) {
      val nameFragmentView = contentView.addSection(
        inflater, R.layout.dialog_quote_form_name,
        R.id.fragment_store_form_title_name, R.string.name
      )
      var section = nameFragmentView.findViewById<EditText>(
        R.id.fragment_store_form_first_name
      )!!
      contentView.addInput(SenderFormField.FIRST_NAME, section)
      var preferenceKey = getPreferenceKey(SenderFormField.FIRST_NAME)
      if (preferenceKey != null) {
        section.setText(
          AppPreferences.getStringAppParameter(
            contentView.context, preferenceKey
          )
        )
      }
      fields.add(section)
      section = nameFragmentView.findViewById<EditText>(R.id.fragment_store_form_last_name)!!
      contentView.addInput(SenderFormField.LAST_NAME, section)
      preferenceKey = getPreferenceKey(SenderFormField.LAST_NAME)
      if (preferenceKey != null) {
        section.setText(
          AppPreferences.getStringAppParameter(
            contentView.context, preferenceKey
          )
        )
      }
      fields.add(section)
    }
    if (resources.getBoolean(R.bool.quote_form_email_display)) {
      val section = contentView.addSection(
        inflater, R.layout.dialog_quote_form_email,
        R.id.fragment_store_form_title_email, R.string.email
      ).findViewById<EditText>(R.id.fragment_store_form_email)!!
      contentView.addInput(SenderFormField.EMAIL, section)
      val preferenceKey = getPreferenceKey(SenderFormField.EMAIL)
      if (preferenceKey != null) {
        section.setText(
          AppPreferences.getStringAppParameter(
            contentView.context, preferenceKey
          )
        )
      }
      fields.add(section)
    }
    if (resources.getBoolean(R.bool.quote_form_phone_number_display)) {
      val section = contentView.addSection(
        inflater, R.layout.dialog_quote_form_phone,
        R.id.fragment_store_form_title_phone, R.string.phone_number
      ).findViewById<EditText>(R.id.fragment_store_form_phone)!!
      contentView.addInput(SenderFormField.PHONE, section)
      val preferenceKey = getPreferenceKey(SenderFormField.PHONE)
      if (preferenceKey != null) {
        section.setText(
          AppPreferences.getStringAppParameter(
            contentView.context, preferenceKey
          )
        )
      }
      fields.add(section)
    }
    // The address section holds three inputs, street, zip code and city, in that chain order.
    if (resources.getBoolean(R.bool.quote_form_address_display)) {
      val addressFragmentView = contentView.addSection(
        inflater, R.layout.dialog_quote_form_address,
        R.id.fragment_store_form_title_address, R.string.address
      )
      var section = addressFragmentView.findViewById<EditText>(
        R.id.fragment_store_form_address_street
      )!!
      contentView.addInput(SenderFormField.STREET, section)
      var preferenceKey = getPreferenceKey(SenderFormField.STREET)
      if (preferenceKey != null) {
        section.setText(
          AppPreferences.getStringAppParameter(
            contentView.context, preferenceKey
          )
        )
      }
      fields.add(section)
      section = addressFragmentView.findViewById<EditText>(R.id.fragment_store_form_address_zipcode)!!
      contentView.addInput(SenderFormField.ZIPCODE, section)
      preferenceKey = getPreferenceKey(SenderFormField.ZIPCODE)
      if (preferenceKey != null) {
        section.setText(
          AppPreferences.getStringAppParameter(
            contentView.context, preferenceKey
          )
        )
      }
      fields.add(section)
      section = addressFragmentView.findViewById<EditText>(R.id.fragment_store_form_address_city)!!
      contentView.addInput(SenderFormField.CITY, section)
      preferenceKey = getPreferenceKey(SenderFormField.CITY)
      if (preferenceKey != null) {
        section.setText(
          AppPreferences.getStringAppParameter(
            contentView.context, preferenceKey
          )
        )
      }
      fields.add(section)
    }
    if (resources.getBoolean(R.bool.cart_store_form_display_validation_text)) {
      // With a non-null root, inflate attaches the layout to the container and returns the
      // container, so the lookup below searches the whole form. This text is not registered as an
      // input.
      val validationFragmentView = inflater.inflate(
        R.layout.dialog_quote_form_validation_text, contentView.container
      )
      val validationTextView = validationFragmentView.findViewById<TextView>(
        R.id.fragment_store_form_title_validation
      )!!
      validationTextView.setText(R.string.cart_phone_and_store_validation)
    }
    // Chain the inputs so the keyboard moves to the next one and finishes on the last
    val sections = fields.size
    // With three fields, field 0 points down to 1, field 1 points to 2, and field 2 gets DONE.
    // With no fields, the loop does nothing.
    for (index in 0 until sections) {
      if (index >= sections - 1) {
        fields[index].imeOptions = EditorInfo.IME_ACTION_DONE
      } else {
        fields[index].nextFocusDownId = fields[index + 1].id
        fields[index].imeOptions = EditorInfo.IME_ACTION_NEXT
      }
    }
    quoteFormView = contentView
    builder.setView(scrollView)
  }

  /**
   * onStart empties both input maps, so a later checkAndSaveFields finds no fields. The reference
   * is then dropped so the destroyed views are not held.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    if (quoteFormView != null) {
      quoteFormView!!.onStart()
    }
    quoteFormView = null
  }

  /**
   * Returns false when no listener or view is present. The loop does not stop at the first
   * failure: every field is checked so all errors show at once, while result records whether any
   * failed. Fields are visited in SenderFormField declaration order, not screen order.
   */
  override fun checkAndSaveFields(): Boolean {
    val listener = resultListener
    if (listener != null && quoteFormView != null) {
      var result = true
      val resultObject = SenderFormResult()
      for (field in SenderFormField.values()) {
        if (!(quoteFormView!!.editTexts.containsKey(field) || quoteFormView!!.spinners.containsKey(field))) {
          continue
        }
        // Predefined-list fields are read from the spinners map; in this form only STORE is
        // registered as a spinner.
        if (field.isPredefinedList) {
          val input = quoteFormView!!.spinners[field]
          var emailAddress = ""
          val selectedPosition = input!!.selectedItemPosition
          // Any position above 0 is valid. The placeholder at 0 fails and leaves the email address
          // empty.
          if (checkValidity(field, BigDecimal.valueOf(selectedPosition.toLong()))) {
            // The first spinner entry is the placeholder
            emailAddress = emailAddresses[selectedPosition - 1]
          } else {
            // The spinner's selected view is treated as a TextView, as simple_spinner_item
            // provides, and is marked in red to flag the missing choice.
            val errorView = input.selectedView as TextView
            errorView.error = ""
            errorView.setTextColor(Color.RED)
            result = false
          }
          // The position is stored even when invalid, so an unfilled placeholder is restored as 0
          // next time.
          val preferenceKey = getPreferenceKey(field)
          if (preferenceKey != null) {
            AppPreferences
              .setIntAppParameter(requireContext(), preferenceKey, selectedPosition)
          }
          resultObject.save(field, emailAddress)
        } else {
          val input = quoteFormView!!.editTexts[field]!!
          var error: String? = null
          val layout = quoteFormView!!.getTextInputLayout(field)
          // DecimalEditText values go through checkValidity, which truncates before comparing: 0.5
          // gives toInt() 0 and fails. An invalid value is an error only for mandatory fields, and
          // in either case nothing is saved and the stored parameter keeps its old value.
          if (input is DecimalEditText) {
            var value: BigDecimal? = input.getBigDecimal(true)
            if (!checkValidity(field, value)) {
              if (isMandatory(requireContext(), field)) {
                error = errorMessage(field)
                result = false
              }
              value = null
            }
            if (value != null) {
              val preferenceKey = getPreferenceKey(field)
              if (preferenceKey != null) {
                AppPreferences
                  .setFloatAppParameter(requireContext(), preferenceKey, value.toFloat())
              }
              resultObject.save(field, value)
            }
          } else {
            // Blank optional fields pass. Otherwise PHONE needs exactly 10 characters that also
            // match Patterns.PHONE: "0612345678" passes, while "06 12 34 56 78" has 14 characters
            // and fails. ZIPCODE checks only that the length is 5.
            val value = if(input.text != null) input.text!!.toString() else ""
            val isValid: Boolean = if (value.isBlank() && !isMandatory(requireContext(), field)) {
              true
            } else {
              when (field) {
                SenderFormField.CITY, SenderFormField.FIRST_NAME, SenderFormField.LAST_NAME, SenderFormField.STREET -> !value.isBlank()
                SenderFormField.EMAIL -> !value.isBlank() && Patterns.EMAIL_ADDRESS.matcher(
                  value
                ).matches()
                SenderFormField.PHONE -> !value.isBlank() && value.length == 10 && Patterns.PHONE.matcher(
                  value
                ).matches()
                SenderFormField.PROJECT_NAME -> !value.isBlank()
                SenderFormField.ZIPCODE -> value.length == 5
                else -> throw IllegalArgumentException("Unsupported field : " + field.name)
              }
            }
            // A failing field stores an empty string both in the parameters and in the result, so
            // its old saved value is wiped.
            var savedValue = ""
            if (!isValid) {
              error = errorMessage(field)
              result = false
            } else {
              savedValue = input.text.toString()
            }
            val preferenceKey = getPreferenceKey(field)
            if (preferenceKey != null) {
              AppPreferences
                .setStringAppParameter(requireContext(), preferenceKey, savedValue)
            }
            resultObject.save(field, savedValue)
          }
          // A null error clears any message left on the TextInputLayout from an earlier attempt.
          layout.error = error
        }
      }
      if (result) {
        // The listener is only reached when every checked field passed; on failure the errors stay
        // visible and false is returned.
        listener.onStoreFormValidated(dialogKey()!!, resultObject)
      }
      return result
    }
    return false
  }

  /**
   * Only ROOM_SURFACE and STORE are accepted here; any other field throws. A null value and any
   * value whose integer part is 0 or less fail.
   */
  private fun checkValidity(field: SenderFormField, value: BigDecimal?): Boolean {
    return when (field) {
      SenderFormField.ROOM_SURFACE, SenderFormField.STORE -> value != null && value.toInt() > 0
      else -> throw IllegalArgumentException("Unsupported field : " + field.name)
    }
  }

  /**
   * Street, zip code and city share one address message. STORE has no message and throws here, but
   * the spinner branch never calls this method.
   */
  private fun errorMessage(field: SenderFormField): String {
    return when (field) {
      SenderFormField.CITY, SenderFormField.STREET, SenderFormField.ZIPCODE -> getString(R.string.sentence_warning_empty_address)
      SenderFormField.EMAIL -> getString(R.string.error_bad_email)
      SenderFormField.FIRST_NAME -> getString(R.string.sentence_warning_empty_fname)
      SenderFormField.LAST_NAME -> getString(R.string.sentence_warning_empty_lname)
      SenderFormField.PHONE -> getString(R.string.sentence_warning_empty_phone)
      SenderFormField.PROJECT_NAME -> getString(R.string.sentence_warning_empty_name)
      SenderFormField.ROOM_SURFACE -> getString(R.string.sentence_warning_empty_room_surface)
      else -> throw IllegalArgumentException("Unsupported field : " + field.name)
    }
  }

  /**
   * Holds the form's inputs in two maps keyed by field. LinkedHashMap keeps insertion order, but
   * checkAndSaveFields iterates the enum instead of these maps.
   */
  class QuoteFormView(root: View, val container: LinearLayout) : BaseScreen(root) {
    val editTexts: MutableMap<SenderFormField, TalrerelEditText> = LinkedHashMap()
    val spinners: MutableMap<SenderFormField, Spinner> = LinkedHashMap()
    /**
     * Despite its name, this only empties both maps; the dialog calls it from onDestroyView.
     */
    fun onStart() {
      editTexts.clear()
      spinners.clear()
    }

    fun addSection(
      inflater: LayoutInflater, @LayoutRes layout: Int, @IdRes titleView: Int,
      @StringRes title: Int
    ): View {
      // Because a root is passed, the layout is attached to the container and the container itself
      // is returned, so the title lookup and the caller's lookups search all sections added so
      // far.
      val fragmentView = inflater.inflate(layout, container)
      val context = container.context
      val titleTextView = fragmentView.findViewById<TextView>(titleView)!!
      // Each added section takes the next palette color, so titles alternate colors in the order
      // sections are added.
      titleTextView.setTextColor(ResourceUtils.getColor(context, nextColor()))
      titleTextView.setText(
        AppUtils.capitalize(
          AppUtils.getString(
            context, title
          )
        )
      )
      return fragmentView
    }

    /**
     * Only EditText and Spinner are accepted; anything else throws. Text inputs get their label as
     * the hint of the enclosing TextInputLayout, with '*' for mandatory fields.
     */
    fun addInput(field: SenderFormField, `object`: Any) {
      if (`object` is EditText) {
        // Every EditText given here must be an TalrerelEditText, or the cast throws.
        editTexts[field] = `object` as TalrerelEditText
        val hint = getFieldLabel(context, field)
        if (hint != null) {
          getTextInputLayout(field).hint = hint
        }
      } else if (`object` is Spinner) {
        spinners[field] = `object`
      } else {
        throw IllegalArgumentException(
          "Unrecognized class : " + `object`.javaClass.simpleName
        )
      }
    }

    fun getTextInputLayout(field: SenderFormField): TextInputLayout {
      // Expects the edit text to sit two parents below a TextInputLayout, as TextInputLayout wraps
      // its child in an inner frame; any other nesting makes this cast throw.
      return editTexts[field]!!.parent.parent as TextInputLayout
    }

    companion object {
      /**
       * With five colors, the sixth section wraps back to the first: colorIndex 5 % 5 gives 0.
       */
      @ColorRes
      private val colors = intArrayOf(
        R.color.orange_600,
        R.color.purple_600,
        R.color.cyan_700,
        R.color.brown_600,
        R.color.light_green_800
      )
      /**
       * Shared by every form in the process, since it lives in the companion object.
       */
      private var colorIndex = 0

      @ColorRes
      fun nextColor(): Int {
        return colors[colorIndex++ % colors.size]
      }

      fun resetColors() {
        colorIndex = 0
      }
    }
  }

  companion object {
    /**
     * Packs the key, title and positive text into the arguments Bundle, with destructive mode set
     * to false; the key is later returned by dialogKey() to the listener.
     */
    fun newInstance(
      key: Serializable, title: String,
      positiveText: String
    ): QuoteFormDialog {
      val dialog = QuoteFormDialog()
      val arguments = Bundle()
      arguments.putSerializable("DialogKey", key)
      arguments.putBoolean("DestructiveModeKey", false)
      arguments.putString("TitleKey", title)
      arguments.putString("PositiveTextKey", positiveText)
      dialog.arguments = arguments
      return dialog
    }

    /**
     * PROJECT_NAME and STORE-free fields without an entry get null, so the project name is never
     * restored or stored; callers check for null before touching the parameters.
     */
    fun getPreferenceKey(field: SenderFormField): String? {
      return when (field) {
        SenderFormField.CITY -> "LAST_ADDRESS_CITY"
        SenderFormField.EMAIL -> "LAST_EMAIL"
        SenderFormField.FIRST_NAME -> "LAST_FIRST_NAME"
        SenderFormField.LAST_NAME -> "LAST_LAST_NAME"
        SenderFormField.PHONE -> "LAST_PHONE_NUMBER"
        SenderFormField.ROOM_SURFACE -> "LAST_ROOM_SURFACE"
        SenderFormField.STORE -> "LAST_SELECTED_STORE"
        SenderFormField.STREET -> "LAST_ADDRESS_STREET"
        SenderFormField.ZIPCODE -> "LAST_ADDRESS_ZIPCODE"
        else -> null
      }
    }

    /**
     * Fields without a label, such as STORE, return null and get no hint. Mandatory fields gain a
     * trailing '*'; for example, a mandatory city becomes the city label followed by '*'.
     */
    fun getFieldLabel(context: Context, field: SenderFormField): String? {
      @StringRes
      val resourceId: Int = when (field) {
        SenderFormField.CITY -> R.string.city
        SenderFormField.EMAIL -> R.string.email
        SenderFormField.FIRST_NAME -> R.string.firstname
        SenderFormField.LAST_NAME -> R.string.name
        SenderFormField.PHONE -> R.string.phone_number
        SenderFormField.PROJECT_NAME -> R.string.project
        SenderFormField.STREET -> R.string.street
        SenderFormField.ROOM_SURFACE -> R.string.room_surface
        SenderFormField.ZIPCODE -> R.string.postal_code
        else -> return null
      }
      val label = AppUtils.getString(context, resourceId)
      return if (isMandatory(context, field)) "$label*" else label
    }

    /**
     * Mandatory status is set per category through boolean resources, so fields in one category
     * share it, for example street, zip code and city. The store choice is always mandatory.
     */
    fun isMandatory(context: Context, field: SenderFormField): Boolean {
      val resources = context.resources
      return when (field.category) {
        SenderFormCategory.NAME -> resources.getBoolean(R.bool.quote_form_name_mandatory)
        SenderFormCategory.PHONE -> resources.getBoolean(R.bool.quote_form_phone_number_mandatory)
        SenderFormCategory.STORE -> true
        SenderFormCategory.ADDRESS -> resources.getBoolean(R.bool.quote_form_address_mandatory)
        SenderFormCategory.PROJECT -> resources.getBoolean(R.bool.quote_form_project_name_mandatory)
        SenderFormCategory.ROOM -> resources.getBoolean(R.bool.quote_form_room_mandatory)
        SenderFormCategory.EMAIL -> resources.getBoolean(R.bool.quote_form_email_mandatory)
      }
    }
  }
}
