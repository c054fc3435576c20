/*
 * Shows a ConfigurationViewCategoryChooser as a title and two text buttons, one per category, and
 * marks as activated the button whose name equals the chooser's selected category. The chooser
 * reaches the fragment only through newInstance, which stores it in a plain field. onCreateView
 * inflates the layout and then fills both buttons through ChooserView.bind, giving mode 0 to the
 * first category and mode 1 to the second, together with the chooser, to the click listener.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.widgets.BaseScreen
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import unnamed.CategoryChooserClickListener

/**
 * The right toolbox that lets the user pick one of the two shade categories of a part; the
 * selected one is shown activated.
 */
class ToolShadeCategoryChooser : BaseFragment<ToolShadeCategoryChooser.ChooserView>() {

    /**
     * Set only by newInstance and never written to the instance state; when it is null,
     * onCreateView leaves the title and buttons as the layout defines them.
     */
    private var chooser: ConfigurationViewCategoryChooser? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tool_shade_category_chooser, container, false)
        initViewContent(view, savedInstanceState)
        withViewSafe { chooserView ->
            val current = chooser
            if (current != null) {
                chooserView.title.text = current.title()
                chooserView.bind(chooserView.firstCategory, current, current.firstCategory().name(), 0)
                chooserView.bind(chooserView.secondCategory, current, current.secondCategory().name(), 1)
            }
        }
        return view
    }

    override fun createViewInternal(root: View): ChooserView = ChooserView(root)

    class ChooserView(root: View) : BaseScreen(root) {
        val title: TextView = findView(R.id.tool_shade_category_chooser_title)!!
        val firstCategory: TextView = findView(R.id.tool_shade_category_chooser_first)!!
        val secondCategory: TextView = findView(R.id.tool_shade_category_chooser_second)!!

        fun bind(button: TextView, chooser: ConfigurationViewCategoryChooser, name: String, mode: Int) {
            button.text = name
            // Activation compares names, so if both categories carry the selected name, both
            // buttons show activated.
            button.isActivated = name == chooser.selectedCategory().name()
            button.setOnClickListener(CategoryChooserClickListener(mode, chooser))
        }
    }

    companion object {
        fun newInstance(chooser: ConfigurationViewCategoryChooser): ToolShadeCategoryChooser =
            ToolShadeCategoryChooser().apply { this.chooser = chooser }
    }
}
