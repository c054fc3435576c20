/*
 * Branch initialisation listener that picks one outcome and reports it once per call to the
 * listener's manager through AppOpeningManager.onDeepLinkReady: a deep link from the referring
 * parameters, else the URL given at construction, else the Branch error, else nothing.
 */
package app.ui.util

import androidx.fragment.app.FragmentActivity
import app.errors.ArgumentException
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.AppOpeningManager
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject

public class DeepLinkCallback constructor(
    public val url: String?,
    public val activity: FragmentActivity,
    public val listener: AppOpeningManager.DeepLinkListener
) : Branch.BranchReferralInitListener {

    override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
        val deepLink: String? = AppOpeningManager.getDeepLinkFromParams(referringParams)
        // The link from the parameters is used only when Branch reported no error.
        if (error == null && deepLink != null) {
            // A deep link was found in the referring parameters.
            AppOpeningManager.onDeepLinkReady(this.listener.manager, deepLink, null)
            return
        }
        val customUrl: String? = this.url
        // This fallback wins even when error is set, so with a non-null url a Branch error is
        // never reported.
        if (customUrl != null) {
            // Otherwise fall back to the URL the app was opened with.
            AppOpeningManager.onDeepLinkReady(this.listener.manager, customUrl, null)
            return
        }
        if (error != null) {
            // The cause carries the Branch message and code separated by spaces, e.g. " timeout 5"
            // for message "timeout" and code 5.
            val message: String = " ${error.message} ${error.errorCode}"
            AppOpeningManager.onDeepLinkReady(
                this.listener.manager,
                null,
                ArgumentException(
                    AppUtils.getString(this.activity, R.string.error_wrong_link),
                    IllegalArgumentException(message)
                )
            )
            return
        } else {
            // Neither a deep link nor an error.
            AppOpeningManager.onDeepLinkReady(this.listener.manager, null, null)
        }
    }
}
