package app.ui.util

import android.webkit.URLUtil

/** Whether the text is a web address that a browser can open. */
val String?.isValidUrl: Boolean
    get() = URLUtil.isValidUrl(this)
