package app.ui.widgets

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import app.ui.util.ResourceUtils
import app.ui.util.ViewUtils
import app.util.AppUtils
import com.google.common.base.Optional
import com.talrerel.osmose.android.maga.R
import me.toptas.fancyshowcase.FadeInAnimation
import me.toptas.fancyshowcase.FadeOutAnimation
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape

/**
 * Shows a showcase over a view, using [FancyShowCaseView].
 */
class ShowCase private constructor(
    activity: Activity,
    target: Optional<View>,
    @LayoutRes showcaseId: Int,
    @StringRes mainText: Int,
    helpId: String,
) {
    /**
     * Assigned in init before show() is called, so the inflate listener can reach it.
     */
    internal lateinit var showCaseView: FancyShowCaseView

    init {
        // The FAQ message is appended as HTML line breaks, so the text is expected to be rendered
        // as HTML.
        val text = addFaqToText(
            activity, AppUtils.getString(activity, mainText)
        )
        showCaseView = FancyShowCaseView(
            activity, // Activity
            if (target.isPresent) target.get() else null, // View to focus
            null,
            null,
            text,  // Text to show
            null,
            -1,
            0,
            -1,
            -1,
            1.0,
            ResourceUtils.getColor(activity, R.color.showcase_dim),
            ResourceUtils.getColor(activity, R.color.grey_500_alpha),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, activity.resources.displayMetrics).toInt(),
            showcaseId,  // specify the resource which contains the custom layout
            ShowCaseInflateListener(this, text),
            FadeInAnimation(),
            FadeOutAnimation(),
            false,
            false,
            false,
            FocusShape.CIRCLE,
            ShowCaseDismissListener(this, helpId),
            0,
            0,
            0,
            0,
            0,
            0,
            true,
            20,
            1,
            0L,
            false,
            null
        )
        // Constructing a ShowCase always displays it right away.
        showCaseView.show()
    }

    companion object Companion {

        /**
         * Appends the FAQ message to a text.
         * @param context
         * @param textReference Previous text
         * @return original text followed by the FAQ message.
         */
        fun addFaqToText(context: Context, textReference: String): String {
            val text = StringBuilder(textReference)

            val faq = AppUtils.getString(context, R.string.faq_message)

            // An empty FAQ string leaves the text unchanged, with no trailing breaks.
            if (faq.length > 0) {
                text.append("<br/><br/>")
                text.append(faq)
            }

            return text.toString()
        }

        /**
         * Quick method to quickly instantiate ShowCase.
         *
         * @param activity     [Activity] for the [Context] where [FancyShowCaseView] will be placed.
         * @param viewTarget   [View] the Showcase will target.
         * @param showCaseId   Layout of the showcase.
         * @param showCaseText Text that describes the showcase.
         */
        fun display(
            activity: Activity,
            viewTarget: Optional<View>,
            @LayoutRes showCaseId: Int,
            @StringRes showCaseText: Int,
            helpId: String,
        ) {
            val showAction: () -> Unit = { ShowCase(activity, viewTarget, showCaseId, showCaseText, helpId) }
            // A target that has not been laid out yet has no size or position, so creation waits
            // for layout; with no target it shows at once.
            if (viewTarget.isPresent && !ViewCompat.isLaidOut(viewTarget.get())) {
                ViewUtils.runAfterLayout(viewTarget.get(), showAction)
            } else {
                showAction.invoke()
            }
        }
    }
}
