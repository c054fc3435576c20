/*
 * Shows the catalog's background picture in a child fragment that replaces the previous one inside
 * fragment_catalog_background. The two build overloads put either a file path or a drawable id
 * into the arguments, and show adds a slide animation chosen from the direction before committing.
 * onCreateView reads those arguments back and creates a full-size, center-cropped image view.
 * Glide then loads the path or the drawable into it, with a listener that receives the
 * BackgroundHolder of that view.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.catalog.callbacks.BackgroundImageFallbackListener
import app.catalog.callbacks.BackgroundImageListener
import app.ui.util.Direction
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * The picture behind the catalog: a child fragment showing one image, a cached file or a
 * drawable, that takes the place of the one before it, sliding the way the navigation goes.
 */
class CatalogFragmentBackground : Fragment() {

    /** The view of the background, which loses its plain colour once the picture is ready. */
    class BackgroundHolder(private val view: View) {
        fun view(): View = view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val image = TalrerelImageView(inflater.context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        val holder = BackgroundHolder(image)
        // requireArguments throws when there are none; every instance made by show has them.
        val args = requireArguments()
        val path = args.getString(KEY_PATH)
        // 0 is the default for a missing key, which is why 0 means no drawable below. A build with
        // drawable 0 therefore leaves the view empty.
        val drawable = args.getInt(KEY_DRAWABLE, 0)
        // A cached file is the catalog's own background; a drawable is the fallback one; without
        // either the place stays empty.
        if (path != null) {
            Glide.with(this).load(path).listener(BackgroundImageListener(holder)).into(image)
        } else if (drawable != 0) {
            Glide.with(this).load(drawable).listener(BackgroundImageFallbackListener(holder)).into(image)
        }
        return image
    }

    companion object {
        private const val KEY_PATH = "CATALOG_BACKGROUND_PATH"
        private const val KEY_DRAWABLE = "CATALOG_BACKGROUND_DRAWABLE"

        /** Shows the picture of the cached file. */
        fun build(fragmentManager: FragmentManager, path: String?, direction: Direction?) {
            // A null path is stored as null, so such a fragment shows nothing.
            show(fragmentManager, Bundle().apply { putString(KEY_PATH, path) }, direction)
        }

        /** Shows the drawable. */
        fun build(fragmentManager: FragmentManager, @DrawableRes drawable: Int, direction: Direction?) {
            show(fragmentManager, Bundle().apply { putInt(KEY_DRAWABLE, drawable) }, direction)
        }

        private fun show(fragmentManager: FragmentManager, arguments: Bundle, direction: Direction?) {
            val fragment = CatalogFragmentBackground()
            fragment.arguments = arguments
            val transaction = fragmentManager.beginTransaction()
            // Going back slides in from the right, going forward from the left; without a
            // direction the picture is swapped at once.
            when (direction) {
                Direction.REVERSE -> transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                Direction.NORMAL -> transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                null -> {}
            }
            // replace removes the fragment that was there. commitAllowingStateLoss lets the swap
            // happen even after the activity saved its state, at the cost of the change possibly
            // not being restored.
            transaction.replace(R.id.fragment_catalog_background, fragment).commitAllowingStateLoss()
        }
    }
}
