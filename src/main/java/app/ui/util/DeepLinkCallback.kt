package app.ui.util

import androidx.fragment.app.FragmentActivity
import app.errors.ArgumentException
import com.google.android.gms.internal.measurement.zzdc
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.AppOpeningManager
import h1.a.b.d_2
import h1.a.b.g
import org.json.JSONObject

public class DeepLinkCallback constructor(
    public val url: String?,
    public val activity: FragmentActivity,
    public val listener: AppOpeningManager.DeepLinkListener
) : d_2.c {

    /**
     * Order of precedence: a deep link from the params with no error, then the opening URL (even
     * when there was an error), then the error, then nothing. Exactly one onDeepLinkReady call is
     * made per invocation.
     */
    override fun a(referringParams: JSONObject?, error: g?) {
        val deepLink: String? = AppOpeningManager.getDeepLinkFromParams(referringParams)
        if (error == null && deepLink != null) {
            // A deep link was found in the referring parameters.
            AppOpeningManager.onDeepLinkReady(this.listener.manager, deepLink, null)
            return
        }
        val customUrl: String? = this.url
        if (customUrl != null) {
            // Otherwise fall back to the URL the app was opened with.
            AppOpeningManager.onDeepLinkReady(this.listener.manager, customUrl, null)
            return
        }
        if (error != null) {
            // Joins both error fields with spaces, including a leading space.
            val message: String = " ${error.b} ${error.a_4}"
            AppOpeningManager.onDeepLinkReady(
                this.listener.manager,
                null,
                ArgumentException(
                    userDisplay = zzdc.a(this.activity, R.string.error_wrong_link),
                    cause = IllegalArgumentException(message)
                )
            )
            return
        } else {
            // Neither a deep link nor an error.
            AppOpeningManager.onDeepLinkReady(this.listener.manager, null, null)
        }
    }
}
