package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import app.util.Pair2
import app.ui.util.LinkSpan
import app.ui.util.ResourceUtils
import app.ui.util.ViewUtils
import app.ui.widgets.TintedView
import com.talrerel.osmose.android.maga.R
import java.io.File

/**
 * Custom [TextView] to display the formatted inner text, with side drawable and custom font.
 */
class TalrerelTextView : AppCompatTextView, TintedView {
    companion object HtmlLinkifier {

        /**
         * Linkify the provided text.
         * The provided text is parsed as HTML before links are added.
         *
         * @param html Text to linkify
         * @return The [Spannable] corresponding to the text to display, and whether or not there are links to display therein.
         */
        fun htmlReady(html: CharSequence): Pair2<Spannable, Boolean> {
            var string = html.toString()
            // force new line
            string = if (string.contains("\\n")) string.replace("\\n", "<br/>") else if (string.contains("\n")) string.replace("\n".toRegex(), "<br/>") else string

            // Html.fromHtml(String) without flags is deprecated from API 24. FROM_HTML_MODE_LEGACY
            // keeps the same parsing as the older call.
            val linkifiedText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(string)
            // These are the spans from HTML anchors, captured before Linkify runs.
            // Linkify.addLinks removes existing URLSpans from the text it changes, so they are
            // re-applied below.
            val currentSpans = linkifiedText.getSpans(0, linkifiedText.length, URLSpan::class.java)
            val textWithHttpLink = SpannableString(linkifiedText)

            val hrefLinkFound = Linkify.addLinks(textWithHttpLink, Linkify.EMAIL_ADDRESSES)
            // The flag is fixed before the mailto pass, so it counts both e-mail addresses found
            // by Linkify and anchors that were already in the HTML.
            var useLinkMovementMethod = hrefLinkFound || !currentSpans.isEmpty()
            for (current in currentSpans) {
                val end = linkifiedText.getSpanEnd(current)
                textWithHttpLink.setSpan(current, linkifiedText.getSpanStart(current), end, 0)
            }

            for (span in textWithHttpLink.getSpans(0, textWithHttpLink.length, URLSpan::class.java)) {
                val url = span.url
                if (url.contains("mailto:")) {
                    val mail = url.removePrefix("mailto:")
                    textWithHttpLink.setSpan(LinkSpan(mail), textWithHttpLink.getSpanStart(span), textWithHttpLink.getSpanEnd(span), 0)
                    textWithHttpLink.removeSpan(span)
                }
            }

            return Pair2(textWithHttpLink, useLinkMovementMethod)
        }
    }


    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    /**
     * Sets the leftmost, top, rightmost and bottom drawable.
     * @param resIdLeft The left drawable.
     * @param resIdTop The top drawable.
     * @param resIdRight The right drawable.
     * @param resIdBottom The bottom drawable.
     */
    fun setSideDrawables(@DrawableRes resIdLeft: Int, @DrawableRes resIdTop: Int, @DrawableRes resIdRight: Int, @DrawableRes resIdBottom: Int) {
        val left = ViewUtils.loadVectorDrawable(context, resIdLeft)
        val top = ViewUtils.loadVectorDrawable(context, resIdTop)
        val right = ViewUtils.loadVectorDrawable(context, resIdRight)
        val bottom = ViewUtils.loadVectorDrawable(context, resIdBottom)
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    /**
     * Initialises the view.
     * @param attrs Attributes to extract.
     */
    private fun init(attrs: AttributeSet?) {
        ViewUtils.initSideDrawables(this, attrs)
        ViewUtils.initTintedView(this, attrs)

        val replacementFlag: Int
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TalrerelTextView)
            linkify = typedArray.getBoolean(R.styleable.TalrerelTextView_linkify, false)
            forSymbols = typedArray.getBoolean(R.styleable.TalrerelTextView_forSymbols, false)
            // When the attribute is absent, the value 0 disables every tag replacement.
            replacementFlag = typedArray.getInt(R.styleable.TalrerelTextView_replaceTags, 0)
            typedArray.recycle()
        } else {
            linkify = false
            forSymbols = false
            replacementFlag = 0
        }

        // Each bit of the flag enables one kind of tag replacement
        replaceAppName = replacementFlag.and(8) == 8
        replaceCompany = replacementFlag.and(1) == 1
        replaceSiteEndpoint = replacementFlag.and(2) == 2
        replaceWebsiteLink = replacementFlag.and(4) == 4


