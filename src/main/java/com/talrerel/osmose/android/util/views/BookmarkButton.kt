/*
 * Bookmark image that shows its state through the activated state, so a state list picks the
 * bookmarked drawable or tint.
 */
package com.talrerel.osmose.android.util.views

import android.content.Context
import android.util.AttributeSet

/** The image of a bookmark button: the app's image view, with its tints. */
class BookmarkButton : TalrerelImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /** Shows whether the furniture is bookmarked, through the activated state of the image. */
    fun setBookmarked(bookmarked: Boolean) {
        // Setting activated refreshes the drawable state, which selects the state_activated
        // entries.
        isActivated = bookmarked
    }
}
