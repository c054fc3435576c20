/*
 * Wraps a fragment's root view, finding its title bar, section buttons and containers, and
 * arranges them with RelativeLayout rules. bindViews files the bookmarks, catalog and collection
 * buttons in a map keyed by section. It then places the parts in one of two layouts chosen by a
 * boolean resource, and finally binds and shows the title view. free empties the map and releases
 * the title view. The lazy view lookups run on first access, so they depend on the root already
 * holding those ids.
 */
package app.catalog.callbacks

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.enums.switchmaps.VisualizationToolTitleView
import app.catalog.navigation.CatalogSection
import app.ui.widgets.FragmentViewContent
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelButton

class MultiCatalogView(root: View) : FragmentViewContent(root) {
    /**
     * Filled by bindViews and emptied by free; a section put twice keeps only its last button.
     */
    internal val buttons: HashMap<CatalogSection, TalrerelButton> =
        HashMap()

    /**
     * Built on first use, which here is the layout code in bindViews, so the title bar must exist
     * by then.
     */
    internal val titleView: VisualizationToolTitleView by lazy {
        VisualizationToolTitleView(
            findView<View>(R.id.fragment_catalog_top_bar)!!,
        )
    }
    internal val fragmentContainer: View by lazy {
        findView<View>(R.id.multi_catalog_container)!!
    }
    internal val buttonsContainer: View by lazy {
        findView<View>(R.id.multi_catalog_buttons_container)!!
    }
    internal val buttonsLayout: LinearLayout by lazy {
        findView<LinearLayout>(R.id.multi_catalog_buttons)!!
    }

    override fun bindViews(savedState: Bundle?) {
        run {
            val b: TalrerelButton = findView<TalrerelButton>(R.id.multi_catalog_bookmarks_button)!!
            buttons.put(
                CatalogSection.BOOKMARKS,
                b,
            )
        }
        run {
            val b = findView<TalrerelButton>(R.id.multi_catalog_main_button)!!
            // Only the catalog button gets its label set in code; the other two keep whatever text
            // they already have.
            b.text = AppUtils.getString(b.context, R.string.catalog)
            buttons.put(
                CatalogSection.CATALOG,
                b,
            )
        }
        run {
            val b = findView<TalrerelButton>(R.id.multi_catalog_collection_button)!!
            buttons.put(
                CatalogSection.COLLECTION,
                b,
            )
        }
        // Top navigation stacks title, buttons, then content stretched to the bottom; otherwise
        // the buttons sit at the bottom with the content between title and buttons.
        if (resources.getBoolean(
                R.bool.enable_configurator_catalog_top_navigation,
            )
        ) {
            // Each cast assumes the parent is a RelativeLayout; any other params type throws
            // ClassCastException, and the rules are added to the existing params object.
            titleView.view.layoutParams.let {
                (it as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            buttonsContainer.layoutParams.let {
                (it as RelativeLayout.LayoutParams).addRule(
                    RelativeLayout.BELOW,
                    titleView.view.id,
                )
            }
            fragmentContainer.layoutParams.let {
                (it as RelativeLayout.LayoutParams).let {
                    it.addRule(
                        RelativeLayout.BELOW,
                        buttonsContainer.id,
                    )
                    it.addRule(
                        RelativeLayout.ALIGN_PARENT_BOTTOM,
                    )
                }
            }
        } else {
            titleView.view.layoutParams.let {
                (it as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            fragmentContainer.layoutParams.let {
                (it as RelativeLayout.LayoutParams).let {
                    it.addRule(
                        RelativeLayout.BELOW,
                        titleView.view.id,
                    )
                    // Together with the BELOW rule, this pins the content between the title bar
                    // and the bottom button row.
                    it.addRule(
                        RelativeLayout.ABOVE,
                        buttonsContainer.id,
                    )
                }
            }
            buttonsContainer.layoutParams.let {
                (it as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }
        // The title is bound only after its position rules are set; setContentVisible passes
        // content visibility true and a second flag of false.
        titleView.bindViews(savedState)
        titleView.setContentVisible(true, false)
    }

    override fun free() {
        buttons.clear()
        titleView.free()
    }
}
