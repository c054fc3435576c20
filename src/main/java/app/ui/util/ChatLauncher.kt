package app.ui.util

import android.app.Activity
import android.content.Context
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R

/**
 * Object responsible for opening the chat whose URL is set in resources.
 */
public object ChatLauncher {

    /**
     * Opens the chat, if a chat URL is set in resources.
     *
     * @param activity Activity allowing to access the chat URL set in resources and to open it.
     */
    public fun openChat(activity: Activity) {
        // The URL is read twice, once for the blank check and again to open it; nothing is opened
        // when it is blank.
        if (ChatLauncher.hasChatUrl(activity)) {
            UrlLauncher.openUrl(activity, ChatLauncher.getChatUrl(activity))
        }
    }

    /**
     * @param context Context allowing to access the chat entry defined in resources.
     * @return True if a non-blank chat URL is defined in resources, False otherwise.
     */
    public fun hasChatUrl(context: Context): Boolean = ChatLauncher.getChatUrl(context).isNotBlank()

    /**
     * Every chat lookup goes through this, so both methods see the same resource value,
     * R.string.chat_url.
     */
    public fun getChatUrl(context: Context): String = AppUtils.getString(context, R.string.chat_url)
}
