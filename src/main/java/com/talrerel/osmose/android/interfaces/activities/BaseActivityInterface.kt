/*
 * Lets screens and controllers drive the activity's controllers, listeners and chrome without
 * depending on a concrete activity class.
 */
package com.talrerel.osmose.android.interfaces.activities

import app.activities.base.BaseActivity
import app.fields.switches.BaseController
import catalog.logs.CameraError
import app.analytics.ConfiguratorSettings as ControllerApp

/**
 * What the screens and controllers ask of the activity shell: its controllers, listeners, toolbar,
 * drawer, messages and errors.
 */
interface BaseActivityInterface {
    val myGlobalListenerPriority: Int

    val actionBarHeight: Int

    fun closeActivity(forceClose: Boolean)

    fun attachBaseListener(listener: Any)

    fun detachBaseListener(listener: Any)

    /**
     * Gives null when the activity has no controller for that placement.
     */
    fun getController(key: BaseController.ControllerPlacement): BaseController?

    fun setHomeBehavior(behavior: BaseActivity.HomeBehavior)

    fun setDrawerHomeBehavior(behavior: BaseActivity.HomeBehavior)

    fun requestHelp(key: Any): Boolean

    fun setMenuItemEnabled(itemId: Int, enable: Boolean)

    fun setDrawerTitle(title: CharSequence)

    /**
     * actionText and action are nullable, for a message that offers no action; isError picks the
     * error presentation.
     */
    fun displayMessage(text: String, duration: Int, actionText: String?, action: (() -> Unit)?, isError: Boolean)

    fun setToolbarVisibility(visible: Boolean)

    /** Whether the activity takes the user's touches. */
    fun setInteractive(interactive: Boolean)

    /**
     * A vararg, so one call can refresh several parts at once.
     */
    fun refreshContent(vararg refreshables: ControllerApp.Refreshable)

    fun onError(error: CameraError.SplashScreenEvent)
}
