/*
 * Builds the settings screen by hand as rows in a vertical list inside a scroll view.
 * settingsItems gives the ordered items, rowOf turns each into a widget tagged with its item, and
 * a filter-order spinner is appended last. In onAttach the fragment takes the settings controller
 * of its placement and registers itself as that controller's listener, so the controller can ask
 * it to scroll to a section, move a slider or close the screen. Every later lookup of a row goes
 * through its view tag. A one-shot flag, kept in the saved state, makes a requested scroll target
 * apply only on the first showing.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import app.android.dialogs.ConfirmationDialog
import app.catalog.controller.FilterOrderIndexFunction
import app.catalog.controller.LogoutClickListener
import app.catalog.controller.SelectedItemListener
import app.catalog.controller.SettingsControllerImpl
import app.catalog.controller.StoreModeEnabledCheck
import app.catalog.controller.SwitchCheckedListener
import app.datalayer.AppSession
import app.fields.switches.BaseController
import app.fields.switches.SettingsController
import app.preferences2.AppPreferences
import app.settings.item.EditTextSettingsItem
import app.settings.item.LabelButtonItem
import app.settings.item.SettingsItem
import app.settings.item.SettingsSwitch
import app.settings.item.SettingsTitle
import app.settings.item.SliderItem
import app.storemode.StoreModeHandler
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import java.io.Serializable
import unnamed.CatalogContextFunction
import unnamed.CatalogToggleListener

/**
 * The settings screen, in its own activity or in the visualization toolbox: the data (update,
 * download of all the data, order of the filters), the account (Ecolix account, log out) and each
 * catalog's prices (shown or not, in the default currency or the catalog's). The
 * rows call the settings controller of the placement given to [newInstance]; a section given as
 * scroll target is scrolled to once, when the screen first shows.
 */
class SettingsFragment : BaseFragment<SettingsFragment.SettingsView>(), SettingsController.SettingsListener {

    /** A flag that holds until it is consumed once (see [ConsumeFlagOrDefault]). */
    class FlagState(flag: Boolean) : Serializable {
        /**
         * The state is a mutable object and Serializable. The instance kept in scrollToTarget is
         * the one written by onSaveInstanceState, so it is saved with its current value.
         */
        var containsFlag: Boolean = flag
            private set

        fun setFlag(flag: Boolean) {
            containsFlag = flag
        }
    }

    /**
     * This is non-null between onAttach and onDetach. settingsItems and addFilterOrderRow
     * dereference it with !!, so the rows can only be built while the fragment is attached.
     */
    private var controller: SettingsControllerImpl? = null

    /** Set while the scroll target has not been scrolled to. */
    private var scrollToTarget = FlagState(false)

    /** The first row of each section, to scroll to. */
    private val sections = HashMap<SettingsController.SettingsSectionMarker, SettingsItem>()

