package app.ui.widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.BookmarkButton
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import java.io.Serializable

object ButtonsUtils {
    /**
     * Inflates a button with the provided label and icon.
     *
     * @param layoutInflater The layoutInflater to use to inflate the views.
     * @param viewGroup      The ViewGroup to which this View will be added.
     * @param text           The label displayed by the button.
     * @param topDrawable    The image displayed by the button
     * @param clickListener  The action to execute on button click.
     * @param forBookmarks   True if this button is used for the bookmarks.
     * @return The built view, as a ButtonHolder.
     */
    @JvmStatic
    fun generateButton(layoutInflater: LayoutInflater, viewGroup: ViewGroup, text: String, @DrawableRes topDrawable: Int,
                       clickListener: (View) -> Unit, forBookmarks: Boolean = false): ButtonHolder {
        // The bookmark layout fills bookmark, the plain one fills icon; the other property stays
        // null, which is why each branch asserts only its own.
        val v = ButtonHolder(layoutInflater.inflate(if (forBookmarks) R.layout.item_button_bookmark else R.layout.item_button, viewGroup, false))
        v.label.text = text
        if (forBookmarks) {
            v.bookmark!!.setImageResource(topDrawable)
        } else {
            v.icon!!.setImageResource(topDrawable)
        }
        v.view.setOnClickListener(ClickListenerAdapter(clickListener))
        return v
    }

    /**
     * Looks up the views once at construction; icon and bookmark are nullable because each layout
     * has only one of them.
     */
    class ButtonHolder(val view: View) : Serializable {
        val icon: TalrerelImageView? = view.findViewById(R.id.item_button_image)
        val bookmark: BookmarkButton? = view.findViewById(R.id.item_button_bookmark)
        val label: TalrerelTextView = view.findViewById(R.id.item_button_text)!!
    }
}
