/*
 * Holds what every screen controller shares: the activity it is bound to, its readiness and its
 * opening mode. The lifecycle callbacks are empty here, and subclasses override the ones they
 * need. A restore is routed to onRetrieveInstanceState. State keys are built by prefixing a name
 * with the placement.
 */
package app.catalog.controller

import android.os.Bundle
import androidx.annotation.BoolRes
import app.activities.base.BaseActivity
import app.fields.switches.BaseController
import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * Base of the screen controllers: keeps the activity it is bound to, its readiness, and saves its
 * state under keys prefixed by its placement, so controllers at different placements do not
 * overwrite each other.
 */
abstract class BaseControllerImpl(val instanceKey: BaseController.ControllerPlacement) : BaseController {
    /** The activity bound last; set by [bind]. */
    lateinit var activity: BaseActivity

    /**
     * Java callers set readiness through assignReady, while Kotlin callers assign ready.
     */
    @set:JvmName("assignReady")
    var ready = false

    /** How the controller's screen was opened. */
    var homeBehavior = BaseFragment.FragmentOpeningMode.NORMAL
        private set

    fun setHomeBehavior(mode: BaseFragment.FragmentOpeningMode) {
        homeBehavior = mode
    }

    override val isReady: Boolean
        get() = ready

    /**
     * Binding does not set ready; subclasses decide when the controller is ready.
     */
    override fun bind(activity: BaseActivity) {
        this.activity = activity
    }

    /** Unbinding clears readiness, so ready-gated work waits for the next bind. */
    override fun unbind() {
        // The activity stays assigned after unbind; only readiness is cleared.
        ready = false
    }

    /** The activity the controller works in. */
    fun context(): BaseActivity = activity

    fun getBoolean(@BoolRes boolId: Int): Boolean = activity.resources.getBoolean(boolId)

    /** The state key of [name] for this placement. */
    fun key(name: String): String = instanceKey.name + name

    override fun onRestoreInstanceState(savedState: Bundle?) {
        // Subclasses override onRetrieveInstanceState rather than this, which only forwards to it.
        onRetrieveInstanceState(savedState)
    }

    /** Reads back what [onSaveInstanceState] stored; a null state leaves everything as it is. */
    open fun onRetrieveInstanceState(savedState: Bundle?) {}

    override fun onSaveInstanceState(outState: Bundle?) {}

    override fun onStart() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStop() {}
}
