package app.fields.switches

import app.ui.callbacks.FurnitureListener

/**
 * Chooser controller that also receives furniture callbacks.
 */
interface ChooserController : BaseController, FurnitureListener
