/*
 * Reads the merged manifest through Robolectric's package manager and checks how it is wired. It
 * covers which activity launches, which single activity answers browsable view links, that the
 * cache service is declared and not exported, and that the file provider gives content URIs for
 * files in the cache folder.
 */
package com.talrerel.osmose.android

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.util.TalrerelFileProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ManifestTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherIsTheSplash() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SPLASH, launch.component!!.className)
    }

    /** QR codes and Branch links open LinkActivity, which AppOpeningManager reads the link from. */
    @Test
    fun linksFromQrCodesAndBranchOpenLinkActivity() {
        // Both values are looked up by name at run time, so the test follows whatever the string
        // resources hold; getString throws if a name is missing and the id is 0.
        val qrProtocol = app.getString(app.resources.getIdentifier("qr_code_protocol", "string", app.packageName))
        val branchHost = app.getString(app.resources.getIdentifier("branch_link_host", "string", app.packageName))
        for (link in listOf("$qrProtocol://open?deepLinkType=home_opening", "https://$branchHost/abc")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            val activities = app.packageManager.queryIntentActivities(intent, 0)
            // Exactly one matching activity is required, and the link itself is the assertion
            // message so a failure names the link that went wrong.
            assertEquals(link, listOf(LINK), activities.map { it.activityInfo.name })
        }
    }

    @Test
    fun cacheServiceIsDeclaredForTheSplashToBind() {
        // getServiceInfo throws NameNotFoundException when the service is not declared, so the
        // lookup itself checks the declaration.
        val service = app.packageManager.getServiceInfo(ComponentName(app, CACHE_SERVICE), 0)
        assertEquals(false, service.exported)
    }

    /** Files shared by mail or to other apps get a content URI from the declared file provider. */
    @Test
    fun appFilesGetContentUrisFromTheFileProvider() {
        val file = File(app.cacheDir, "screenshot.png")
        val uri = TalrerelFileProvider.uriForFile(app, file)
        assertEquals("content", uri.scheme)
        assertEquals(TalrerelFileProvider.authority(app), uri.authority)
    }

    companion object {
        private const val SPLASH = "com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity"
        private const val LINK = "com.talrerel.osmose.android.activities.LinkActivity"
        private const val CACHE_SERVICE = "com.talrerel.osmose.android.services.CacheService"
    }
}
