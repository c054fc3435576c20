/*
 * Builds a tools panel of report, export and photo buttons and connects each one to its own
 * listener object. When the fragment creates its view, it inflates the layout, sets up a
 * ScreenshotatorView over it, then, inside withViewSafe, binds every button and the
 * detailed-report switch. ScreenshotatorView only finds the child views, lazily and by id, and
 * leaves all wiring to the fragment. Most listeners take just the fragment; the detailed-report
 * switch listener takes the view content, and the report-all and report-current listeners take
 * both.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.FragmentViewContent
import app.configuration.report.ScriptDriver
import com.talrerel.osmose.tools.kotlin.extensions.delegates.properties.views.lazyView
import app.preferences2.AppPreferences
import app.fragments.listeners.*

class ScreenshotatorFragment : BaseFragment<ScreenshotatorFragment.ScreenshotatorView>() {
    companion object {

        /**
         * Creates a fragment with no arguments bundle; what it shows comes from the layout, the
         * script-file check and a stored preference when the view is created.
         */
        fun newInstance(): ScreenshotatorFragment {
            return ScreenshotatorFragment()
        }
    }

    // Inflates with attachToRoot false because the fragment manager adds the returned view to the
    // container itself. The two also steps run in order, so the view content is set up from the
    // inflated view, with savedInstanceState, before the binding block touches any of its fields.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_visualization_screenshotator, container, false)
            .also  { initViewContent(it, savedInstanceState) }
            .also  { withViewSafe  {
                // Inside this block, this is the ScreenshotatorView, so
                // this@ScreenshotatorFragment is needed wherever a listener takes the fragment
                // rather than the view content. The inflated root itself also gets a click
                // listener, separate from the close button's.
                root.setOnClickListener(ScreenshotToolsClickListener  (this@ScreenshotatorFragment))
                close.setOnClickListener(ToolsOpeningClickListener  (this@ScreenshotatorFragment))
                fromFile.setOnClickListener(ScreenshotatorFromFileClickListener  (this@ScreenshotatorFragment))
                // The from-file button is usable only when the script file exists; otherwise it
                // stays visible but its listener never fires.
                fromFile.setEnabled(ScriptDriver.scriptFileExists())
                // The switch is set from the stored boolean before its change listener is
                // attached, so restoring the saved value does not fire
                // DetailedReportsCheckListener; swapping these two steps would trigger that
                // listener on every view creation whenever the stored value is true.
                reportDetailed.setChecked(
                    AppPreferences
                    .getBooleanAppParameter(root  .context, "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS")
                )
                // Here this is the view content, not the fragment, so the listener is given the
                // views rather than the fragment.
                reportDetailed.setOnCheckedChangeListener(DetailedReportsCheckListener  (this))
                // Unlike most buttons, the report-all and report-current listeners receive both
                // the fragment and the view content.
                reportAll.setOnClickListener(ReportAllClickListener  (this@ScreenshotatorFragment, this))
                reportFurniture.setOnClickListener(
                    ReportCurrentClickListener  (this@ScreenshotatorFragment, this)
                )
                reportEcolix.setOnClickListener(ReportEcolixClickListener  (this@ScreenshotatorFragment))
                reportDimensions.setOnClickListener(DimensionCheckerClickListener  (this@ScreenshotatorFragment))
                // Export buttons come in all/current pairs, and each side of a pair has its own
                // listener class rather than one listener with a flag.
                exportModelsAll.setOnClickListener(ExportModelsAllClickListener  (this@ScreenshotatorFragment))
                exportModelsCurrent.setOnClickListener(ExportModelsCurrentClickListener  (this@ScreenshotatorFragment))
                exportModelsAccessoriesAll.setOnClickListener(ExportAccessoriesAllClickListener  (this@ScreenshotatorFragment))
                exportModelsAccessoriesCurrent.setOnClickListener(ExportAccessoriesCurrentClickListener  (this@ScreenshotatorFragment))
                exportModelsFirstAccessoriesAll.setOnClickListener(ExportModels1LevelAllClickListener  (this@ScreenshotatorFragment))
                exportModelsFirstAccessoriesCurrent.setOnClickListener(ExportModels1LevelCurrentClickListener  (this@ScreenshotatorFragment))
                exportModelsPossibilitiesAll.setOnClickListener(ExportModelsPossibilitiesAllClickListener  (this@ScreenshotatorFragment))
                exportModelsPossibilitiesCurrent.setOnClickListener(ExportModelsPossibilitiesCurrentClickListener  (this@ScreenshotatorFragment))
                exportProject.setOnClickListener(ExportJsonClickListener  (this@ScreenshotatorFragment))
                // Photo buttons follow the same all/current pairing, each with a dedicated
                // listener taking only the fragment.
                photoAccessories1All.setOnClickListener(AccessoriesAllClickListener  (this@ScreenshotatorFragment))
                photoAccessoriesCurrent.setOnClickListener(AccessoriesCurrentClickListener  (this@ScreenshotatorFragment))
                photoAccessoriesLevel1All.setOnClickListener(AccessoriesLevel1AllClickListener  (this@ScreenshotatorFragment))
                photoAccessoriesLevel1Current.setOnClickListener(AccessoriesLevel1CurrentClickListener  (this@ScreenshotatorFragment))
                photoFurnitureAll.setOnClickListener(FurnituresAllClickListener  (this@ScreenshotatorFragment))
                photoFurnitureCurrent.setOnClickListener(FurnitureCurrentClickListener  (this@ScreenshotatorFragment))
                photoPossibilitiesAll.setOnClickListener(PossibilitiesAllClickListener  (this@ScreenshotatorFragment))
                photoPossibilitiesCurrent.setOnClickListener(PossibilitiesCurrentClickListener  (this@ScreenshotatorFragment))
                photoThemeAll.setOnClickListener(ThemesAllClickListener  (this@ScreenshotatorFragment))
                photoThemeCurrent.setOnClickListener(ThemesCurrentClickListener  (this@ScreenshotatorFragment))
            } }
    }

    // Supplies the ScreenshotatorView used as this fragment's view content; building it does no
    // view lookups, because every field is lazy.
    override fun createViewInternal(root: View) = ScreenshotatorView(root)

        // Holds lazily found child views only; bindViews and free are empty because all listener
        // binding happens in the fragment's onCreateView.
        class ScreenshotatorView(root: View) : FragmentViewContent(root) {
        override fun bindViews(savedState: Bundle?) {}
        override fun free() {}
        // Each lookup runs on first access and uses !!, so a layout missing one of these ids
        // throws a NullPointerException when the binding block first touches that field, since
        // every field here is read there.
        internal val close: View by lazyView { findView<View>(R.id.screenshotator_tools_close)!! }
        internal val fromFile: View by lazyView { findView<View>(R.id.screenshotator_tools_from_file)!! }
        // Typed as SwitchCompat because the fragment both sets its checked state and listens for
        // checked changes on it.
        internal val reportDetailed: SwitchCompat by lazyView { findView<SwitchCompat>(R.id.screenshotator_report_detailed)!! }
        internal val reportAll: View by lazyView { findView<View>(R.id.screenshotator_report_possibilities_all)!! }
        internal val reportFurniture: View by lazyView { findView<View>(R.id.screenshotator_possibilities_current)!! }
        internal val reportEcolix: View by lazyView { findView<View>(R.id.screenshotator_report_ecolix)!! }
        internal val reportDimensions: View by lazyView { findView<View>(R.id.screenshotator_report_dimensions_all)!! }
        internal val exportModelsAll: View by lazyView { findView<View>(R.id.screenshotator_export_models_all)!! }
        internal val exportModelsCurrent: View by lazyView { findView<View>(R.id.screenshotator_export_models_current)!! }
        internal val exportModelsAccessoriesAll: View by lazyView { findView<View>(R.id.screenshotator_export_models_accessories_all)!! }
        internal val exportModelsAccessoriesCurrent: View by lazyView { findView<View>(R.id.screenshotator_export_models_accessories_current)!! }
        internal val exportModelsFirstAccessoriesAll: View by lazyView { findView<View>(R.id.screenshotator_export_models_first_accessories_all)!! }
        internal val exportModelsFirstAccessoriesCurrent: View by lazyView { findView<View>(R.id.screenshotator_export_models_first_accessories_current)!! }
        internal val exportModelsPossibilitiesAll: View by lazyView { findView<View>(R.id.screenshotator_export_models_possibilities_all)!! }
        internal val exportModelsPossibilitiesCurrent: View by lazyView { findView<View>(R.id.screenshotator_export_models_possibilities_current)!! }
        internal val exportProject: View by lazyView { findView<View>(R.id.screenshotator_export_project_current)!! }
        internal val photoPossibilitiesCurrent: View by lazyView { findView<View>(R.id.screenshotator_photo_possibilities_current)!! }
        internal val photoPossibilitiesAll: View by lazyView { findView<View>(R.id.screenshotator_photo_possibilities_all)!! }
        internal val photoAccessories1All: View by lazyView { findView<View>(R.id.screenshotator_photo_accessories_all)!! }
        internal val photoAccessoriesCurrent: View by lazyView { findView<View>(R.id.screenshotator_photo_accessories_current)!! }
        internal val photoAccessoriesLevel1All: View by lazyView { findView<View>(R.id.screenshotator_photo_first_accessories_all)!! }
        internal val photoAccessoriesLevel1Current: View by lazyView { findView<View>(R.id.screenshotator_photo_first_accessories_current)!! }
        internal val photoFurnitureAll: View by lazyView { findView<View>(R.id.screenshotator_photo_furniture_all)!! }
        internal val photoFurnitureCurrent: View by lazyView { findView<View>(R.id.screenshotator_photo_furniture_current)!! }
        internal val photoThemeAll: View by lazyView { findView<View>(R.id.screenshotator_photo_themes_all)!! }
        internal val photoThemeCurrent: View by lazyView { findView<View>(R.id.screenshotator_photo_themes_current)!! }
    }
}
