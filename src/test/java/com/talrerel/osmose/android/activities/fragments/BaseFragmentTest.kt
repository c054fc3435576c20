/*
 * Exercises BaseFragment's view guard with a small fragment whose view is a bare TextView wrapped
 * as the holder, calling withView before the fragment is added, while it is attached and after it
 * is removed.
 */
package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Fragments run their view work only while their view exists. */
@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {
    class Holder(val label: TextView)

    class LabelFragment : BaseFragment<Holder>() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = TextView(inflater.context)
            // The view goes to initViewContent before being returned; createViewInternal wraps
            // that same view as a Holder.
            initViewContent(view, savedInstanceState)
            return view
        }

        override fun createViewInternal(root: View) = Holder(root as TextView)

        /**
         * withView runs the block on the holder, or returns the default supplier's value when
         * there is no view.
         */
        fun labelOr(default: String): String = withView({ default }) { label.text.toString() }
    }

    @Test
    fun viewWorkUsesTheHolderWhileTheViewLivesAndTheDefaultOtherwise() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LabelFragment()
        // Not added yet, so there is no view and the default comes back.
        assertEquals("none", fragment.labelOr("none"))

        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.withViewSafe { it.label.text = "shown" }
        assertEquals("shown", fragment.labelOr("none"))

        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertEquals("none", fragment.labelOr("none"))
    }
}
