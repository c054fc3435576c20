// Stand-in for the FancyShowCaseView library (me.toptas.fancyshowcase), which is not served here:
// a plain overlay over the activity that dims the screen and shows the custom layout; the focus
// shape around the target view is not drawn.
package me.toptas.fancyshowcase

import android.app.Activity
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import me.toptas.fancyshowcase.listener.DismissListener
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class FancyShowCaseView(
    private val activity: Activity,
    private val focusView: View?,
    private val showCaseId: String?,
    private val title: String?,
    private val text: String?,
    private val spannedTitle: Spanned?,
    private val titleGravity: Int,
    private val titleStyle: Int,
    private val titleSize: Int,
    private val titleSizeUnit: Int,
    private val focusCircleRadiusFactor: Double,
    private val backgroundColor: Int,
    private val focusBorderColor: Int,
    private val focusBorderSize: Int,
    private val customViewRes: Int,
    private val viewInflateListener: OnViewInflateListener?,
    private val enterAnimation: Animation?,
    private val exitAnimation: Animation?,
    private val closeOnTouch: Boolean,
    private val fitSystemWindows: Boolean,
    private val fitWindowsAuto: Boolean,
    private val focusShape: FocusShape,
    private val dismissListener: DismissListener?,
    private val roundRectRadius: Int,
    private val focusPositionX: Int,
    private val focusPositionY: Int,
    private val focusCircleRadius: Int,
    private val focusRectangleWidth: Int,
    private val focusRectangleHeight: Int,
    private val focusAnimationEnabled: Boolean,
    private val focusAnimationMaxValue: Int,
    private val focusAnimationStep: Int,
    private val delay: Long,
    private val autoPosText: Boolean,
    private val animationListener: Animation.AnimationListener?,
) : FrameLayout(activity) {

    /** Puts the overlay over the activity's content, with the custom layout in it. */
    fun show() {
        // Shows at once and every time, ignoring delay and showCaseId, so onSkipped is never
        // called; the library waits and skips a showcase already shown under its id.
        val root = activity.window.decorView as ViewGroup
        setBackgroundColor(backgroundColor)
        isClickable = true
        if (closeOnTouch) {
            setOnClickListener { hide() }
        }
        // Without a custom layout only the dim background shows; the title is never drawn, unlike
        // the library.
        if (customViewRes != 0) {
            val content = LayoutInflater.from(activity).inflate(customViewRes, this, false)
            addView(content)
            viewInflateListener?.onViewInflated(content)
            showTextAsHtml(content)
        }
        root.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        enterAnimation?.let { startAnimation(it) }
    }

    /** The text is HTML, as the library shows it: a text view of the custom layout showing it raw shows it formatted. */
    private fun showTextAsHtml(view: View) {
        if (view is TextView && text != null && view.text.toString() == text) view.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        if (view is ViewGroup) for (i in 0 until view.childCount) showTextAsHtml(view.getChildAt(i))
    }

    /** Takes the overlay away and tells the dismiss listener. */
    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
        // exitAnimation is never played before removal, unlike the library.
        dismissListener?.onDismiss(showCaseId)
    }
}
