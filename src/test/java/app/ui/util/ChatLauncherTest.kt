/*
 * Checks that ChatLauncher opens the chat_url string resource in a view intent and that
 * UrlLauncher.openUrl refuses text that is not a web link, and null, returning false. Intents are
 * read from Robolectric's record of started activities; nothing is launched.
 */
package app.ui.util

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.osmose.android.maga.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatLauncherTest {

    @Test
    fun chatOpensTheConfiguredAddressInTheBrowser() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The chat_url resource must be set for hasChatUrl to be true.
        assertTrue(ChatLauncher.hasChatUrl(activity))

        ChatLauncher.openChat(activity)

        // nextStartedActivity takes the next recorded intent off the record, and gives null when
        // there is none.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(activity.getString(R.string.chat_url), opened.dataString)
    }

    @Test
    fun anAddressThatIsNotAWebLinkOpensNothing() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        assertFalse(UrlLauncher.openUrl(activity, "not a link"))
        assertFalse(UrlLauncher.openUrl(activity, null))
        // Both refused calls come first, so a null here shows that neither started anything.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