        if (!isInEditMode) {
            // Font loading is skipped in the layout editor. When no typeface is resolved, the
            // inherited one is kept.
            val typeface = ResourceUtils.getTypeface(context, attrs, resources.getString(R.string.font_general))
            if (typeface != null) {
                this.typeface = typeface
            }
        }
        // Re-assigning the current text routes it through the overridden setText, so text inflated
        // from XML gets tag replacement and linkifying. This must run after the flags are set.
        text = text
    }

    /**
     * Interface method to tint view's background.
     */
    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // A null tint leaves the current background untouched. Any other tint re-applies the
        // background so that it passes through the tinting override.
        if (this.backgroundTint != null) {
            ViewUtils.setBackground(this, background)
        }
    }

    /**
     * Sets the background, tinted with the background tint.
     */
    override fun setBackground(background: Drawable?) {
        val tintedBackground = ViewUtils.tintDrawable(background, this.backgroundTint, false)
        super.setBackground(tintedBackground)
    }

    /**
     * Called when compound drawables has changed.
     * @param left New compound left drawable.
     * @param top New compound top drawable.
     * @param right New compound right drawable.
     * @param bottom New compound bottom drawable.
     */
    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        val leftDrawable = ViewUtils.tintDrawable(left, this.drawableTint, true)
        val topDrawable = ViewUtils.tintDrawable(top, this.drawableTint, true)
        val rightDrawable = ViewUtils.tintDrawable(right, this.drawableTint, true)
        val bottomDrawable = ViewUtils.tintDrawable(bottom, this.drawableTint, true)
        super.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable)

        // The tinted drawables are also applied as relative drawables, so start and end follow the
        // layout direction. For RTL, left and right are swapped before the call.
        try {
            when (layoutDirection) {
                View.LAYOUT_DIRECTION_LTR -> setCompoundDrawablesRelative(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
                View.LAYOUT_DIRECTION_RTL -> setCompoundDrawablesRelative(rightDrawable, topDrawable, leftDrawable, bottomDrawable)
                else -> setCompoundDrawablesRelative(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
            }
        } catch (e: NoSuchMethodError) {
            try {
                setCompoundDrawablesRelative(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
            } catch (e: NoSuchMethodError) {}
        }
    }

    /**
     * Interface method to tint view's drawables.
     */
    override fun setDrawableTint(drawableTint: ColorStateList?) {
        this.drawableTint = drawableTint

        // The current relative drawables are passed back through setCompoundDrawables, so each one
        // is re-tinted with the new tint. In RTL, start and end go in as right and left.
        val drawables = compoundDrawablesRelative
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) setCompoundDrawables(drawables[2], drawables[1], drawables[0], drawables[3])
        else setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        this.refreshDrawableState()
    }

    /**
     * Sets the font to display.
     * @param name Name of the font.
     */
    fun setFont(name: String?) {
        // An unknown or null asset name falls back to Typeface.DEFAULT. A file that cannot be
        // loaded, in the overload below, keeps the current typeface instead.
        val typeface = ResourceUtils.loadTypefaceFromAsset(context, name)
        if (typeface != null) {
            this.typeface = typeface
        } else {
            this.typeface = Typeface.DEFAULT
        }
    }

    /**
     * Sets the font to display.
     * @param file Font file to apply (TrueType).
     */
    fun setFont(file: File?) {
        val typeface = ResourceUtils.loadTypefaceFromFile(file)
        if (typeface != null) {
            this.typeface = typeface
        }
    }

    /**
     * Sets the text.
     * @param sequence Text to set.
     * @param type Type of buffer the text should be set in.
     */
    override fun setText(sequence: CharSequence?, type: BufferType) {
        if (sequence != null) {
            var s : CharSequence = sequence
            // Resource lookups are skipped in the layout editor, so the raw tags show there.
            if (!this.isInEditMode) {
                val text = sequence.toString()
                var modified = false
                var control = text

                // Each replacement only runs when its flag is set and the tag occurs. The original
                // sequence, including any spans it carries, is kept unless at least one
                // replacement changed it.
                if (replaceAppName && control.contains("[APPLICATION]")) {
                    modified = true
                    val name = resources.getString(R.string.app_name)
                    control = control.replace("[APPLICATION]", name)
                }

                if (replaceCompany && control.contains("[COMPANY]")) {
                    modified = true
                    val name = resources.getString(R.string.terms_of_use_company_name)
                    control = control.replace("[COMPANY]", name)
                }

                if (replaceSiteEndpoint && control.contains("SITE_ENDPOINT")) {
                    modified = true
                    control = control.replace("SITE_ENDPOINT", "https://gestion.example")
                }

                if (replaceWebsiteLink && control.contains("WEBSITE_LINK")) {
                    modified = true
                    val link = context.getString(R.string.about_website_link)
                    control = control.replace("WEBSITE_LINK", link)
                }

                if (modified) s = control
            }

            if (linkify) {
                // The flag is cleared while the converted text is set, so any setText call
                // re-entered from the superclass stores the spans as given instead of converting
                // them a second time.
                linkify = false
                val linkified = htmlReady(s)
                super.setText(linkified.first, type)
                if (linkified.second) {
                    // With links present, state saving is turned off, so restored state cannot
                    // replace the converted spans.
                    isSaveEnabled = false
                    movementMethod = LinkMovementMethod.getInstance()
                }
                linkify = true
            } else {
                super.setText(s, type)
            }
        } else {
            super.setText(sequence, type)
        }
    }

    /**
     * Sets the text size.
     * @param size New size to be set.
     */
    override fun setTextSize(size: Float) {
        if (forSymbols) {
            // In symbol mode the size is taken as raw pixels instead of the default scaled-pixel
            // unit.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        } else {
            super.setTextSize(size)
        }
    }

    /**
     * Interface method used to set the text color
     */
    override fun setTopColor(topColor: ColorStateList?) {
        // A null color leaves the current text color unchanged.
        if (topColor != null) {
            this.setTextColor(topColor)
        }
    }

    /**
     * Interface method to define when the top color should be overridden or not.
     */
    override fun hasDefaultTopColor(attrs: AttributeSet?): Boolean {
        return ViewUtils.hasDefaultTextColor(this)
    }

    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null
    private var linkify = false
    private var forSymbols = false
    /**
     * This only turns symbol mode on; there is no way to turn it back off.
     */
    fun isForSymbols() {
        this.forSymbols = true
    }
    private var replaceAppName = false
    private var replaceCompany = false
    private var replaceSiteEndpoint = false
    private var replaceWebsiteLink = false
}
