package com.talrerel.osmose.android.interfaces.controllers

import app.fields.switches.BaseController
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * Controller of the sending of recaps (mail, print, quote connectors, web form).
 */
interface SenderController : BaseController {
    /**
     * Sends the recaps with the sender set in the resources; [onError] runs when the sending fails
     * or is cancelled, [onSuccess] once it is done.
     */
    fun sendRecaps(recaps: List<ProjectRecapView>, onError: () -> Unit, onSuccess: () -> Unit)
}
