/*
 * Wraps a CameraError and collects detail lines for it. The companion keeps a shared list of
 * context lines, and each new report copies that list into its details when it is made, so
 * contexts set later do not reach reports that already exist. The with methods return the same
 * report so calls can be chained. toString joins the message, or the throwable's text when there
 * is no message, with the details, one per line.
 */
package com.talrerel.osmose.core.controller.errors

import catalog.logs.CameraError
import com.talrerel.osmose.core.model.objects.server.Category

/**
 * Builds the error event of a failure ([error]) together with the details that help to find its
 * cause: the parts, the category, a free detail, and the context attached to every report made
 * while it is set ([attachState], [attachParts], [addContext]).
 */
class ErrorReport private constructor(private val builder: CameraError) {

    /** What the report tells besides the failure, in the order it was added. */
    val details: MutableList<String> = ArrayList(contexts)

    /** The event to show or log. */
    val error: CameraError.SplashScreenEvent
        get() = builder.camera

    /** The event, as handed to a crash reporter. */
    val payload: CameraError.SplashScreenEvent
        get() = builder.camera

    val message: String?
        get() = builder.message

    fun withMessage(message: String?): ErrorReport {
        builder.setMessage(message)
        return this
    }

    fun setMessage(message: String?): ErrorReport = withMessage(message)

    /** Shown as a warning: logged, not put in front of the user. */
    fun asWarning(): ErrorReport {
        builder.camera.visibility = CameraError.Visibility.HIDDEN
        return this
    }

    fun withParts(parts: Collection<*>?): ErrorReport {
        // Null parts give "parts: none", and parts a and b give "parts: a, b".
        details.add("parts: " + (parts?.joinToString() ?: "none"))
        return this
    }

    fun withCategory(category: Category?): ErrorReport {
        details.add(CategoryContext(category).toString())
        return this
    }

    fun withDetail(detail: String?): ErrorReport {
        details.add("detail: $detail")
        return this
    }

    /** Drops the details gathered so far. */
    fun withoutDetail(): ErrorReport {
        details.clear()
        return this
    }

    /**
     * With no message and details "state: S" and "parts: none", the result is three lines: the
     * throwable text, "state: S" and "parts: none".
     */
    override fun toString(): String = (listOf(message ?: builder.throwable.toString()) + details).joinToString("\n")

    /** The category a failure happened in. */
    class CategoryContext(val category: Category?) {
        override fun toString(): String = "category: " + (category?.id() ?: "none")
    }

    companion object {
        /**
         * Guarded by its own lock in the functions below. Lines added by addContext stay unless
         * their text starts with a prefix that attachState or attachParts clears.
         */
        private val contexts = ArrayList<String>()

        @JvmStatic
        fun of(throwable: Throwable?): ErrorReport = ErrorReport(CameraError.ErrorFactory.create(throwable))

        @JvmStatic
        fun from(throwable: Throwable?): ErrorReport = of(throwable)

        @JvmStatic
        fun create(throwable: Throwable?): ErrorReport = of(throwable)

        /** A report that is logged but not shown. */
        @JvmStatic
        fun silent(throwable: Throwable?): ErrorReport = ErrorReport(CameraError.ErrorFactory.warning(throwable))

        @JvmStatic
        fun createSilent(throwable: Throwable?): ErrorReport = silent(throwable)

        /** Adds a context to every report made from now on. */
        @JvmStatic
        fun addContext(context: Any?) {
            synchronized(contexts) { contexts.add(context.toString()) }
        }

        /** The state being loaded becomes the context of the reports made from now on. */
        @JvmStatic
        fun attachState(state: Any?) {
            synchronized(contexts) {
                // At most one state line is kept: attachState(A) followed by attachState(B) leaves
                // only "state: B".
                contexts.removeAll { it.startsWith("state: ") }
                contexts.add("state: $state")
            }
        }

        /** The parts being loaded, and those shown, become the context of the next reports. */
        @JvmStatic
        fun attachParts(displayed: Any?, parts: Collection<*>?) {
            synchronized(contexts) {
                // Both lines are replaced together, so the displayed line and the loading line
                // always come from the same call.
                contexts.removeAll { it.startsWith("displayed: ") || it.startsWith("loading: ") }
                contexts.add("displayed: $displayed")
                contexts.add("loading: " + (parts?.joinToString() ?: "none"))
            }
        }
    }
}
