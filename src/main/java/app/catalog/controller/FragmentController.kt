/*
 * Base for fragment controllers that keeps the bound activity, a readiness flag and an opening
 * mode across lifecycle events. bind must run before activity, getActivity or the resource helpers
 * are read, since they dereference the stored activity with !!; unbind clears the activity and
 * resets readiness to false. Opening mode and readiness are saved to and restored from a Bundle
 * under keys prefixed with the placement's string form, so each placement gets its own keys. The
 * start, resume, pause and stop callbacks do nothing here.
 */
package app.catalog.controller

import android.os.Bundle
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import app.activities.base.BaseActivity
import app.fields.switches.BaseController
import com.talrerel.osmose.android.activities.fragments.BaseFragment

/**
 * Base Controller for Fragments, handling primary logic only.
 */
abstract class FragmentController(private val instanceKey: BaseController.ControllerPlacement) :
    BaseController {
    /**
     * The setter gets another JVM name because its default name would have the same signature as
     * setOpeningMode below.
     */
    @set:JvmName("assignOpeningMode")
    protected var openingMode: BaseFragment.FragmentOpeningMode = BaseFragment.FragmentOpeningMode.NORMAL
    private var boundActivity: BaseActivity? = null
    override fun onStart() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onStop() {}
    var ready = false

    override val isReady: Boolean
        get() = ready

    override fun bind(activity: BaseActivity) {
        this.boundActivity = activity
    }

    override fun onRestoreInstanceState(instance: Bundle?) {
        instance?.let { bundle ->
            if (bundle.containsKey(tagFor(FRAGMENT_OPENING_MODE)))
                // Only keys that are present are restored; a missing key keeps the current value,
                // and a null bundle changes nothing.
                openingMode =
                    bundle.getSerializable(tagFor(FRAGMENT_OPENING_MODE)) as BaseFragment.FragmentOpeningMode
            if (bundle.containsKey(tagFor(FRAGMENT_READYNESS)))
                this.ready = bundle.getBoolean(tagFor(FRAGMENT_READYNESS))
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.run {
            putSerializable(tagFor(FRAGMENT_OPENING_MODE), openingMode)
            putBoolean(tagFor(FRAGMENT_READYNESS), ready)
        }
    }

    override fun unbind() {
        this.ready = false
        this.boundActivity = null
    }

    fun setOpeningMode(fragmentOpeningMode: BaseFragment.FragmentOpeningMode) {
        openingMode = fragmentOpeningMode
    }

    fun tagFor(tag: String): String = instanceKey.toString() + tag

    val activity: BaseActivity
        get() = boundActivity!!

    val getActivity: BaseActivity
        get() = activity

    fun getStringArray(@ArrayRes stringArrayId: Int): Array<String> =
        getActivity.resources.getStringArray(stringArrayId)

    fun getBoolean(@BoolRes boolId: Int): Boolean = getActivity.resources.getBoolean(boolId)

    companion object {
        const val FRAGMENT_OPENING_MODE: String = "FRAGMENT_OPENING_MODE"
        const val FRAGMENT_READYNESS: String = "FRAGMENT_READYNESS"
    }
}