    override fun createViewInternal(root: View): SettingsView = SettingsView(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        controller = baseController.getController(targetedController) as SettingsControllerImpl
        controller!!.settingsListener = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved flag wins, so a recreated screen does not scroll again once the flag is
        // consumed. On a first creation the flag is true only if a target was passed. newInstance
        // with Optional.absent() stores null, so the flag starts false.
        scrollToTarget = savedInstanceState?.getSerializable(KEY_SCROLL_FLAG) as FlagState?
            ?: FlagState(requireArguments().getSerializable(KEY_SCROLL_TARGET) != null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_settings)
        withViewSafe { settingsView ->
            for (item in settingsItems(requireContext())) {
                settingsView.list.addView(rowOf(item, settingsView.list))
            }
            addFilterOrderRow(settingsView.list)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val target = requireArguments().getSerializable(KEY_SCROLL_TARGET) as SettingsController.SettingsSectionMarker?
        if (target != null && ConsumeFlagOrDefault(scrollToTarget) { false }) {
            withViewAfterLayout { sections[target]?.let { scrollToItem(it) } }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the flag is saved. The target itself stays in the arguments, which the platform
        // keeps across recreation.
        outState.putSerializable(KEY_SCROLL_FLAG, scrollToTarget)
    }

    override fun onDetach() {
        // The listener is cleared only while it is still this fragment. A newer fragment that
        // registered on the same controller keeps its registration.
        if (controller?.settingsListener === this) {
            controller!!.settingsListener = null
        }
        controller = null
        super.onDetach()
    }

    // SettingsListener: the controller points at a section; the screen shows it.

    override fun onSectionSelected(section: SettingsItem?) {
        if (section != null) scrollToItem(section)
    }

    override fun onSectionScrolled(newSection: SettingsItem?, previousSection: SettingsItem?) {
        if (newSection != null) scrollToItem(newSection)
    }

    override fun onDismiss() {
        // NORMAL is the mode newInstance gives the settings activity placement, so closing
        // finishes that activity. In DRAWER mode nothing happens here.
        if (openingMode == FragmentOpeningMode.NORMAL && activity != null) {
            requireActivity().finish()
        }
    }

    override fun onSliderChanged(slider: SliderItem) {
        withViewSafe { settingsView ->
            val bar = settingsView.list.findViewWithTag<SeekBar>(slider)
            // A SeekBar counts from 0, so its progress is the selection minus the minimum. With a
            // minimum of 5 and a cached selection of 8, the bar shows 3.
            if (bar != null) bar.progress = slider.cachedSelection - slider.minimumValue
        }
    }

    private fun scrollToItem(item: SettingsItem) {
        withViewSafe { settingsView ->
            val row = settingsView.list.findViewWithTag<View>(item)
            // A row that is not in the list is ignored. Otherwise the scroll moves so the row's
            // top edge reaches the top.
            if (row != null) settingsView.scroll.smoothScrollTo(0, row.top)
        }
    }

    /** The rows of the screen, in their order. */
    private fun settingsItems(context: Context): List<SettingsItem> {
        val controller = controller!!
        // position is incremented across every row, including the optional store mode switch and
        // the per-catalog rows, because the list parts are evaluated left to right. With no store
        // mode and two catalogs, log out is 8 and the catalogs take 9 to 14.
        var position = 0
        return listOf(
            SettingsTitle(position++, getString(R.string.settings_section_data)),
            LabelButtonItem(position++, getString(R.string.settings_update), getString(R.string.settings_update_button),
                View.OnClickListener {
                    // The update does not start here. The dialog carries the controller's
                    // listener, which acts on the answer, and the controller-derived tag names the
                    // dialog in the fragment manager.
                    ConfirmationDialog.newInstance(false, getString(R.string.settings_update), getString(R.string.settings_update_sentence),
                        getString(R.string.settings_update_button), getString(R.string.cancel)).apply {
                        listener = controller.updateDialogListener
                        show(controller.activity().supportFragmentManager, SettingsControllerImpl.DialogTag.UPDATE.tag(controller))
                    }
                }),
            LabelButtonItem(position++, getString(R.string.download_all), getString(R.string.download),
                View.OnClickListener {
                    ConfirmationDialog.newInstance(false, getString(R.string.download_all), getString(R.string.settings_download_all_sentence),
                        getString(R.string.download), getString(R.string.cancel)).apply {
                        listener = controller.downloadAllDialogListener
                        show(controller.activity().supportFragmentManager, SettingsControllerImpl.DialogTag.DOWNLOAD_ALL.tag(controller))
                    }
                }),
            SettingsTitle(position++, getString(R.string.ecolix_account)).also {
                // Only this title is registered in sections. Any other target finds nothing there
                // and does not scroll.
                sections[SettingsController.SettingsSectionMarker.ECOLIX_ACCOUNT] = it
            },
            EditTextSettingsItem(context, position++, getString(R.string.settings_ecolix_login), false,
                { AppPreferences.getStringAppParameter(this, "ECOLIX_LOGIN") },
                { AppPreferences.setStringAppParameter(this, "ECOLIX_LOGIN", it) }),
            EditTextSettingsItem(context, position++, getString(R.string.password), true,
                { AppPreferences.getStringAppParameter(this, "ECOLIX_PASSWORD") },
                { AppPreferences.setStringAppParameter(this, "ECOLIX_PASSWORD", it) }),
            EditTextSettingsItem(context, position++, getString(R.string.settings_ecolix_store_code), false,
                { AppPreferences.getStringAppParameter(this, "ECOLIX_STORE_CODE") },
                { AppPreferences.setStringAppParameter(this, "ECOLIX_STORE_CODE", it) }),
            SettingsTitle(position++, getString(R.string.settings_section_account)),
            LabelButtonItem(position++, getString(R.string.log_out), getString(R.string.log_out), LogoutClickListener(controller)),
        ) + listOfNotNull(
            // Store mode is offered where the app has one; the password switches it on
            if (StoreModeHandler.getStoreMode(context).isAvailable)
                SettingsSwitch(context, position++, getString(R.string.settings_store_mode), StoreModeEnabledCheck, SwitchCheckedListener(controller))
            else null
        ) + AppSession.catalogs().getCatalogsNow(false).flatMap { catalog ->
            @Suppress("UNCHECKED_CAST")
            listOf(
                SettingsTitle(position++, catalog.name),
                SettingsSwitch(context, position++, getString(R.string.price), CatalogContextFunction(1, catalog) as (Context) -> Boolean,
                    CatalogToggleListener(0, controller, catalog) as (CompoundButton, Boolean) -> Unit),
                SettingsSwitch(context, position++, getString(R.string.settings_default_currency), CatalogContextFunction(0, catalog) as (Context) -> Boolean,
                    CatalogToggleListener(1, controller, catalog) as (CompoundButton, Boolean) -> Unit),
            )
        }
    }

    /** The view of one row, tagged with its item. */
    private fun rowOf(item: SettingsItem, parent: LinearLayout): View {
        val context = parent.context
        // Each item class maps to one widget. An unknown type throws, so a new kind of row needs a
        // branch here before settingsItems lists it.
        val row: View = when (item) {
            is SettingsTitle -> TextView(context).apply {
                text = item.label
                setTextAppearance(android.R.style.TextAppearance_Medium)
            }
            is LabelButtonItem -> LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                // A width of 0 with weight 1 lets the label take all the width the button leaves.
                addView(TextView(context).apply { text = item.label }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(Button(context).apply {
                    text = item.buttonText
                    isEnabled = item.enabled
                    setOnClickListener(item.buttonListener)
                })
            }
            is EditTextSettingsItem -> EditText(context).apply {
                hint = item.label
                // Password rows mask what is typed. The other rows are plain text.
                inputType = if (item.isPassword) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT
                // The cached value is set before the watcher is attached, so showing the stored
                // value does not write it back.
                setText(item.cachedValue)
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable) {
                        // Every change, each keystroke included, is written through the item's
                        // change listener.
                        item.changeListener.invoke(context, s.toString())
                    }
                })
            }
            is SettingsSwitch -> Switch(context).apply {
                text = item.label
                // The stored state is applied before the listener is attached, so showing it does
                // not call the controller.
                isChecked = item.cachedValue
                setOnCheckedChangeListener(item.listener)
            }
            else -> throw IllegalArgumentException("Unsupported settings row : ${item.type}")
        }
        // The tag is the item itself. scrollToItem and onSliderChanged find rows with
        // findViewWithTag, which compares tags with equals.
        row.tag = item
        return row
    }

    /** The order of the filters: one of the configured values, stored when chosen. */
    private fun addFilterOrderRow(parent: LinearLayout) {
        val context = parent.context
        val controller = controller!!
        val values = controller.getStringArray(R.array.filter_order_values)
        parent.addView(TextView(context).apply { text = getString(R.string.settings_filter_order) })
        parent.addView(Spinner(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, values)
            // This is the stored order's position among the values. A negative index leaves the
            // spinner on its first entry, and false sets the selection without animation.
            val index = FilterOrderIndexFunction(controller).invoke(context)
            if (index >= 0) setSelection(index, false)
            onItemSelectedListener = SelectedItemListener(controller)
        })
    }

    class SettingsView(root: View) : com.talrerel.osmose.android.util.views.FragmentViewContent(root) {
        val scroll: ScrollView by lazy { findView<ScrollView>(R.id.fragment_settings_scroll)!! }
        val list: LinearLayout by lazy { findView<LinearLayout>(R.id.fragment_settings_list)!! }
    }

    companion object {
        /**
         * These keys tell the target in the arguments apart from the flag in the saved state.
         */
        private const val KEY_SCROLL_TARGET = "SettingsFragment.scrollTarget"
        private const val KEY_SCROLL_FLAG = "SettingsFragment.scrollFlag"

        /**
         * @param placement the placement of the settings controller (in its activity or in the visualization)
         * @param scrollTarget the section to show first, if any
         */
        fun newInstance(
            placement: BaseController.ControllerPlacement,
            scrollTarget: Optional<SettingsController.SettingsSectionMarker>,
        ): SettingsFragment = SettingsFragment().also {
            // An absent target is stored as null. SETTINGS_IN_ACTIVITY opens in NORMAL mode, so
            // onDismiss finishes the activity, and every other placement opens in DRAWER mode.
            it.arguments = BaseFragment.putArguments(
                Bundle().apply { putSerializable(KEY_SCROLL_TARGET, scrollTarget.orNull()) },
                if (placement == BaseController.ControllerPlacement.SETTINGS_IN_ACTIVITY) FragmentOpeningMode.NORMAL else FragmentOpeningMode.DRAWER,
                placement,
            )
        }
    }
}
